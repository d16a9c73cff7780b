package com.elnevan.lite.ui.personal.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.DetailDriver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in server and opens users' pages as PageJumpIn.jumpToPersonalCenter does. */
public abstract class PersonalCenterTestBase {
    protected StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    /** Closes the screens the test opened (the players and the event bus outlive a test). */
    @After
    public void stopServer() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        AppDriver.stopServer(server);
    }

    /** Opens the screen for this intent, as the app starts it, and closes it after the test. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The page of this user, opened as a tap on an avatar opens it (USER_INFO from the row). */
    protected PersonalCenterActivity open(String userId) {
        JsonObject row = server.user(userId);
        UserInfo user = new UserInfo();
        user.setId(userId);
        user.setNickname(row.get("nickname").getAsString());
        user.setAvatar(row.get("avatar").getAsString());
        PersonalCenterActivity activity = start(PersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class).putExtra("USER_INFO", user));
        AppDriver.waitUntil(() -> ((TextView) activity.findViewById(com.elnevan.lite.R.id.tv_title)).getText()
                .toString().equals(row.get("nickname").getAsString()) && !AppDriver.texts(activity).isEmpty());
        return activity;
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T tab(PersonalCenterActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    /** The list of a tab, its rows laid out. */
    protected static RecyclerView list(Fragment tab) {
        return find(tab.getView(), RecyclerView.class);
    }

    /** The row at this position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        return DetailDriver.row(list, position);
    }

    /** The ids of the user's rows of this table on the server, newest first by the time field. */
    protected List<String> newest(String table, String userId, String time) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : server.table(table)) {
            if (userId.equals(row.getAsJsonObject().get("userId").getAsString())) {
                rows.add(row.getAsJsonObject());
            }
        }
        rows.sort((a, b) -> Long.compare(b.get(time).getAsLong(), a.get(time).getAsLong()));
        List<String> ids = new ArrayList<>();
        for (JsonObject row : rows) {
            ids.add(row.get("id").getAsString());
        }
        return ids;
    }

    /** The row of this post in the user's posts tab, once the tab shows its first page. */
    protected View postRow(RecyclerView posts, String userId, String postId) {
        List<String> ids = newest("posts", userId, "createtimestamp");
        AppDriver.waitUntil(() -> posts.getAdapter().getItemCount() == Math.min(20, ids.size()));
        return row(posts, ids.indexOf(postId));
    }

    /** The first view of this type under root, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view with this text under root. */
    protected static View withText(View root, String text) {
        if (root.isShown() && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    protected static void click(View view) {
        view.performClick();
        AppDriver.advance(100);
    }

    /** The screen the activity opened next. */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
