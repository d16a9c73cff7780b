/*
 * Connects the back and search views to FollowFansActivity's back and search methods;
 * ButterKnife.bind in onCreate creates this class to do so. Each click goes through
 * DebouncingOnClickListener, which suppresses rapid repeat clicks. unbind removes both listeners
 * and clears all references, and it may run only once.
 */
package com.elnevan.lite.ui.personal.center.followfans;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnevan.lite.R;

public class FollowFansActivity_ViewBinding implements Unbinder {
  private FollowFansActivity target;

  private View backButton;

  private View searchButton;

  @UiThread
  public FollowFansActivity_ViewBinding(final FollowFansActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and this text names the bound
    // method in that error.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_search, "method 'search'");
    searchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.search();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backButton.setOnClickListener(null);
    backButton = null;
    searchButton.setOnClickListener(null);
    searchButton = null;
  }
}
