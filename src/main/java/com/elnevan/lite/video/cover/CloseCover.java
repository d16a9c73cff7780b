/*
 * Cover holding a close icon whose tap passes code -101 to a. f() attaches the ButterKnife
 * bindings and keeps the returned Unbinder, and g() releases them, so g() relies on f() having run
 * first.
 */
package com.elnevan.lite.video.cover;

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

    protected CloseCover() {
        super(null);
    }

    @BindView(R.id.iv_close)
    ImageView mCloseIcon;


    @Override
    public void f() {
        super.f();
         // ButterKnife.bind finds the generated CloseCover_ViewBinding for this class, which sets
         // mCloseIcon and routes its clicks to onViewClick.
         unbinder = ButterKnife.bind(this,b());
    }

    @OnClick({R.id.iv_close})
    public void onViewClick(View view){
        a(-101,null);
    }

    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @Override
    public View a(Context context) {
        return View.inflate(context,R.layout.layout_close_cover,null);
    }

    @Override
    public int e() {
        return d(10);
    }

    /**
     * Events reaching d, e and f are ignored, since all three bodies are empty.
     */
    @Override
    public void d(int i, Bundle bundle) {

    }

    @Override
    public void e(int i, Bundle bundle) {

    }

    @Override
    public void f(int i, Bundle bundle) {

    }
}
