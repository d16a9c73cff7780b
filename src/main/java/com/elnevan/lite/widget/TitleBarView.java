/*
 * Builds a vertical layout in code: a fixed-height RelativeLayout holding a square back icon at
 * its start and a title centred in the whole bar, followed by a divider line. Callers fill it
 * through the setters, which act directly on the child views kept in fields. The back icon does
 * nothing until setOnBackClickListener gives it a listener.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.utils.ScreenUtils;

/**
 * The common title bar of the app's pages: a back button, the centred title and a divider.
 */
public class TitleBarView extends LinearLayout {
    private final ImageView backView;
    private final TextView titleView;
    private final View dividerView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        RelativeLayout bar = new RelativeLayout(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 48)));

        backView = new ImageView(context);
        int padding = ScreenUtils.dp2px(context, 14);
        backView.setPadding(padding, padding, padding, padding);
        backView.setImageResource(R.mipmap.back_icon);
        // The square box has equal padding on every side, so the icon sits centred in a smaller
        // area while the whole box stays tappable.
        bar.addView(backView, new RelativeLayout.LayoutParams(ScreenUtils.dp2px(context, 48), ScreenUtils.dp2px(context, 48)));

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#242424"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // One line, an end ellipsis and a maximum width keep a long title to one cut line instead
        // of letting it wrap.
        titleView.setMaxWidth(ScreenUtils.dp2px(context, 240));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than in the space beside the back icon, so the title
        // stays in the bar's middle.
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.addView(titleView, titleParams);

        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // Height 1 is in raw pixels, not converted, so the line is one pixel thick on every
        // screen.
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setDividerVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden divider also gives back its height.
        dividerView.setVisibility(visible ? VISIBLE : GONE);
    }
}
