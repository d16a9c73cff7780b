/*
 * Finds four ErrorCover views by id and stores them in the cover's fields. Clicks on tv_retry and
 * iv_retry go through debounced listeners to onViewClick. unbind() nulls the fields and removes
 * both listeners, and it throws if called a second time.
 */
package com.elnevan.lite.video.cover;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class ErrorCover_ViewBinding implements Unbinder {
  private ErrorCover target;

  /**
   * Both clickable views are kept here so that unbind() can remove their listeners after the
   * cover's fields are cleared.
   */
  private View retryIconView;

  private View retryTextView;

  @UiThread
  public ErrorCover_ViewBinding(final ErrorCover target, View source) {
    this.target = target;

    View view;
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.tv_error_info, "field 'mInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_retry, "field 'mRetry' and method 'onViewClick'");
    target.mRetry = Utils.castView(view, R.id.tv_retry, "field 'mRetry'", TextView.class);
    retryTextView = view;
    // Both listeners call the same onViewClick, and the cover tells them apart by the clicked
    // view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    target.mErrorInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mErrorInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_retry, "field 'mRetryBtn' and method 'onViewClick'");
    target.mRetryBtn = Utils.castView(view, R.id.iv_retry, "field 'mRetryBtn'", ImageView.class);
    retryIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorCover target = this.target;
    // target doubles as the bound flag: it is nulled before anything else, so any repeated call
    // fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfo = null;
    target.mRetry = null;
    target.mErrorInfo = null;
    target.mRetryBtn = null;

    retryTextView.setOnClickListener(null);
    retryTextView = null;
    retryIconView.setOnClickListener(null);
    retryIconView = null;
  }
}
