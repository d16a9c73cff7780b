/*
 * Binds a ControllerCover's fields to views in its inflated layout and routes clicks on the back
 * icon, play-state icon and screen-switch icon through debouncing listeners to the cover's single
 * onViewClick. Ten fields are filled: two containers as plain views, the rest cast to ImageView,
 * TextView or SeekBar. Only the three clickable views are kept in fields of their own, so unbind()
 * can detach their listeners; unbind() then nulls every bound field and may run only once, with
 * the nulled target marking that it has run.
 */
package com.elnevan.lite.video.playvideo.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class ControllerCover_ViewBinding implements Unbinder {

    private ControllerCover target;

    private View backIconView;

    private View stateIconView;

    private View switchScreenView;

    @UiThread
    public ControllerCover_ViewBinding(final ControllerCover target, View source) {
        this.target = target;

        // Each required lookup throws, naming the field, when the id is missing from the layout,
        // so a layout change that drops a view fails here rather than later.
        target.mTopContainer = Utils.findRequiredView(source, R.id.cover_player_controller_top_container, "field 'mTopContainer'");
        target.mBottomContainer = Utils.findRequiredView(source, R.id.cover_player_controller_bottom_container, "field 'mBottomContainer'");

        // One local is reused for the three clickable views, each copied into its own field before
        // view is reassigned.
        View view;
        view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_back_icon, "field 'mBackIcon' and method 'onViewClick'");
        target.mBackIcon = Utils.castView(view, R.id.cover_player_controller_image_view_back_icon, "field 'mBackIcon'", ImageView.class);
        backIconView = view;
        // The debouncing listener suppresses rapid repeat clicks before they reach onViewClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Looks up and casts in one step; used where no listener needs the raw view kept.
        target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_video_title, "field 'mTopTitle'", TextView.class);

        view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_play_state, "field 'mStateIcon' and method 'onViewClick'");
        target.mStateIcon = Utils.castView(view, R.id.cover_player_controller_image_view_play_state, "field 'mStateIcon'", ImageView.class);
        stateIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mCurrTime = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_curr_time, "field 'mCurrTime'", TextView.class);
        target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_total_time, "field 'mTotalTime'", TextView.class);

        view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_switch_screen, "field 'mSwitchScreen' and method 'onViewClick'");
        target.mSwitchScreen = Utils.castView(view, R.id.cover_player_controller_image_view_switch_screen, "field 'mSwitchScreen'", ImageView.class);
        switchScreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        // Neither seek bar gets a listener in this class.
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mBottomSeekBar = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_seek_bar_bottom, "field 'mBottomSeekBar'", SeekBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ControllerCover target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a repeated unbind hits the guard above.
        this.target = null;

        target.mTopContainer = null;
        target.mBottomContainer = null;
        target.mBackIcon = null;
        target.mTopTitle = null;
        target.mStateIcon = null;
        target.mCurrTime = null;
        target.mTotalTime = null;
        target.mSwitchScreen = null;
        target.mSeekBar = null;
        target.mBottomSeekBar = null;

        // Listeners are removed before the references go, so these views stop holding the cover
        // through the anonymous listeners.
        backIconView.setOnClickListener(null);
        backIconView = null;
        stateIconView.setOnClickListener(null);
        stateIconView = null;
        switchScreenView.setOnClickListener(null);
        switchScreenView = null;
    }
}
