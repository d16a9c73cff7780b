package com.elnevan.lite.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ActivityUtils;

/**
 * The floating icon of the current campaign: it opens the campaign page, and tucks itself half
 * away at the screen edge while the list scrolls (save) until it comes back (restore).
 */
public class ActivityEntranceView extends AppCompatImageView {
    private static final long DURATION = 300;
    private String url;

    public ActivityEntranceView(Context context) {
        this(context, null);
    }

    public ActivityEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    PageJumpIn.jumpToWebView(getContext(), url, "");
                }
            }
        });
    }

    public void setData(String icon, String url) {
        this.url = url;
        if (!ActivityUtils.isActivityDestroyed(getContext())) {
            Glide.with(getContext()).load(icon).into(this);
        }
    }

    /** Tucks the icon half behind the right edge, faded. */
    public void save() {
        animate().translationX(getWidth() / 2f).alpha(0.5f).setDuration(DURATION).start();
    }

    /** Brings the icon back in full. */
    public void restore() {
        animate().translationX(0).alpha(1f).setDuration(DURATION).start();
    }
}
