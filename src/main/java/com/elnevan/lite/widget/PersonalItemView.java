/*
 * Builds in code a horizontal, vertically centred row of two text views: a dark 15sp title read
 * from the itemTitle XML attribute, and a grey 13sp text on the right that is filled later through
 * setRightContent. The title takes all the width the right text leaves, which pushes the right
 * text to the end of the row.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.utils.ScreenUtils;

/**
 * A settings row: its title (attribute itemTitle) on the left, a value such as the cache size or
 * the version on the right.
 */
public class PersonalItemView extends LinearLayout {
    private final TextView rightView;

    public PersonalItemView(Context context) {
        this(context, null);
    }

    public PersonalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ScreenUtils.dp2px(context, 16);
        setPadding(padding, 0, padding, 0);

        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#242424"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // With no attrs or no itemTitle, getString returns null and the title shows empty; recycle
        // must come after the read, because it releases the array.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PersonalItemView);
        titleView.setText(array.getString(R.styleable.PersonalItemView_itemTitle));
        array.recycle();
        // Width 0 with weight 1 lets the title fill the remaining space, so a long title gets
        // squeezed while the right text keeps its natural width.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightView = new TextView(context);
        rightView.setTextColor(Color.parseColor("#999999"));
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The right text wraps its content and sits after the title, so it hugs the end padding.
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRightContent(String content) {
        rightView.setText(content);
    }
}
