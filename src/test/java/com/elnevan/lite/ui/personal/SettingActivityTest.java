/*
 * Robolectric tests for the settings page reached through home's settings tab: its switches and
 * the preferences they store, the cache size and clearing, the version check with its
 * DownloadService download and install, the account rows that need login, and the blacklist. Each
 * test starts a StandInServer in setUp; tearDown clears AppDriver's FileProvider roots and stops
 * the server. openSettings taps the tab on a fresh home and follows the activity it starts, and
 * right reads the value text at a row's right side.
 */
package com.elnevan.lite.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.service.DownloadService;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.widget.PersonalItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StandInServer server;
    /**
     * The application gives the cache and download folders and records the services and activities
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        AppDriver.forgetFileProviderRoots();
        AppDriver.stopServer(server);
    }

    /** Home's settings entry, tapped as a user does. */
    private SettingActivity openSettings() {
        HomeNewActivity home = AppDriver.launchHome();
        home.findViewById(R.id.tv_tab_setting).performClick();
        return AppDriver.follow(home);
    }

    private static String right(SettingActivity settings, int row) {
        // A PersonalItemView's second child is taken as the text on the row's right, such as the
        // version or the cache size.
        return ((TextView) ((PersonalItemView) settings.findViewById(row)).getChildAt(1)).getText().toString();
    }

    @Test
    public void autoPlayAndNightModeSwitchesAreKept() {
        SettingActivity settings = openSettings();
        Switch autoPlay = settings.findViewById(R.id.play_video_switch);
        // The starting state is read, not assumed, and must match PlayVideoHelper, so the test
        // holds whatever the default is.
        boolean before = autoPlay.isChecked();
        assertEquals(PlayVideoHelper.getInstance().isAutoPlayEnabled(), before);
        autoPlay.performClick();
        assertEquals(!before, PlayVideoHelper.getInstance().isAutoPlayEnabled());

        Switch night = settings.findViewById(R.id.night_pattern_switch);
        assertFalse(night.isChecked());
        night.performClick();
        // Night mode dims the window to 0.05 brightness.
        assertEquals(0.05f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
        // With a default of false, only a stored true passes.
        assertTrue(Preferences.getBoolean("is_open_night_mode", false));

        // A new activity must read both settings back from storage, not from the first instance's
        // views.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(!before, ((Switch) again.findViewById(R.id.play_video_switch)).isChecked());
        Switch nightAgain = again.findViewById(R.id.night_pattern_switch);
        assertTrue(nightAgain.isChecked());
        nightAgain.performClick();
        // −1 is the window's no-override brightness, handing brightness back to the system; the
        // default of true on the next line means only a stored false passes.
        assertEquals(-1f, again.getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(Preferences.getBoolean("is_open_night_mode", true));
    }

    @Test
    public void cacheSizeShowsAndClearingEmptiesTheCaches() throws Exception {
        File cached = new File(app.getCacheDir(), "picture.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 300 × 1024 = 307200 bytes, which must show as at least 300 KB.
            out.write(new byte[300 * 1024]);
        }
        // A second file in the ACache folder checks that clearing reaches it too.
        File aCached = new File(new File(app.getCacheDir(), "ACache"), "feeds");
        aCached.getParentFile().mkdirs();
        Files.write(aCached.toPath(), new byte[10]);
        SettingActivity settings = openSettings();
        String size = right(settings, R.id.layout_clear_cache);
        assertTrue(size, size.endsWith("KB"));
        // The number before KB is parsed, so any decimal format passes as long as it is at least
        // 300.
        assertTrue(size, Double.parseDouble(size.replace("KB", "")) >= 300);

        settings.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        // After clearing, the row shows 0M and both files are gone.
        assertEquals("0M", right(settings, R.id.layout_clear_cache));
        assertFalse(cached.exists());
        assertFalse(aCached.exists());
        // Computed again on return: an empty cache ("0K") shows as "0M" too.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("0M", right(reopened, R.id.layout_clear_cache));
    }

    @Test
    public void newerVersionDownloadsWithProgressAndOffersInstall() throws Exception {
        SettingActivity settings = openSettings();
        // The installed version shows as 1.0, and the server offers 1.1.
        assertEquals("1.0", right(settings, R.id.layout_check_version));
        settings.findViewById(R.id.layout_check_version).performClick();
        // updateDialog is read straight from the activity once the version reply arrives, so it is
        // polled.
        AppDriver.waitUntil(() -> settings.updateDialog != null);
        android.app.Dialog dialog = settings.updateDialog;
        assertTrue(dialog.isShowing());
        assertEquals("1. 新增夜间模式\n2. 修复了一些问题",
                ((TextView) dialog.findViewById(R.id.tvVersionDesc)).getText().toString());
        // Confirming closes the dialog and starts DownloadService with the apk's address on this
        // server.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals(server.base + "media/kupi-1.1.apk", start.getStringExtra("downloadUrl"));

        // The service as the system runs it: progress in its notification, then the installer.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Integer> progress = new ArrayList<>();
        Intent install = null;
        // Ten seconds of wall time bound the loop; each round runs one queued main-looper task, or
        // sleeps 5 ms when none is queued so work elsewhere can post more.
        long end = System.currentTimeMillis() + 10_000;
        while (install == null && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Notification 1001 is sampled every round, so progress seen along the way is kept.
            Notification shown = shadowOf(manager).getNotification(1001);
            if (shown != null) {
                progress.add(shown.extras.getInt(Notification.EXTRA_PROGRESS));
            }
            install = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(install);
        // A first sample below 100 and a later 100 show progress was posted during the download,
        // not only at its end.
        assertTrue(progress.toString(), progress.contains(100) && progress.get(0) < 100);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "kupi-1.1.apk");
        // The saved file must match the server's apk byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/server/media/kupi-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
        AppDriver.advance(100);
        // After 100 ms more the progress notification is gone.
        assertNull(shadowOf(manager).getNotification(1001));

        // A sticky restart after the system killed the service brings no intent: it stops.
        DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();
        // A restart brings a null intent with START_FLAG_RETRY; the service returns
        // START_NOT_STICKY so the system does not restart it again, and stops itself.
        assertEquals(android.app.Service.START_NOT_STICKY, restarted.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void sameVersionSaysAlreadyNewest() {
        // A versionCode of 1 makes the offered version the same as the installed one.
        server.db.getAsJsonObject("version").addProperty("versionCode", 1);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.layout_check_version).performClick();
        AppDriver.waitUntil(() -> "你已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        // No download service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void accountRowsNeedLoginThenOpenTheirPages() {
        SettingActivity settings = openSettings();
        // Logged out, the bottom button reads 登录.
        assertEquals("登录", ((TextView) settings.findViewById(R.id.tv_logout_button)).getText().toString());
        settings.findViewById(R.id.layout_account_num).performClick();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layout_blacklist).performClick();
        assertEquals(LoginSignUpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Feedback goes to the feedback service's stand-in, which opens nothing.
        settings.findViewById(R.id.layout_suggest).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        // About needs no login and shows the version.
        settings.findViewById(R.id.layout_about).performClick();
        AboutActivity about = AppDriver.follow(settings);
        assertTrue(AppDriver.texts(about).contains("版本 1.0"));

        // Logging in after the page is open is enough, as the rows check login when tapped.
        AppDriver.login(server, "1003");
        settings.findViewById(R.id.layout_account_num).performClick();
        AccountManageActivity account = AppDriver.follow(settings);
        List<String> texts = AppDriver.texts(account);
        // The account page shows the id, the phone number and an unbound account.
        assertTrue(texts.toString(), texts.contains("1003") && texts.contains("13800000003") && texts.contains("未绑定"));
    }

    @Test
    public void blacklistShowsTheBlockedUsersAndUnblocks() {
        // User 1003 starts with two blocked users.
        AppDriver.login(server, "1003");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.layout_blacklist).performClick();
        BlacklistActivity blacklist = AppDriver.follow(settings);
        RecyclerView list = blacklist.findViewById(R.id.recyclerView);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        List<String> texts = AppDriver.texts(blacklist);
        assertTrue(texts.toString(), texts.contains("猫咪日记") && texts.contains("旅行的鱼"));

        // Removing row 0 leaves only 1005 in the server's blocked list, so row 0 was the other
        // user.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRemove).performClick();
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[\"1005\"]", server.user("1003").get("blocked").toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvRemove).performClick();
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // With none left, the empty view shows and the server's list is empty.
        assertTrue(blacklist.findViewById(R.id.tvNoData).isShown());
        assertEquals(0, server.user("1003").getAsJsonArray("blocked").size());
    }
}
