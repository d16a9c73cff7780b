/*
 * Drives the profile editor against a server started fresh for each test, acting through the
 * activity's views and the dialogs it shows. Text fields are set directly. The date and city
 * dialogs are driven by walking their NumberPickers. The avatar flow is driven by feeding results
 * to the camera, gallery and crop intents Robolectric records. After a save, the test checks three
 * places: the server's user record, the user kept by Preferences, and the BaseEvent types
 * collected from the default EventBus. setUp and tearDown pair the server's start with its stop,
 * and the EventBus register with its unregister.
 */
package com.elnevan.lite.ui.personal.modify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {
    private StandInServer server;
    /**
     * Holds the type of every BaseEvent posted while this test instance is registered. The tests
     * use it to check whether the success event was posted.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        AppDriver.forgetFileProviderRoots();
        // The default bus outlives this test instance, so unregistering stops it from holding the
        // instance and delivering events into it.
        EventBus.getDefault().unregister(this);
        AppDriver.stopServer(server);
    }

    /** Started as PageJumpIn.jumpToEditProfile starts it. */
    private static EditProfileActivity open() {
        return Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth-first and collects pickers in layout order. The tests rely on that
     * order: in the date dialog, index 0, 1 and 2 are the year, month and day. Views that are
     * neither a picker nor a group are skipped.
     */
    private static List<NumberPicker> wheels(View view, List<NumberPicker> into) {
        if (view instanceof NumberPicker) {
            into.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Turns the wheel to the value as a finger does: its listener hears the change. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        if (shadowOf(wheel).getOnValueChangeListener() != null) {
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
        }
    }

    /**
     * Searches the whole tree and clicks every TextView whose text matches exactly, not only the
     * first match.
     */
    private static void tapText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void editsEveryFieldFromThePersonalCenterAndSaves() {
        UserInfo user = AppDriver.login(server, "1001");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class,
                new Intent().putExtra("USER_INFO", user)).setup().get();
        center.findViewById(R.id.iv_edit_btn).performClick();
        EditProfileActivity edit = AppDriver.follow(center);
        // These are user 1001's seeded values as the editor first shows them.
        assertEquals("小橙子", text(edit, R.id.et_edit_nickname));
        assertEquals("每天一个小段子", text(edit, R.id.et_sign));
        assertEquals("女", text(edit, R.id.tv_sex));
        assertEquals("1998年05月20日", text(edit, R.id.tv_birthday));
        assertEquals("广州市", text(edit, R.id.tv_city));

        ((EditText) edit.findViewById(R.id.et_edit_nickname)).setText("小橙子酱");
        ((EditText) edit.findViewById(R.id.et_sign)).setText("新的签名");
        // Tapping the male option changes the sex text at once. It is saved as "1" below.
        edit.findViewById(R.id.tv_man).performClick();
        assertEquals("男", text(edit, R.id.tv_sex));

        // The birthday dialog starts on the saved date.
        edit.findViewById(R.id.rl_birthday).performClick();
        Dialog birthday = ShadowDialog.getLatestDialog();
        List<NumberPicker> date = wheels(birthday.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(Arrays.asList(1998, 5, 20), Arrays.asList(date.get(0).getValue(), date.get(1).getValue(), date.get(2).getValue()));
        // Turning the year to 2000 and then the month to 2 leaves February of a leap year, so the
        // day wheel's maximum becomes 29. That works only because turn fires the listener. The day
        // is then set directly, since no wheel depends on it.
        turn(date.get(0), 2000);
        turn(date.get(1), 2);
        assertEquals(29, date.get(2).getMaxValue());
        date.get(2).setValue(29);
        tapText(birthday.getWindow().getDecorView(), "确定");
        assertEquals("2000年02月29日", text(edit, R.id.tv_birthday));

        // The city dialog reads the provinces and their cities from assets/city.json.
        edit.findViewById(R.id.rl_city).performClick();
        Dialog cityDialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> city = wheels(cityDialog.getWindow().getDecorView(), new ArrayList<>());
        List<String> provinces = Arrays.asList(city.get(0).getDisplayedValues());
        turn(city.get(0), provinces.indexOf("浙江省"));
        List<String> cities = Arrays.asList(city.get(1).getDisplayedValues());
        assertTrue(cities.toString(), cities.contains("宁波市"));
        // The wheel's value is used as the index into its displayed values.
        city.get(1).setValue(cities.indexOf("宁波市"));
        tapText(cityDialog.getWindow().getDecorView(), "确定");
        assertEquals("宁波市", text(edit, R.id.tv_city));

        edit.findViewById(R.id.tv_save).performClick();
        // Saving runs asynchronously, and the screen finishes only after the request completes, so
        // the test waits for isFinishing before reading the server.
        AppDriver.waitUntil(edit::isFinishing);
        JsonObject saved = server.user("1001");
        assertEquals("小橙子酱", saved.get("nickname").getAsString());
        assertEquals("新的签名", saved.get("introduce").getAsString());
        assertEquals("1", saved.get("sex").getAsString());
        // The birthday is stored as yyyy-MM-dd, giving "2000-02-29". The avatar is still the
        // seeded one because no new picture was chosen.
        assertEquals("2000-02-29", saved.get("birthdatFmt").getAsString());
        assertEquals("浙江省", saved.get("province").getAsString());
        assertEquals("宁波市", saved.get("city").getAsString());
        assertEquals(server.base + "media/avatar1.png", saved.get("avatar").getAsString());
        UserInfo stored = Preferences.getUserInfo();
        assertEquals("小橙子酱", stored.getNickname());
        assertEquals("宁波市", stored.getCity());
        // The stored user takes the new profile fields and keeps the token from login.
        assertEquals(user.getToken(), stored.getToken());
        assertTrue(events.contains("TYPE_MODIFY_PROFILE_SUCCESS"));
        // The personal center still open underneath shows the new nickname without being rebuilt.
        assertEquals("小橙子酱", text(center, R.id.tv_title));
    }

    @Test
    public void avatarIsTakenOrPickedCroppedAndUploaded() throws Exception {
        // Permissions are granted up front, so tapping the portrait goes straight to the picture
        // choice with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppDriver.login(server, "1002");
        EditProfileActivity edit = open();
        ShadowActivity shadow = shadowOf(edit);

        // Taking a photo: the crop starts from the camera's file.
        edit.findViewById(R.id.rl_edit_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_phone_rb).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data, and the crop starts from the EXTRA_OUTPUT Uri the camera
        // intent was given.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());

        // Picking from the gallery, cropped, then saved: the picture goes up through OSS first.
        edit.findViewById(R.id.rl_edit_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_phone_rb).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The Uri is any content Uri. It comes back as the gallery result's data and becomes the
        // crop's input.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        crop = shadow.getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop app runs, so a real PNG is written where the crop intent says its output will
        // go. REPLACE_EXISTING covers a file that already exists at that path.
        Files.copy(new File("stubs/server/media/avatar2.png").toPath(), new File(output.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        // After the crop result, avatarUrl holds the local path of the cropped file, which must
        // not be empty.
        File avatarFile = new File(edit.avatarUrl);
        assertTrue(avatarFile.length() > 0);

        edit.findViewById(R.id.tv_save).performClick();
        AppDriver.waitUntil(edit::isFinishing);
        String avatar = server.user("1002").get("avatar").getAsString();
        // The saved avatar must be an upload address under server.base: "pic/", a four-digit part,
        // three numeric parts and a 32-character hex name ending in ".jpg". Pattern.quote makes
        // the base match literally.
        assertTrue(avatar, avatar.matches(java.util.regex.Pattern.quote(server.base) + "pic/\\d{4}/\\d+/\\d+/\\d+/[0-9a-f]{32}\\.jpg"));
        // server.objects is keyed by the path after server.base, and the bytes kept there must
        // equal the cropped file.
        assertArrayEquals(Files.readAllBytes(avatarFile.toPath()), server.objects.get(avatar.substring(server.base.length())));
        assertEquals(avatar, Preferences.getUserInfo().getAvatar());
        // The uploaded picture is served back at that address.
        okhttp3.Response served = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(avatar).build()).execute();
        assertArrayEquals(Files.readAllBytes(avatarFile.toPath()), served.body().bytes());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        AppDriver.login(server, "1001");
        EditProfileActivity edit = open();
        edit.findViewById(R.id.rl_edit_portrait).performClick();
        // Without granted permissions, tapping the portrait requests them, and the request
        // includes CAMERA.
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        // Takes whatever activity the click started off the queue, so the check below reads only
        // the settings intent started later.
        shadowOf(edit).getNextStartedActivity();
        int[] denied = new int[asked.length];
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission reads as denied.
        Arrays.fill(denied, -1);
        edit.onRequestPermissionsResult(101, asked, denied);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.advance(10);
        // After the alert's positive button, the next started activity is this app's details page
        // in the system settings.
        Intent settings = shadowOf(edit).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elnevan.lite", settings.getData().toString());
    }

    @Test
    public void refusedSaveKeepsTheScreenAndNoBirthdayStartsEighteenYearsBack() {
        // With birthdatFmt removed, user 1004 has no birthday.
        server.user("1004").remove("birthdatFmt");
        AppDriver.login(server, "1004");
        EditProfileActivity edit = open();
        edit.findViewById(R.id.rl_birthday).performClick();
        List<NumberPicker> date = wheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) - 18, date.get(0).getValue());
        // The dialog then starts 18 years before today. Calendar.MONTH counts from 0, so 1 is
        // added: in March of year Y the wheels read Y-18 and 3.
        assertEquals(now.get(Calendar.MONTH) + 1, date.get(1).getValue());
        // The dialog is dismissed without tapping 确定, so no birthday is picked.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) edit.findViewById(R.id.et_edit_nickname)).setText(" ");
        edit.findViewById(R.id.tv_save).performClick();
        AppDriver.waitUntil(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertEquals("猫咪日记", server.user("1004").get("nickname").getAsString());
        assertEquals("猫咪日记", Preferences.getUserInfo().getNickname());
        assertFalse(events.contains("TYPE_MODIFY_PROFILE_SUCCESS"));
    }

    @Test
    public void closesAtOnceWhenNobodyIsLoggedIn() {
        assertTrue(open().isFinishing());
    }
}
