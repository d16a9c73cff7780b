/*
 * Binds the activity's back button: the constructor looks up R.id.iv_back, failing if it is
 * absent, and attaches a debounced listener that calls back(); unbind detaches the listener and
 * drops both references.
 */
package com.elnevan.lite.ui.news.userlist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class UserlistActivity_ViewBinding implements Unbinder {
  private UserlistActivity target;

  private View backView;

  @UiThread
  public UserlistActivity_ViewBinding(final UserlistActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
