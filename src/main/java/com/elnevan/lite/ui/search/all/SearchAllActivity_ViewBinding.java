/*
 * Wires the cancel view in the activity's layout to tvCancel() through a debouncing click
 * listener, and keeps the target and view so that unbind can detach them.
 */
package com.elnevan.lite.ui.search.all;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class SearchAllActivity_ViewBinding implements Unbinder {
  private SearchAllActivity target;
  private View cancelView;

  @UiThread
  public SearchAllActivity_ViewBinding(final SearchAllActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'tvCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.tvCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one cleared target.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
