/*
 * Looks up ten views of a ControllerCover inside a source view by resource id and stores them in
 * the cover's fields. It also attaches debounced click listeners to the back, play-state and
 * switch-screen icons, and all three forward to the cover's onViewClick. The constructor does all
 * the wiring at once, and unbind() reverses it by nulling each cover field and removing the three
 * listeners. unbind() may run only once per instance, because it clears the stored target and
 * throws on a second call.
 */
package com.elnevan.lite.video.cover;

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
  /**
   * Holds the cover until unbind() runs and is null afterwards, which is how a repeated unbind()
   * is detected.
   */
  private ControllerCover target;

  /**
   * The three clickable views are kept here so unbind() can detach their listeners after the target's
   * fields are nulled.
   */
  private View backIconView;

  private View stateIconView;

  private View switchScreenView;

  @UiThread
  public ControllerCover_ViewBinding(final ControllerCover target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so every id used here must exist in
    // the inflated layout; the description string names the field in that error.
    target.mTopContainer = Utils.findRequiredView(source, R.id.cover_player_controller_top_container, "field 'mTopContainer'");
    target.mBottomContainer = Utils.findRequiredView(source, R.id.cover_player_controller_bottom_container, "field 'mBottomContainer'");
    // Each clickable view is first fetched as a plain View, so the same reference can be cast into
    // the typed field and also kept for removing its listener later.
    view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_back_icon, "field 'mBackIcon' and method 'onViewClick'");
    // castView throws if the view found under this id is not an ImageView, so a layout with the
    // wrong widget type fails here rather than at first use.
    target.mBackIcon = Utils.castView(view, R.id.cover_player_controller_image_view_back_icon, "field 'mBackIcon'", ImageView.class);
    backIconView = view;
    // Each listener holds the target captured at construction, so it keeps calling that cover
    // until unbind() detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_video_title, "field 'mTopTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_play_state, "field 'mStateIcon' and method 'onViewClick'");
    target.mStateIcon = Utils.castView(view, R.id.cover_player_controller_image_view_play_state, "field 'mStateIcon'", ImageView.class);
    stateIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.mCurrTime = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_curr_time, "field 'mCurrTime'", TextView.class);
    target.mTotalTime = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_text_view_total_time, "field 'mTotalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cover_player_controller_image_view_switch_screen, "field 'mSwitchScreen' and method 'onViewClick'");
    target.mSwitchScreen = Utils.castView(view, R.id.cover_player_controller_image_view_switch_screen, "field 'mSwitchScreen'", ImageView.class);
    switchScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_seek_bar, "field 'mSeekBar'", SeekBar.class);
    target.mBottomSeekBar = Utils.findRequiredViewAsType(source, R.id.cover_player_controller_seek_bar_bottom, "field 'mBottomSeekBar'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControllerCover target = this.target;
    // A repeated call throws instead of silently returning, because the target and the stored
    // views are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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

    // Removing the listeners drops the anonymous classes' hold on the captured target, so the
    // cover is no longer reachable through these views.
    backIconView.setOnClickListener(null);
    backIconView = null;
    stateIconView.setOnClickListener(null);
    stateIconView = null;
    switchScreenView.setOnClickListener(null);
    switchScreenView = null;
  }
}
