/*
 * Connects TopicSearchActivity's cancel and back views to its tvCancel and ivBack methods through
 * debounced click listeners, and removes them in unbind. The constructor fails if either view is
 * missing from the source, and unbind runs once, since a second call finds target already null and
 * throws.
 */
package com.elnevan.lite.ui.search.topic;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class TopicSearchActivity_ViewBinding implements Unbinder {
  private TopicSearchActivity target;

  private View cancelView;
  private View backView;

  @UiThread
  public TopicSearchActivity_ViewBinding(final TopicSearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCancel, "method 'tvCancel'");
    cancelView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely, so a double tap closes the
    // page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tvCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'ivBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ivBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
