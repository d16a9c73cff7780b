/*
 * A player cover inflated from layout_close_cover whose close icon, bound through ButterKnife,
 * reports a click by passing code -101 with no bundle to a(). Binding happens in f() after the
 * superclass call and is released in g(), so g() must follow f() on the same instance; the three
 * event callbacks ignore every event.
 */
package com.elnevan.lite.video.playvideo.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.elnevan.lite.R;

public class CloseCover extends BaseCover {

    private Unbinder unbinder;
    @BindView(R.id.iv_close)
    ImageView mCloseIcon;

    protected CloseCover() {
        super(null);
    }

    @Override
    public void f() {
        super.f();
        unbinder = ButterKnife.bind(this, b());
    }

    @OnClick(R.id.iv_close)
    public void onViewClick(View view) {
        a(-101, null);
    }


    @Override
    public void g() {
        super.g();
        // Throws a NullPointerException if f() never ran, and the generated binding throws on a
        // second unbind, so g() must run once per f().
        unbinder.unbind();
    }

    @Override
    public void d(int eventCode, Bundle bundle) {

    }

    @Override
    public void e(int eventCode, Bundle bundle) {

    }

    @Override
    public void f(int eventCode, Bundle bundle) {

    }

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_close_cover, null);
    }

    @Override
    public int e() {
        return d(10);
    }
}
