/*
 * Tests CommonWebviewActivity through Robolectric's WebView shadow. Each test starts the server,
 * registers on the default EventBus and opens the page either directly or from home. The test then
 * plays the web engine's part by calling the captured WebChromeClient and WebViewClient callbacks
 * and the bridge object's methods. It checks the URLs loaded, the intents started, toasts, dialogs
 * and the server's tables. Whatever the app sends to the page is read back from the shadow's last
 * loaded URL or last evaluated script.
 */
package com.elnevan.lite.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.invitefriend.InvitedFriendsActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.widget.WebViewWithProgressBar;
import com.elnevan.lite.widget.gridpwd.GridPasswordView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** The in-app web page and the JavaScript bridge "android" its pages call. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebviewActivityTest {
    /**
     * This is the prefix of the javascript: URL the app loads to hand JSON to the page. prize()
     * strips it and the closing "')" to read that JSON.
     */
    private static final String PRIZE = "javascript:prize_fn('";
    private StandInServer server;
    /**
     * Holds the type of every BaseEvent posted while the test runs, filled by onEvent. Tests poll
     * it to see that the app announced a change.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Registering makes onEvent receive bus events. tearDown unregisters so this instance gets
        // nothing after its test ends.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Clears any WeChat sign-in profile a test set on UMShareAPI, so it does not carry into
        // the next test.
        UMShareAPI.setTestProfile(null);
        EventBus.getDefault().unregister(this);
        AppDriver.stopServer(server);
    }

    /** The page as PageJumpIn.jumpToWebView opens it, with no other screen running. */
    private CommonWebviewActivity open(String url, String title) {
        // The intent has only the extras the jump sets and no activity beneath it, so the page's
        // start-up check finds no home screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebviewActivity.class)
                .putExtra("WEB_URL", url).putExtra("WEB_TITLE", title);
        CommonWebviewActivity web = Robolectric.buildActivity(CommonWebviewActivity.class, intent).setup().get();
        // Home is not running, so the page starts it beneath itself.
        assertEquals(HomeNewActivity.class.getName(), next(web).getComponent().getClassName());
        return web;
    }

    /** The invitation page as the bridge's androidGetdz opens it for the logged-in user. */
    private CommonWebviewActivity openInvitation(UserInfo user) {
        // The token rides as a query parameter on a relative address. Relative addresses are
        // resolved against the server's base URL, as the second test shows.
        return open("h5/invitation.html?token=" + user.getToken(), "邀请好友");
    }

    private static WebView page(Activity web) {
        // The webview_wwpb container holds the WebView at child 0 and its progress bar at child 1.
        // The first test relies on the same layout.
        return (WebView) ((ViewGroup) web.findViewById(R.id.webview_wwpb)).getChildAt(0);
    }

    private static ShadowWebView shadow(Activity web) {
        return shadowOf(page(web));
    }

    /** The object the app gave the page under the name "android", whose methods the script calls. */
    public static WebViewWithProgressBar.AndroidJS js(Activity web) {
        // Returns null when the app has not added the interface. Tests use this to check that only
        // the app's own pages get the bridge.
        return (WebViewWithProgressBar.AndroidJS) shadow(web).getJavascriptInterface("android");
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so each call sees a later started activity,
        // and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The JSON that the last prize_fn call gave the page. */
    private static JSONObject prize(Activity web) throws Exception {
        // url.length() - 2 drops the trailing "')". For example,
        // javascript:prize_fn('{"token":""}') yields {"token":""}.
        String url = shadow(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PRIZE));
        return new JSONObject(url.substring(PRIZE.length(), url.length() - 2));
    }

    private static void back(Activity web) {
        // Sends the key straight to the activity's onKeyDown, which chooses between going back in
        // the page and finishing.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void campaignIconOnHomeOpensThePageWithProgressTitleBridgeAndBackInThePage() throws Exception {
        String url = server.base + "h5/invitation.html";
        JsonObject init = server.db.getAsJsonObject("init");
        // With the entrance flag, icon and link set in the init data, home shows its campaign
        // entrance after login, and tapping it opens this URL.
        init.addProperty("homeActivityEntrance", "1");
        init.addProperty("homeActivityIcon", server.base + "media/avatar1.png");
        init.addProperty("homeActivityUrl", url);
        UserInfo user = AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        View entrance = home.findViewById(R.id.entrance);
        assertEquals(View.VISIBLE, entrance.getVisibility());
        entrance.performClick();
        CommonWebviewActivity web = AppDriver.follow(home);
        WebView page = page(web);
        assertEquals(url, shadow(web).getLastLoadedUrl());
        // The app appends its own tag with the version code to the engine's default user agent.
        assertTrue(page.getSettings().getUserAgentString().endsWith(" KupiApp/10000"));
        assertNotNull(js(web));
        // Home runs beneath, so the page starts nothing.
        assertNull(next(web));
        // Fetches the page from the server directly, to check it is the invitation page that calls
        // the bridge's androidWriteCode.
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("<title>邀请好友</title>") && html.contains("android.androidWriteCode()"));
        }

        // The progress bar follows onProgressChanged: it is shown with the value while below 100
        // and hidden at 100.
        ProgressBar progress = (ProgressBar) ((ViewGroup) web.findViewById(R.id.webview_wwpb)).getChildAt(1);
        shadow(web).getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow(web).getWebChromeClient().onReceivedTitle(page, "邀请好友");
        assertEquals("邀请好友", text(web, R.id.webview_title));
        shadow(web).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals(View.GONE, progress.getVisibility());
        shadow(web).getWebViewClient().onPageFinished(page, url);
        // The loaded app page is told the token and asked what its share icon shares.
        assertEquals(user.getToken(), prize(web).getString("token"));
        // The token goes to the page through loadUrl and the share request through
        // evaluateJavascript, so each is read from its own field of the shadow.
        assertEquals("javascript:shareInfo()", shadow(web).getLastEvaluatedJavascript());

        String link = server.base + "h5/agreement.html";
        // Returning true means the app handles the link itself, by loading it in the same WebView.
        assertTrue(shadow(web).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertEquals(link, shadow(web).getLastLoadedUrl());
        // The engine keeps both pages in its history: back goes to the first, then closes.
        shadow(web).pushEntryToHistory(url);
        shadow(web).pushEntryToHistory(link);
        // With two history entries the first back goes back inside the page rather than finishing,
        // and the shadow counts one goBack.
        back(web);
        assertEquals(1, shadow(web).getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void openedAloneItOpensHomeKeepsItsTitleAndGivesTheBridgeOnlyToTheAppsPages() {
        // This host is not the app's web host, so the page loads it without the bridge and keeps
        // the title from the intent.
        String other = "http://example.org/news.html";
        CommonWebviewActivity web = open(other, "活动");
        WebView page = page(web);
        assertEquals(other, shadow(web).getLastLoadedUrl());
        assertNull(js(web));
        shadow(web).getWebChromeClient().onReceivedTitle(page, "News");
        // A title reported by this page does not replace the one passed in the intent.
        assertEquals("活动", text(web, R.id.webview_title));
        // Finishing a page on another host sends it no prize_fn call, so the last loaded URL is
        // still the page itself.
        shadow(web).getWebViewClient().onPageFinished(page, other);
        assertEquals(other, shadow(web).getLastLoadedUrl());

        // A relative address is on the app's web host, and its pages get the bridge.
        web.webView.loadUrl("h5/privacy.html");
        // For example, h5/privacy.html becomes server.base + "h5/privacy.html" before it is
        // loaded.
        assertEquals(server.base + "h5/privacy.html", shadow(web).getLastLoadedUrl());
        assertNotNull(js(web));
        // Following a link to another host removes the interface again, so the bridge follows each
        // page loaded rather than the activity.
        shadow(web).getWebViewClient().shouldOverrideUrlLoading(page, other);
        assertNull(js(web));

        // A failed load shows the app's error page (an app page); a second failure closes.
        shadow(web).getWebViewClient().onReceivedError(page, -2, "offline", other);
        assertEquals("file:///android_asset/webview_error.html", shadow(web).getLastLoadedUrl());
        // The bundled error page counts as an app page, so it gets the bridge back.
        assertNotNull(js(web));
        assertFalse(web.isFinishing());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. A second error finishes the activity instead of
        // loading the error page again.
        shadow(web).getWebViewClient().onReceivedError(page, -2, "offline", other);
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeGivesTheTokenAndSignsWhatThePageSends() throws Exception {
        CommonWebviewActivity web = open("h5/invitation.html", "邀请好友");
        // jsGetToken answers with JSON holding the token (empty while logged out), the device id,
        // and the app's version name and code.
        JSONObject info = new JSONObject(js(web).jsGetToken());
        assertEquals("", info.getString("token"));
        assertEquals(GlobalParams.imei, info.getString("deviceId"));
        assertEquals("1.0.0", info.getString("version"));
        assertEquals("10000", info.getString("version_code"));
        // Logging in after the page opened changes what the next call returns, so the token is
        // read per call rather than fixed at page load.
        UserInfo user = AppDriver.login(server, "1001");
        assertEquals(user.getToken(), new JSONObject(js(web).jsGetToken()).getString("token"));

        // The params array holds {page:0} and {b:2,a:1}. Their pairs are merged and sorted by key
        // into a:1,b:2,page:0 and placed after the url invitedFriends. The MD5 hex of the whole
        // string then comes back through javascript:fn_fn('...').
        js(web).encrypted("{\"url\":\"invitedFriends\",\"params\":[{\"page\":\"0\"},{\"b\":\"2\",\"a\":\"1\"}]}");
        // The URL, then the parameters as sorted "key:value" joined by commas, then the salt.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("invitedFriendsa:1,b:2,page:0kupi".getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zeros, so %032x pads the digest back to its full 32 hex digits.
        assertEquals("javascript:fn_fn('" + String.format("%032x", new BigInteger(1, md5)) + "')",
                shadow(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeOpensTheAppAndWebPagesThePageAsksFor() {
        CommonWebviewActivity web = open("h5/invitation.html", "邀请好友");
        String rules = server.base + "h5/agreement.html";
        // Type 3 with isLogin 0 opens another CommonWebviewActivity for the url without checking
        // login.
        js(web).goWebView("{\"type\":\"3\",\"url\":\"" + rules + "\",\"isLogin\":\"0\"}");
        Intent intent = next(web);
        assertEquals(CommonWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(rules, intent.getStringExtra("WEB_URL"));
        // Type 2 starts no activity, unlike types 3 and 4.
        js(web).goWebView("{\"type\":\"2\",\"url\":\"" + rules + "\"}");
        assertNull(next(web));
        // A page that needs a user asks a logged-out one to log in first, then opens.
        js(web).goWebView("{\"type\":\"4\",\"url\":\"" + rules + "\",\"isLogin\":\"1\"}");
        intent = next(web);
        assertEquals(LoginSignUpActivity.class.getName(), intent.getComponent().getClassName());
        // The wanted url travels to the login screen under KEY_PARAM.
        assertEquals(rules, intent.getStringExtra(LoginSignUpActivity.KEY_PARAM));
        // androidIsLogin also sends a logged-out user to the login screen.
        js(web).androidIsLogin();
        assertEquals(LoginSignUpActivity.class.getName(), next(web).getComponent().getClassName());

        // goAppView type 1 opens a post's detail screen, passing param as FEED_ID.
        js(web).goAppView("{\"type\":\"1\",\"param\":\"2001\"}");
        intent = next(web);
        assertEquals(DetailSlideActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2001", intent.getStringExtra("FEED_ID"));
        js(web).windowInvitationList();
        assertEquals(InvitedFriendsActivity.class.getName(), next(web).getComponent().getClassName());
        // The task list is a home tab, so the bridge starts home with HOME_TYPE_PAGE set to
        // tag_task.
        js(web).androidGoTaskList();
        intent = next(web);
        assertEquals(HomeNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("tag_task", intent.getStringExtra("HOME_TYPE_PAGE"));
        js(web).androidBindMobile();
        assertEquals("bindphone", next(web).getStringExtra("TYPE_BIND_PHONE"));

        UserInfo user = AppDriver.login(server, "1002");
        // androidGetdz builds the invitation address from the saved user's token, in the same form
        // openInvitation uses.
        js(web).androidGetdz();
        intent = next(web);
        assertEquals("h5/invitation.html?token=" + user.getToken(), intent.getStringExtra("WEB_URL"));
        assertEquals("邀请好友", intent.getStringExtra("WEB_TITLE"));

        // copyWechat puts the text on the system clipboard and confirms with a toast.
        js(web).copyWechat("kupi");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("kupi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        js(web).androidGoBack();
        assertTrue(web.isFinishing());
    }

    /** Opens the invite-code dialog from the page, types the code and taps OK. */
    private void writeCode(CommonWebviewActivity web, String code) {
        // The dialog is found through its code field's root view. The code then goes into
        // GridPasswordView's inner EditText before OK is tapped.
        js(web).androidWriteCode();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.id_invitation_code).getRootView();
        ((GridPasswordView) dialog.findViewById(R.id.id_invitation_code)).getEditText().setText(code);
        dialog.findViewById(R.id.tv_ok).performClick();
    }

    private void writeCodeAndWaitForToast(CommonWebviewActivity web, String code, String toast) {
        // Resetting first stops a toast from an earlier attempt from satisfying the wait.
        ShadowToast.reset();
        writeCode(web, code);
        AppDriver.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteCodeIsCheckedByTheServerAndBookedOnceWithItsCoins() throws Exception {
        UserInfo user = AppDriver.login(server, "1004");
        CommonWebviewActivity web = openInvitation(user);
        // Each refusal shows its own toast, and the dialog stays open for another try.
        writeCodeAndWaitForToast(web, "51", "请正确输入邀请码");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        writeCodeAndWaitForToast(web, "0000", "邀请码不存在");
        writeCodeAndWaitForToast(web, "8406", "不能填写自己的邀请码");

        // A valid code from another user closes the dialog and books coins on the server for both
        // users: 1004 gets 100 and 1001 reaches 1300. The app then posts TYPE_BEAN_NUM_CHANGE.
        writeCode(web, "5173");
        AppDriver.waitUntil(() -> events.contains("TYPE_BEAN_NUM_CHANGE"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("100", server.user("1004").get("beannum").getAsString());
        assertEquals("1300", server.user("1001").get("beannum").getAsString());
        // The page opened with the token is told again, so it can show the new coins.
        assertEquals(user.getToken(), prize(web).getString("token"));
        // Once a code is booked, a further code is refused and the coins stay at 100.
        writeCodeAndWaitForToast(web, "6284", "你已经填写过邀请码了");
        assertEquals("100", server.user("1004").get("beannum").getAsString());

        // Without a phone number there is no dialog.
        user.setMobile("");
        // androidWriteCode reads the saved user, so clearing the mobile in Preferences is enough
        // to change its answer.
        Preferences.saveUserInfo(user);
        // Comparing the latest dialog before and after the call shows no new dialog was created.
        Object shown = ShadowDialog.getLatestDialog();
        js(web).androidWriteCode();
        assertEquals(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bindWechatBindsTheSignedInAccountToTheUserOrSaysWhyNot() {
        AppDriver.login(server, "1001");
        CommonWebviewActivity web = openInvitation(Preferences.getUserInfo());
        // With no test profile set, the WeChat sign-in ends as cancelled and the app shows the
        // cancel toast.
        js(web).androidBindWechat();
        AppDriver.waitUntil(() -> "取消".equals(ShadowToast.getTextOfLatestToast()));

        // An account that already signs another user in is refused.
        JsonObject taken = new JsonObject();
        // This row links openId wx-taken to user 1002, so a profile with that openid belongs to
        // someone else.
        taken.addProperty("type", "wechat");
        taken.addProperty("openId", "wx-taken");
        taken.addProperty("userId", "1002");
        server.table("thirdPartyAccounts").add(taken);
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "wx-taken");
        profile.put("unionid", "wx-union-taken");
        profile.put("screen_name", "别人");
        // The profile carries the fields a WeChat sign-in returns: openid, unionid and
        // screen_name.
        UMShareAPI.setTestProfile(profile);
        js(web).androidBindWechat();
        AppDriver.waitUntil(() -> "该微信已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        // The refused bind leaves isBindWx at 0 on the server.
        assertEquals("0", server.user("1001").get("isBindWx").getAsString());

        // With an openid no account holds, the bind succeeds. The user is flagged both locally and
        // on the server, the name is stored, and a thirdPartyAccounts row is added.
        profile.put("openid", "wx-1001");
        profile.put("screen_name", "小橙子的微信");
        js(web).androidBindWechat();
        AppDriver.waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", Preferences.getUserInfo().getIsBindWx());
        assertEquals("1", server.user("1001").get("isBindWx").getAsString());
        assertEquals("小橙子的微信", server.user("1001").get("wxname").getAsString());
        assertEquals("1001", StandInServer.find(server.table("thirdPartyAccounts"), "openId", "wx-1001")
                .get("userId").getAsString());
        // A successful bind also posts the coin change event.
        assertTrue(events.contains("TYPE_BEAN_NUM_CHANGE"));
    }

    /**
     * Returns the last row of the pageShares table, or null while it is empty, so waits can poll
     * it before the first share is stored.
     */
    private JsonObject lastPageShare() {
        JsonArray shares = server.table("pageShares");
        return shares.size() == 0 ? null : shares.get(shares.size() - 1).getAsJsonObject();
    }

    @Test
    public void pageSharesGoToThePlatformAskedAndAreReportedWithTheirSource() {
        AppDriver.login(server, "1001");
        CommonWebviewActivity web = openInvitation(Preferences.getUserInfo());
        // The page's share: title, message, link, image, then the platform ("1" WeChat).
        js(web).androidShare("邀请好友", "一起来玩", server.base + "h5/invitation.html", "", "1");
        // The share is reported to the server, and waiting on the table means the report has
        // arrived.
        AppDriver.waitUntil(() -> lastPageShare() != null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A share made directly from the page is stored with source 0.
        assertEquals("0", lastPageShare().get("source").getAsString());
        assertEquals("1001", lastPageShare().get("userId").getAsString());

        View icon = web.findViewById(R.id.img_share);
        // The share icon stays hidden until the page describes a share.
        assertEquals(View.GONE, icon.getVisibility());
        // The sharesource field becomes the source stored for a share made from the icon.
        js(web).androidGetShareInfoJs("{\"title\":\"邀请好友\",\"desc\":\"一起来玩\",\"imgUrl\":\"\","
                + "\"pathUrl\":\"" + server.base + "h5/invitation.html\",\"sharesource\":\"invitation\"}");
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The reset makes sure the success toast checked below comes from this share, not the
        // earlier one.
        ShadowToast.reset();
        icon.performClick();
        // Picks the QQ entry in the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_qq).performClick();
        AppDriver.waitUntil(() -> "invitation".equals(lastPageShare().get("source").getAsString()));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty description hides the icon again.
        js(web).androidGetShareInfoJs("");
        assertEquals(View.GONE, icon.getVisibility());
    }

    /**
     * Lists DCIM/Camera in the shadow's external storage. It returns an empty array while the
     * folder does not exist, so the count starts at 0.
     */
    private static File[] album() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void invitationPictureIsDrawnByTheServerAndSavedToTheAlbumOnceStorageIsAllowed() {
        CommonWebviewActivity web = openInvitation(AppDriver.login(server, "1001"));
        js(web).androidInviteQrCode();
        // androidInviteQrCode first asks for storage permission with request code 222 and saves
        // nothing until the result arrives.
        assertEquals(222, shadowOf(web).getLastRequestedPermission().requestCode);
        assertEquals(0, album().length);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The grant is made in the shadow application as well as passed as GRANTED to the
        // callback, so both the callback's results and any later permission check agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        web.onRequestPermissionsResult(222, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AppDriver.waitUntil(() -> "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, album().length);
        // inJustDecodeBounds reads only the size. Here that is the 120-pixel width of the picture
        // the server drew.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(album()[0].getPath(), size);
        assertEquals(120, size.outWidth);

        // The server draws a picture only for a logged-in user.
        Preferences.clearUserInfo();
        // Permission is already granted at this point, and the logged-out request ends in the
        // failure toast with no new file in the album.
        js(web).androidInviteQrCode();
        AppDriver.waitUntil(() -> "图片保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, album().length);
    }

    @Test
    public void loginTellsThePageTheTokenAndTheRewardAdFindsNoAd() throws Exception {
        CommonWebviewActivity web = open("h5/invitation.html", "邀请好友");
        // Simulates the page finishing while logged out, so the token sent to the page is empty.
        shadow(web).getWebViewClient().onPageFinished(page(web), server.base + "h5/invitation.html");
        assertEquals("", prize(web).getString("token"));

        // With no ad found, the call ends by asking the page for shareInfo again.
        js(web).lookAd();
        AppDriver.advance(100);
        assertEquals("javascript:shareInfo()", shadow(web).getLastEvaluatedJavascript());

        UserInfo user = AppDriver.login(server, "1003");
        // A login success event on the bus makes the page resend prize_fn with the new user's
        // token.
        BaseEvent login = EventFactory.createEvent();
        login.type = "TYPE_LOGIN_SUCCESS";
        EventBusUtils.post(login);
        AppDriver.advance(10);
        assertEquals(user.getToken(), prize(web).getString("token"));
    }
}
