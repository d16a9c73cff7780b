/*
 * Exercises the login and sign-up screen with Robolectric against a StandInServer, registering the
 * test on the default EventBus so the type of each BaseEvent posted lands in events. The helpers
 * chain together: openLoginFromSettings reaches the screen from the logged-out settings button,
 * and sendCode types a number and waits for the code boxes. enterCode types the code read back
 * from the server's smsCodes, and waitFinished advances time until the screen finishes; logIn runs
 * the whole chain and is public static. The tests cover phone login, refused sends, wrong codes
 * and the countdown, returning to a web page, third-party profiles, phone binding, the agreement
 * links and logout.
 */
package com.elnevan.lite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.personal.AccountManageActivity;
import com.elnevan.lite.ui.personal.SettingActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterTestBase;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.widget.gridpwd.GridPasswordView;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class LoginSignUpActivityTest {
    private StandInServer server;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only the type is recorded, so assertions can tell whether an event was posted, not how often
     * or in what order.
     */
    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Paired with unregister in tearDown; without registering, onEvent receives nothing and
        // the event assertions fail.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Clears the profile the third-party test sets; with no profile, a WeChat tap ends in the
        // cancel toast, as that test shows first.
        UMShareAPI.setTestProfile(null);
        EventBus.getDefault().unregister(this);
        AppDriver.stopServer(server);
    }

    /** The settings screen's button reads "登录" while logged out and opens the login screen. */
    private LoginSignUpActivity openLoginFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView button = settings.findViewById(R.id.tv_logout_button);
        // Logged out, the settings button reads "登录"; logged in, it reads "退出登录" and logs out
        // instead.
        assertEquals("登录", button.getText().toString());
        button.performClick();
        return AppDriver.follow(settings);
    }

    /** Types the characters one at a time, as a keyboard does. */
    private static void type(EditText edit, String chars) {
        // Appending one character at a time fires the text watchers per character. The number
        // field regroups as it grows, so "13800000001" shows as "138 0000 0001".
        for (char c : chars.toCharArray()) {
            edit.getText().append(c);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String sentCode(StandInServer server, String phone) {
        // Codes are keyed by the raw digits, without the display spaces. If no code was sent, the
        // lookup throws, so the offline case checks instead that smsCodes is absent.
        return server.db.getAsJsonObject("smsCodes").get(phone).getAsString();
    }

    /** Types the number, taps send and waits until the code boxes show. */
    private static void sendCode(LoginSignUpActivity login, String phone) {
        EditText edit = login.findViewById(R.id.et_phone_number);
        // Cleared first because the field may be prefilled with the last phone number or hold
        // earlier typing.
        edit.setText("");
        type(edit, phone);
        login.findViewById(R.id.tv_send_verify_code).performClick();
        // The code boxes become visible only after a send is accepted.
        AppDriver.waitUntil(() -> login.findViewById(R.id.id_verify_pwd).getVisibility() == View.VISIBLE);
    }

    private static void enterCode(LoginSignUpActivity login, String code) {
        type(((GridPasswordView) login.findViewById(R.id.id_verify_pwd)).getEditText(), code);
    }

    /** Runs the slide-out until the screen has finished. */
    private static void waitFinished(Activity activity) {
        AppDriver.waitUntil(() -> {
            // Each check moves the clock by 300 ms, so the slide-out runs on until the screen
            // reaches finish.
            AppDriver.advance(300);
            return activity.isFinishing();
        });
    }

    /** Logs in on the login screen with the phone number and the code the server sent, until the screen closes. */
    public static void logIn(StandInServer server, LoginSignUpActivity login, String phone) {
        sendCode(login, phone);
        enterCode(login, sentCode(server, phone));
        waitFinished(login);
    }

    @Test
    public void phoneAndCodeLogInStoreTheUserWithItsTokenAndPrefillTheNumberNextTime() {
        LoginSignUpActivity login = openLoginFromSettings();
        assertEquals("登录", text(login, R.id.tv_login_title));
        EditText edit = login.findViewById(R.id.et_phone_number);
        type(edit, "13800000001");
        assertEquals("138 0000 0001", edit.getText().toString());

        login.findViewById(R.id.tv_send_verify_code).performClick();
        // A tap starts a 60-second countdown and disables the button at once; one second later the
        // label reads 59.
        assertEquals("重新发送(60)", text(login, R.id.tv_send_verify_code));
        assertFalse(login.findViewById(R.id.tv_send_verify_code).isEnabled());
        AppDriver.waitUntil(() -> login.findViewById(R.id.id_verify_pwd).getVisibility() == View.VISIBLE);
        assertEquals("138 0000 0001", text(login, R.id.tv_phone));

        enterCode(login, sentCode(server, "13800000001"));
        waitFinished(login);
        // 13800000001 belongs to user 1001, so the stored user must be 1001, carrying the server's
        // token for it.
        UserInfo user = Preferences.getUserInfo();
        assertEquals("1001", user.getId());
        assertEquals(server.user("1001").get("token").getAsString(), user.getToken());
        assertTrue(events.contains("TYPE_LOGIN_SUCCESS"));
        // The default passed is true, so this passes only if false was actually stored.
        assertFalse(Preferences.getBoolean("um_token_success", true));

        // After the user is cleared, a new login screen prefills the last number, and its send
        // button is enabled again.
        Preferences.clearUserInfo();
        LoginSignUpActivity again = openLoginFromSettings();
        assertEquals("138 0000 0001", ((EditText) again.findViewById(R.id.et_phone_number)).getText().toString());
        assertTrue(again.findViewById(R.id.tv_send_verify_code).isEnabled());
    }

    @Test
    public void sendingIsRefusedForAShortNumberAndOffline() {
        LoginSignUpActivity login = openLoginFromSettings();
        // Seven digits are refused before any request is made.
        type((EditText) login.findViewById(R.id.et_phone_number), "1380000");
        login.findViewById(R.id.tv_send_verify_code).performClick();
        assertEquals("手机格式有误!", text(login, R.id.tv_error));
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_error).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline. Typing "0001" after "1380000" makes the valid
        // "13800000001", so the only reason left to refuse is the network.
        shadowOf(cm).setActiveNetworkInfo(null);
        type((EditText) login.findViewById(R.id.et_phone_number), "0001");
        login.findViewById(R.id.tv_send_verify_code).performClick();
        assertEquals("网络错误，请检查网络！", text(login, R.id.tv_error));
        AppDriver.advance(1000);
        assertEquals("获取验证码", text(login, R.id.tv_send_verify_code));
        // No smsCodes table means neither send reached the server.
        assertFalse(server.db.has("smsCodes"));
    }

    @Test
    public void wrongCodeShakesAnErrorCountdownRunsOutAndANewPhoneMakesANewUser() {
        LoginSignUpActivity login = openLoginFromSettings();
        sendCode(login, "13912345678");
        String code = sentCode(server, "13912345678");
        AppDriver.advance(1000);
        assertEquals("重新发送(59)", text(login, R.id.tv_send_verify_code));

        // Picks a code sure to differ from the sent one: "1111" if the sent code is "0000",
        // otherwise "0000".
        enterCode(login, code.equals("0000") ? "1111" : "0000");
        AppDriver.waitUntil(() -> login.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", text(login, R.id.tv_error));
        assertNull(Preferences.getUserInfo());

        // Sixty more seconds run the countdown out, restoring the label and re-enabling send.
        AppDriver.advance(60_000);
        assertEquals("获取验证码", text(login, R.id.tv_send_verify_code));
        assertTrue(login.findViewById(R.id.tv_send_verify_code).isEnabled());

        GridPasswordView boxes = login.findViewById(R.id.id_verify_pwd);
        // Empties the boxes so the right code is not appended after the wrong one.
        boxes.clearPassword();
        enterCode(login, code);
        waitFinished(login);
        UserInfo user = Preferences.getUserInfo();
        assertEquals("13912345678", user.getMobile());
        // A new user made from a phone number gets a nickname built from its last four digits:
        // "13912345678" gives "用户5678".
        assertEquals("用户5678", user.getNickname());
        assertEquals(user.getId(), server.user(user.getId()).get("id").getAsString());
        assertNotEquals("1001", user.getId());
    }

    @Test
    public void loginOpenedForAWebPageOpensThatPageAfterwards() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String page = server.base + "h5/privacy.html";
        // Logged out, this jump opens the login screen; once login succeeds, that screen starts
        // the web page with the same WEB_URL.
        PageJumpIn.jumpToWebByType(settings, "2", page, "1");
        LoginSignUpActivity login = AppDriver.follow(settings);
        logIn(server, login, "13800000002");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("WEB_URL"));
    }

    @Test
    public void thirdPartySignInCancelledSaysSoAndAGivenProfileLogsInThroughTheServer() {
        LoginSignUpActivity login = openLoginFromSettings();
        // No test profile is set, so the sign-in is cancelled and nothing is stored.
        login.findViewById(R.id.iv_wechat).performClick();
        AppDriver.advance(10);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertNull(Preferences.getUserInfo());

        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "wx-open-1");
        profile.put("unionid", "wx-union-1");
        profile.put("screen_name", "微信用户");
        profile.put("profile_image_url", server.base + "media/avatar2.png");
        // A WeChat profile carries openid, unionid, screen_name and profile_image_url; the server
        // logs it in and returns a token.
        UMShareAPI.setTestProfile(profile);
        login.findViewById(R.id.iv_wechat).performClick();
        waitFinished(login);
        UserInfo user = Preferences.getUserInfo();
        assertEquals("微信用户", user.getNickname());
        assertEquals(server.user(user.getId()).get("token").getAsString(), user.getToken());
        assertTrue(events.contains("TYPE_LOGIN_SUCCESS"));
        // A third-party login keeps the last phone number as it was.
        assertEquals("", Preferences.getString("phone_number", ""));

        // The same account signs in to the same user; Weibo's id comes under "id".
        Preferences.clearUserInfo();
        // The profile is still set, so the same account maps to the same server user.
        LoginSignUpActivity again = openLoginFromSettings();
        again.findViewById(R.id.iv_wechat).performClick();
        waitFinished(again);
        assertEquals(user.getId(), Preferences.getUserInfo().getId());
        Preferences.clearUserInfo();
        profile.clear();
        profile.put("id", "wb-1");
        profile.put("screen_name", "微博用户");
        UMShareAPI.setTestProfile(profile);
        LoginSignUpActivity weibo = openLoginFromSettings();
        weibo.findViewById(R.id.iv_sina).performClick();
        waitFinished(weibo);
        assertEquals("微博用户", Preferences.getUserInfo().getNickname());
        assertNotEquals(user.getId(), Preferences.getUserInfo().getId());
    }

    @Test
    public void bindPhoneFromAccountManagementGivesTheUserThePhone() {
        // With the mobile removed, 1005 starts unbound, and account management shows "未绑定".
        server.user("1005").remove("mobile");
        UserInfo stored = AppDriver.login(server, "1005");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_account_num).performClick();
        AccountManageActivity account = AppDriver.follow(settings);
        assertEquals("未绑定", text(account, R.id.tv_phone));
        account.findViewById(R.id.rl_phone).performClick();
        LoginSignUpActivity bind = AppDriver.follow(account);
        // Reached from account management, the screen is in bind mode: its title reads "绑定" and
        // the third-party row is hidden.
        assertEquals("绑定", text(bind, R.id.tv_login_title));
        assertEquals(View.GONE, bind.findViewById(R.id.ll_share).getVisibility());

        // A number that another user has is refused.
        sendCode(bind, "13800000001");
        // The code is correct, but 13800000001 belongs to user 1001, so the server refuses to bind
        // it.
        enterCode(bind, sentCode(server, "13800000001"));
        AppDriver.waitUntil(() -> bind.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals("该手机号已绑定其他账号", text(bind, R.id.tv_error));

        // Tapped before sending to a second number; sendCode then clears the field.
        bind.findViewById(R.id.iv_edit_btn).performClick();
        sendCode(bind, "13700001111");
        // The agreement row shows when logging in but stays hidden when binding.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_user_agreement_policy).getVisibility());
        enterCode(bind, sentCode(server, "13700001111"));
        waitFinished(bind);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700001111", Preferences.getUserInfo().getMobile());
        // Binding keeps the session: the token is unchanged while the mobile changes both locally
        // and on the server.
        assertEquals(stored.getToken(), Preferences.getUserInfo().getToken());
        assertEquals("13700001111", server.user("1005").get("mobile").getAsString());
        assertTrue(events.contains("TYPE_BEAN_NUM_CHANGE"));
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() throws Exception {
        LoginSignUpActivity login = openLoginFromSettings();
        sendCode(login, "13800000003");
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_user_agreement_policy).getVisibility());
        // Each entry is {view id name, page title, path}; the view id is looked up by name with
        // getIdentifier.
        String[][] links = {{"tv_agreement", "用户协议", "h5/agreement.html"}, {"tv_privacy", "隐私政策", "h5/privacy.html"}};
        for (String[] link : links) {
            login.findViewById(login.getResources().getIdentifier(link[0], "id", login.getPackageName())).performClick();
            CommonWebviewActivity web = AppDriver.follow(login);
            assertEquals(link[1], text(web, R.id.webview_title));
            // Finds the WebView inside webview_wwpb; its last loaded URL must be server.base plus
            // the path.
            String loaded = shadowOf(PersonalCenterTestBase.find(web.findViewById(R.id.webview_wwpb), WebView.class)).getLastLoadedUrl();
            assertEquals(server.base + link[2], loaded);
            // Fetches the page from the server; the "\\A" delimiter reads the whole body as one
            // token, which must contain the title.
            try (InputStream in = new URL(loaded).openStream()) {
                assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains(link[1]));
            }
        }
    }

    @Test
    public void logoutClearsTheUserPostsTheEventAndSettingsThenOpensLogin() {
        AppDriver.login(server, "1001");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("退出登录", text(settings, R.id.tv_logout_button));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, logout is refused with a toast, and user 1001 stays stored.
        settings.findViewById(R.id.tv_logout_button).performClick();
        assertEquals("退出失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("1001", Preferences.getUserId());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Set so the test can check that logout also clears it.
        Preferences.putString("today_finish_task", "3");
        settings.findViewById(R.id.tv_logout_button).performClick();
        // Logout goes through a confirm dialog; only its OK button clears the user and posts the
        // event.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertNull(Preferences.getUserInfo());
        assertNull(Preferences.getString("today_finish_task", null));
        assertTrue(events.contains("TYPE_LOGOUT_SUCCESS"));
        assertTrue(settings.isFinishing());

        // A fresh settings screen after logout sends the account row to login, since no user is
        // stored.
        SettingActivity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
        next.findViewById(R.id.layout_account_num).performClick();
        assertTrue(AppDriver.follow(next) instanceof LoginSignUpActivity);
    }
}
