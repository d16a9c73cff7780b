package com.elnevan.lite.ui.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.service.CommentPublishService;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.detail.slide.fragment.DetailBaseFragment;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The detail and comment tests' steps, taken as a user takes them. */
public class DetailDriver {
    /**
     * Android parcels an intent as it starts a service; Robolectric keeps the caller's objects,
     * which the screens clear right after starting it. This parcels it as the platform does.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ParcelingContextImpl extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return super.startService(copy);
        }
    }

    /** Home, then the post as a feed row opens it (the row's FeedListBean and form id). */
    public static DetailSlideActivity openFromHome(StandInServer server, String feedId, String viewerId) {
        return open(AppDriver.launchHome(), server, feedId, viewerId);
    }

    /** The post as a feed row of this screen opens it. */
    public static DetailSlideActivity open(Activity home, StandInServer server, String feedId, String viewerId) {
        FeedListBean feed = new Gson().fromJson(server.feedView(server.post(feedId),
                viewerId == null ? null : server.user(viewerId)), FeedListBean.class);
        PageJumpIn.jumpToFeedDetail(home, feed, "TYPE_FEED_ITEM");
        DetailSlideActivity detail = AppDriver.follow(home);
        AppDriver.waitUntil(() -> page(detail) != null);
        return detail;
    }

    public static DetailBaseFragment page(DetailSlideActivity detail) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DetailBaseFragment) {
                return (DetailBaseFragment) fragment;
            }
        }
        return null;
    }

    /** The row of the list at this adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        AppDriver.waitUntil(() -> {
            // Again each time: a scroll asked for before the rows came does nothing.
            list.scrollToPosition(position);
            AppDriver.advance(20);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown text view whose text starts so, in the view. */
    public static TextView text(View root, String start) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(start)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The composer shown last. */
    public static Dialog composer() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text into the open composer and taps send. */
    public static void send(String text) {
        Dialog dialog = composer();
        ((EditText) dialog.findViewById(R.id.et_comment_input)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
    }

    /** Answers the system picker the screen opened with these files of stubs/server/media. */
    public static void pick(Activity activity, String... files) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent();
        for (String file : files) {
            Uri uri = Uri.fromFile(new File("stubs/server/media", file).getAbsoluteFile());
            if (data.getClipData() == null) {
                data.setClipData(ClipData.newRawUri(file, uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Runs the publish service the screen started, as the system would. */
    public static void runPublishService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CommentPublishService.class, intent).create().startCommand(0, 1);
    }
}
