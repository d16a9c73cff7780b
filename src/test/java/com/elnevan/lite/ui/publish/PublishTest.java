/*
 * Exercises the post editor and its background publishing against a StandInServer started per
 * test, while the test registers itself on EventBus to record the type of each BaseEvent. The
 * editor tests open PublishActivity from home, type one character at a time, answer the system
 * picker with copied media files, and check the grid, the dialogs, the topic and the text limits.
 * The publishing tests tap publish, which stores the post under the publish_feed_list_cache
 * preference and starts PublishService. runStartedServices then runs each started intent by hand,
 * and the tests wait for TYPE_PUBLISH_SUCCESS before checking the server's posts table, the
 * uploaded objects and the emptied cache. The failure paths stop the server or invalidate the
 * token, then resume or give up through PublishFailActivity.
 */
package com.elnevan.lite.ui.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.PublishFeedBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.service.PublishService;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.chains.publish.PublishChainsActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.search.topic.TopicSearchActivity;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/** Writing a post (PublishActivity) and publishing it in the background (PublishService). */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    /**
     * The three permissions that the editor asks for before picking media; the denial test passes
     * them in this order and denies only the first.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The type of every BaseEvent posted while this test is registered, appended by onEvent; the
     * publishing tests poll it for TYPE_PUBLISH_SUCCESS.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;
    /**
     * Kept across runStartedServices calls so that a later start reaches the same running service;
     * it is replaced only once that service has stopped itself.
     */
    private ServiceController<PublishService> service;
    /**
     * Incremented before each start command, so every command gets a new start id.
     */
    private int startId;

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Undone in tearDown, because the default EventBus instance outlives this test object.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AppDriver.stopServer(server);
    }

    // ---- the way the app goes ----

    private PublishActivity openFromHome() {
        return open(AppDriver.launchHome());
    }

    private static PublishActivity open(HomeNewActivity home) {
        // The home publish button starts the editor, and follow creates it from that intent.
        home.findViewById(R.id.iv_publish).performClick();
        return AppDriver.follow(home);
    }

    /** Types as the keyboard does: one character after another at the cursor. */
    private static void type(EditText edit, String text) {
        for (char c : text.toCharArray()) {
            // Inserting at the selection start one character at a time makes the editor's checks
            // see each character on its own, which is how the limits below take back single
            // characters.
            edit.getText().insert(edit.getSelectionStart(), String.valueOf(c));
        }
    }

    private static View cell(PublishActivity publish, int position, int id) {
        RecyclerView grid = publish.findViewById(R.id.recyclerView);
        // The 10 ms advance lets pending adapter changes be laid out first; a position that is not
        // laid out gives a null holder.
        AppDriver.advance(10);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int cells(PublishActivity publish) {
        return ((RecyclerView) publish.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Answers the system picker the editor opened with these seed media files. */
    private void pick(PublishActivity publish, String expectedType, String... names) throws Exception {
        // The editor must have started a picker for a result with code 188, using
        // ACTION_GET_CONTENT and the expected MIME type.
        ShadowActivity.IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(188, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(expectedType, request.intent.getType());
        File dir = new File(app.getFilesDir(), "DCIM");
        dir.mkdirs();
        ClipData clip = null;
        for (int i = 0; i < names.length; i++) {
            // Each copy is prefixed with its index, so a name picked twice gives separate files,
            // for example 0_pic1.png and 5_pic1.png.
            File file = new File(dir, i + "_" + names[i]);
            Files.copy(new File("stubs/server/media/" + names[i]).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The first file creates the ClipData and later files are added as items; with no
            // names, clip stays null.
            if (clip == null) {
                clip = ClipData.newRawUri("", Uri.fromFile(file));
            } else {
                clip.addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers the result to the editor as the platform would for that request.
        shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Runs the services the app started as Android does: one PublishService until it stops itself. */
    private void runStartedServices() {
        Intent intent;
        // Drains every queued start, and each one must target PublishService.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(PublishService.class.getName(), intent.getComponent().getClassName());
            // A new controller is built and created only when there is none yet or the previous
            // one has stopped itself, just as Android creates a service again after stopSelf;
            // otherwise the running instance gets the command.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                service = Robolectric.buildService(PublishService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** The next activity that the app started with this class or action, waiting for it. */
    private Intent waitForStarted(String classOrAction) {
        // A one-element array lets the lambda hand back the match.
        Intent[] found = new Intent[1];
        AppDriver.waitUntil(() -> {
            // Takes started activities off the queue in order until one matches the action or the
            // component class; the ones skipped are gone from the queue.
            for (Intent intent; found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (classOrAction.equals(intent.getAction())
                        || intent.getComponent() != null && intent.getComponent().getClassName().equals(classOrAction)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static PublishFeedBean cache() {
        // The pending posts the editor saved: null before anything is stored or after giving up,
        // and an empty list once all of them are published.
        return Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class);
    }

    private JsonObject lastPost() {
        // The newest post is the last row of the posts table.
        JsonArray posts = server.table("posts");
        return posts.get(posts.size() - 1).getAsJsonObject();
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    // ---- writing a post ----

    @Test
    public void fromHomeTheSuggestedTopicIsTakenAndPublishingNeedsLoginAndNetwork() {
        PublishActivity publish = openFromHome();
        // No topic passed: the server's suggestion (the most followed one) is shown and selected.
        AppDriver.waitUntil(() -> publish.findViewById(R.id.rlGuide).getVisibility() == View.VISIBLE);
        // The guide shows the suggested topic's prompt, and that topic fills tvTopic.
        assertEquals("拍一段搞笑视频", ((TextView) publish.findViewById(R.id.tvGuide)).getText().toString());
        assertEquals("#搞笑视频#", ((TextView) publish.findViewById(R.id.tvTopic)).getText().toString());
        // 3600 ms outlasts the guide, which is then gone.
        AppDriver.advance(3600);
        assertEquals(View.GONE, publish.findViewById(R.id.rlGuide).getVisibility());

        type(publish.findViewById(R.id.et_content), "hello");
        publish.findViewById(R.id.tv_publish).performClick();
        // Without a login, publishing opens the login screen.
        waitForStarted(LoginSignUpActivity.class.getName());

        AppDriver.login(server, "1001");
        // Logged in but with no active network, the toast appears and nothing is cached or
        // started, so the network check comes before the post is stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        publish.findViewById(R.id.tv_publish).performClick();
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        assertNull(cache());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void textIsKeptWithinItsLimits() {
        PublishActivity publish = openFromHome();
        EditText edit = publish.findViewById(R.id.et_content);
        TextView counter = publish.findViewById(R.id.tv_num);
        type(edit, "abc");
        // The counter shows how many of the 300 characters are left: 300 - 3 = 297.
        assertEquals("297", counter.getText().toString());

        // A second line break in a row at the end is taken back.
        type(edit, "\n\n");
        assertEquals("abc\n", edit.getText().toString());
        // At most 19 line breaks.
        for (int i = 0; i < 20; i++) {
            type(edit, "x\n");
        }
        // Twenty rounds of "x" and a break would make 20 breaks, but only 19 stay; counted as the
        // split pieces minus one, with -1 keeping trailing empty pieces.
        assertEquals(19, edit.getText().toString().split("\n", -1).length - 1);

        // At most 300 characters: the 301st is taken back, with a message.
        edit.setText("");
        // 301 copies of one CJK character, each a single Java char, so length counts them one to
        // one.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 301; i++) {
            text.append('字');
        }
        type(edit, text.toString());
        assertEquals(300, edit.getText().length());
        // None left once 300 are in.
        assertEquals("0", counter.getText().toString());
        assertEquals("只能输入300个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picturesAndAVideoArePickedPreviewedAndRemoved() throws Exception {
        PublishActivity publish = openFromHome();
        // Denied permissions: a dialog leads to the app's settings.
        cell(publish, 0, R.id.img).performClick();
        // The first tap on the add cell asks for permissions with code 105, which Robolectric
        // records as an activity started for a result.
        assertEquals(105, shadowOf(publish).getNextStartedActivityForResult().requestCode);
        // With the first permission denied and the others 0 (granted), a dialog opens and no
        // picker with code 188 is started.
        publish.onRequestPermissionsResult(105, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowActivity.IntentForResult next = shadowOf(publish).getNextStartedActivityForResult();
        assertTrue(next == null || next.requestCode != 188);
        // Its positive button opens the app's details screen in Settings.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        // Once the permissions are granted in the shadow application, the next tap opens the
        // picker without asking.
        shadowOf(app).grantPermissions(PERMISSIONS);
        cell(publish, 0, R.id.img).performClick();
        // Ten picked: nine are kept and the add cell goes.
        pick(publish, "*/*", "pic1.png", "gif1.gif", "pic2.png", "pic3.png", "pic4.png", "pic1.png", "pic2.png",
                "pic3.png", "pic4.png", "pic1.png");
        // cells counts adapter items, so 9 here means pictures only.
        assertEquals(9, cells(publish));
        // Cell 1 holds gif1.gif; tapping a picture cell opens a new preview dialog, different from
        // the denial dialog.
        cell(publish, 1, R.id.img).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing() && preview != denied);
        preview.dismiss();

        // Deleting the first picture leaves eight, so the add cell comes back and the count stays
        // at nine.
        cell(publish, 0, R.id.img_delete).performClick();
        assertEquals(9, cells(publish)); // eight pictures and the add cell
        cell(publish, 0, R.id.img).performClick(); // the GIF, now first
        assertTrue(ShadowDialog.getLatestDialog() != preview);
        ShadowDialog.getLatestDialog().dismiss();

        // A video drops the pictures, after asking.
        publish.findViewById(R.id.ivCommentVideo).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("选择视频将会丢弃图片内容", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_ok).performClick();
        pick(publish, "video/*", "video1.mp4");
        // A single cell: the video alone, with the pictures dropped and no add cell.
        assertEquals(1, cells(publish));
        cell(publish, 0, R.id.img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        cell(publish, 0, R.id.img_delete).performClick();
        assertEquals(1, cells(publish)); // the add cell alone
    }

    @Test
    public void picturesChosenOverAVideoDropItSoATextPostStaysText() throws Exception {
        AppDriver.login(server, "1001");
        PublishActivity publish = openFromHome();
        shadowOf(app).grantPermissions(PERMISSIONS);
        publish.findViewById(R.id.ivCommentVideo).performClick();
        pick(publish, "video/*", "video1.mp4");
        // Picking pictures while a video is present asks first; confirming drops the video.
        publish.findViewById(R.id.ivCommentPicture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        pick(publish, "image/*", "pic1.png");
        // Deleting the only picture leaves no media, so the cached post is text only and has no
        // video path.
        cell(publish, 0, R.id.img_delete).performClick();
        type(publish.findViewById(R.id.et_content), "hello");
        publish.findViewById(R.id.tv_publish).performClick();
        assertNull(cache().getList().get(0).getVideoPath());
    }

    @Test
    public void leavingWithUnsavedTextAsksFirst() {
        HomeNewActivity home = AppDriver.launchHome();
        PublishActivity publish = open(home);
        type(publish.findViewById(R.id.et_content), "draft");
        // Back goes through onKeyDown and, with text typed, asks instead of finishing.
        publish.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancel keeps the editor open; 300 ms lets any dismissal run.
        ask.findViewById(R.id.tv_cancel).performClick();
        AppDriver.advance(300);
        assertFalse(publish.isFinishing());

        // The back arrow asks the same question in a new dialog, and its ok finishes the editor.
        publish.findViewById(R.id.iv_back).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != ask && again.isShowing());
        again.findViewById(R.id.tv_ok).performClick();
        AppDriver.advance(300);
        assertTrue(publish.isFinishing());

        // Nothing written: it closes without asking, here before the suggested topic has come.
        home.findViewById(R.id.iv_publish).performClick();
        ActivityController<PublishActivity> empty;
        // Holding the db monitor keeps the server's answers waiting, so the suggested topic cannot
        // arrive while this editor is created and closed from the intent that home started.
        synchronized (server.db) {
            empty = Robolectric.buildActivity(PublishActivity.class, waitForStarted(PublishActivity.class.getName())).setup();
            empty.get().findViewById(R.id.iv_back).performClick();
            // No new dialog: the latest one is still the one from before.
            assertTrue(ShadowDialog.getLatestDialog() == again);
            AppDriver.advance(300);
            assertTrue(empty.get().isFinishing());
            // The editor is taken through to destroy before the lock is released, and
            // waitForAnswers then lets the held requests finish.
            empty.pause().stop().destroy();
        }
        AppDriver.waitForAnswers();
    }

    // ---- a chain topic ----

    @Test
    public void aPickedTopicIsSetAndAChainTopicSwitchesToChainPublishing() {
        PublishActivity publish = openFromHome();
        AppDriver.waitUntil(() -> publish.findViewById(R.id.rlGuide).getVisibility() == View.VISIBLE);
        publish.findViewById(R.id.tv_add_topic).performClick();
        waitForStarted(TopicSearchActivity.class.getName());
        // The picker hands the tapped topic over as it does on a row tap.
        select(server.topic("305"));
        assertEquals("#美食#", ((TextView) publish.findViewById(R.id.tvTopic)).getText().toString());
        assertFalse(publish.isFinishing());
        publish.findViewById(R.id.imgTopicDelete).performClick();
        assertEquals(View.VISIBLE, publish.findViewById(R.id.tv_add_topic).getVisibility());
        assertEquals(View.GONE, publish.findViewById(R.id.rlTopic).getVisibility());

        // Topic 306 is a chain topic: selecting it starts PublishChainsActivity and finishes this
        // editor.
        select(server.topic("306"));
        waitForStarted(PublishChainsActivity.class.getName());
        assertTrue(publish.isFinishing());
    }

    private void select(JsonObject topic) {
        // Builds the TYPE_SELECT_TOPIC event from the server's view of the topic, converted with
        // Gson into the TopicInfo that the app reads; the 10 ms advance lets the editor handle it.
        BaseEvent event = new BaseEvent();
        event.type = "TYPE_SELECT_TOPIC";
        event.data = new Gson().fromJson(server.topicView(topic, null), TopicBean.TopicInfo.class);
        EventBusUtils.post(event);
        AppDriver.advance(10);
    }

    // ---- publishing in the background ----

    @Test
    public void anAnonymousTextPostFromATopicPageIsPublishedIntoTheTopic() {
        AppDriver.login(server, "1001");
        // The topic page gets topic 302 through its TOPIC_INFO extra, and the editor opened from
        // it starts with that topic, so the guide stays hidden.
        TopicBean.TopicInfo topic = new Gson().fromJson(server.topicView(server.topic("302"), null), TopicBean.TopicInfo.class);
        Activity page = Robolectric.buildActivity(TopicDetailActivity.class,
                new Intent(app, TopicDetailActivity.class).putExtra("TOPIC_INFO", topic)).setup().get();
        page.findViewById(R.id.rll_publish).performClick();
        PublishActivity publish = AppDriver.follow(page);
        assertEquals("#萌宠日常#", ((TextView) publish.findViewById(R.id.tvTopic)).getText().toString());
        AppDriver.advance(100);
        assertEquals(View.GONE, publish.findViewById(R.id.rlGuide).getVisibility());

        type(publish.findViewById(R.id.et_content), "我家猫会开门");
        ((Switch) publish.findViewById(R.id.anonymous_switch)).setChecked(true);
        publish.findViewById(R.id.tv_publish).performClick();
        // Publishing shows the in-progress toast and finishes the editor at once, leaving the work
        // to PublishService.
        assertEquals("正在发帖中", ShadowToast.getTextOfLatestToast());
        assertTrue(publish.isFinishing());

        // The service is run by hand; the post lands with the typed content, author 1001, topic
        // 302, category 0 for text and isAnonymous 1.
        runStartedServices();
        AppDriver.waitUntil(() -> events.contains("TYPE_PUBLISH_SUCCESS"));
        JsonObject post = lastPost();
        assertEquals("我家猫会开门", post.get("content").getAsString());
        assertEquals("1001", post.get("userId").getAsString());
        assertEquals("302", post.get("topicId").getAsString());
        assertEquals(0, post.get("category").getAsInt());
        assertEquals(1, post.get("isAnonymous").getAsInt());
        // The cache is emptied rather than removed, and the service has stopped itself.
        assertTrue(cache().getList().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** In native graphics, as the start command runs, the picked pictures are decoded for real. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picturesAreUploadedThroughOssAndThePostAppearsOnTheServer() throws Exception {
        AppDriver.login(server, "1001");
        PublishActivity publish = openFromHome();
        shadowOf(app).grantPermissions(PERMISSIONS);
        publish.findViewById(R.id.ivCommentPicture).performClick();
        pick(publish, "image/*", "pic1.png", "gif1.gif");
        // Two pictures plus the add cell make three.
        assertEquals(3, cells(publish));
        publish.findViewById(R.id.tv_publish).performClick();
        // The paths stored with the post at publish time, which are the files that get uploaded.
        List<String> paths = cache().getList().get(0).getImgPaths();

        runStartedServices();
        AppDriver.waitUntil(() -> events.contains("TYPE_PUBLISH_SUCCESS"));
        JsonObject post = lastPost();
        // Category 2 for pictures; the tests here use 1 for a video and 0 for text.
        assertEquals(2, post.get("category").getAsInt());
        assertEquals("1001", post.get("userId").getAsString());
        JsonArray images = post.getAsJsonArray("imglist");
        assertEquals(2, images.size());
        // Each image URL is the aliyun_url base plus a key under pic/; that key, the URL minus the
        // base, indexes server.objects, whose bytes must equal the local file's.
        String base = app.getString(R.string.aliyun_url);
        for (int i = 0; i < 2; i++) {
            String url = images.get(i).getAsJsonObject().get("url").getAsString();
            assertTrue(url, url.startsWith(base + "pic/"));
            assertArrayEquals(bytes(paths.get(i)), server.objects.get(url.substring(base.length())));
        }
        // The GIF goes as it is; the picture as its compressed copy.
        assertTrue(paths.get(1).endsWith("gif1.gif"));
        assertTrue(paths.get(0).endsWith(".jpg"));
        assertEquals(160, images.get(1).getAsJsonObject().get("width").getAsInt());
        assertTrue(cache().getList().isEmpty());
    }

    @Test
    public void aVideoIsUploadedThroughOssAndThePostAppearsOnTheServer() throws Exception {
        AppDriver.login(server, "1001");
        PublishActivity publish = openFromHome();
        // The server's suggested topic (303) is the post's.
        AppDriver.waitUntil(() -> publish.findViewById(R.id.rlGuide).getVisibility() == View.VISIBLE);
        shadowOf(app).grantPermissions(PERMISSIONS);
        publish.findViewById(R.id.ivCommentVideo).performClick();
        pick(publish, "video/*", "video1.mp4");
        type(publish.findViewById(R.id.et_content), "看这个");
        publish.findViewById(R.id.tv_publish).performClick();
        // The video path stored with the post, compared later with the bytes of the uploaded
        // object.
        String path = cache().getList().get(0).getVideoPath();

        runStartedServices();
        AppDriver.waitUntil(() -> events.contains("TYPE_PUBLISH_SUCCESS"));
        JsonObject post = lastPost();
        assertEquals(1, post.get("category").getAsInt());
        assertEquals("看这个", post.get("content").getAsString());
        assertEquals("303", post.get("topicId").getAsString());
        String url = post.getAsJsonArray("videos").get(0).getAsJsonObject().get("videourl").getAsString();
        String base = app.getString(R.string.aliyun_url);
        // The URL sits under video/ and ends in .mp4; its key after the base finds the stored
        // bytes.
        assertTrue(url, url.startsWith(base + "video/") && url.endsWith(".mp4"));
        assertArrayEquals(bytes(path), server.objects.get(url.substring(base.length())));
    }

    @Test
    public void aFailedUploadKeepsThePostAndItCanBeSentAgain() throws Exception {
        // The token is kept so it can be put back on the restarted server, keeping the same login
        // valid.
        String token = AppDriver.login(server, "1001").getToken();
        PublishActivity publish = openFromHome();
        shadowOf(app).grantPermissions(PERMISSIONS);
        publish.findViewById(R.id.ivCommentVideo).performClick();
        pick(publish, "video/*", "video2.mp4");
        publish.findViewById(R.id.tv_publish).performClick();
        // The post count before the failed attempt, so a later success shows up as exactly one
        // more.
        int posts = server.table("posts").size();

        // The server cannot be reached while uploading.
        server.stop();
        runStartedServices();
        // The failed upload opens PublishFailActivity, the post stays in the cache and the
        // publishing flag is cleared.
        Intent failed = waitForStarted(PublishFailActivity.class.getName());
        assertEquals(1, cache().getList().size());
        assertFalse(PublishService.publishing);

        server = AppDriver.startServer();
        // A fresh server starts from its seed; restoring the token on user 1001 lets the app's
        // existing session be accepted.
        server.user("1001").addProperty("token", token);
        Activity page = Robolectric.buildActivity(PublishFailActivity.class, failed).setup().get();
        // Retry finishes the page and starts the service again; the cached post is published as a
        // video (category 1) and the cache is emptied.
        page.findViewById(R.id.tv_retry).performClick();
        assertTrue(page.isFinishing());
        runStartedServices();
        AppDriver.waitUntil(() -> events.contains("TYPE_PUBLISH_SUCCESS"));
        assertEquals(posts + 1, server.table("posts").size());
        assertEquals(1, lastPost().get("category").getAsInt());
        assertTrue(cache().getList().isEmpty());
    }

    @Test
    public void aRefusedPublishKeepsThePostUntilGivenUp() {
        AppDriver.login(server, "1001");
        PublishActivity publish = openFromHome();
        type(publish.findViewById(R.id.et_content), "refused");
        publish.findViewById(R.id.tv_publish).performClick();
        // Logged in elsewhere since: the app's token is no longer valid, and the server refuses.
        server.login("1001");
        int posts = server.table("posts").size();
        runStartedServices();
        // The refusal also ends at PublishFailActivity, with no new post on the server and the
        // content still cached.
        Intent failed = waitForStarted(PublishFailActivity.class.getName());
        assertEquals(posts, server.table("posts").size());
        assertEquals("refused", cache().getList().get(0).getContent());

        Activity page = Robolectric.buildActivity(PublishFailActivity.class, failed).setup().get();
        // Giving up removes the cache entirely (null, not empty) and starts no service.
        page.findViewById(R.id.tv_give_up).performClick();
        assertNull(cache());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aSecondPostWaitsForTheFirst() {
        AppDriver.login(server, "1001");
        HomeNewActivity home = AppDriver.launchHome();
        int posts = server.table("posts").size();
        // The server holds its answers while both posts are written.
        synchronized (server.db) {
            // Both posts are published while the server is held, so the first is still in progress
            // when the second is started, and publishing stays true after each one.
            for (String text : new String[]{"first", "second"}) {
                PublishActivity publish = open(home);
                type(publish.findViewById(R.id.et_content), text);
                publish.findViewById(R.id.tv_publish).performClick();
                // The second start reaches the same service, which has not stopped itself yet.
                runStartedServices();
                assertTrue(PublishService.publishing);
            }
        }
        // Once released, both posts land in order, first then second, and the flag returns to
        // false.
        AppDriver.waitUntil(() -> server.table("posts").size() == posts + 2 && !PublishService.publishing);
        assertEquals("first", server.table("posts").get(posts).getAsJsonObject().get("content").getAsString());
        assertEquals("second", lastPost().get("content").getAsString());
        assertTrue(cache().getList().isEmpty());
        // The service stops itself once both posts are published.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
