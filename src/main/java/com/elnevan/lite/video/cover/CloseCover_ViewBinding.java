/*
 * Binding for CloseCover. The constructor finds the close icon in the given view, stores it on the
 * cover and sends its taps through a debouncing listener to onViewClick. unbind reverses all of
 * this, and it can run only once.
 */
package com.elnevan.lite.video.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class CloseCover_ViewBinding implements Unbinder {
  private CloseCover target;

  private View clickableView;

  @UiThread
  public CloseCover_ViewBinding(final CloseCover target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, using the quoted description, if the view has no iv_close child, so
    // the layout and the field must stay in step.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mCloseIcon' and method 'onViewClick'");
    target.mCloseIcon = Utils.castView(view, R.id.iv_close, "field 'mCloseIcon'", ImageView.class);
    clickableView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CloseCover target = this.target;
    // A second unbind throws here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseIcon = null;

    clickableView.setOnClickListener(null);
    clickableView = null;
  }
}
