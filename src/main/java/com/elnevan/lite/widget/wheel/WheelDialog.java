/*
 * Builds a bottom-sheet dialog in code. A vertical white root holds a 48dp bar, with a cancel
 * button, a title that fills the space between, and a confirm button, above a row of wheels.
 * Subclasses create the wheels through addWheel and set titleView's text. Cancel only dismisses.
 * Confirm calls the subclass's onConfirm before dismissing, so the wheels are read while they are
 * still on screen. The window is pinned to the bottom at full width.
 */
package com.elnevan.lite.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elnevan.lite.utils.ScreenUtils;

/**
 * The frame of the wheel dialogs: a bottom sheet with cancel, a title and confirm above a row of
 * wheels.
 */
abstract class WheelDialog extends Dialog {
    final LinearLayout wheelRow;
    final TextView titleView;

    WheelDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView adds the content further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context, "取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#242424"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        TextView confirm = button(context, "确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dismiss();
            }
        });
        bar.addView(cancel);
        // Width 0 with weight 1 gives the title all the space between the two buttons, so its
        // centred text sits between them.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(context, 48)));

        wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        root.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // The window may be null, in which case it keeps the dialog's default placement and size.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds both bar buttons in one style: wrap-content width with 16dp side padding, and full
     * bar height so the whole strip is tappable.
     */
    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#3C99FA"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int padding = ScreenUtils.dp2px(context, 16);
        view.setPadding(padding, 0, padding, 0);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    NumberPicker addWheel() {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling or flinging.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Without wrapping, scrolling stops at the ends: months do not run on from 12 back to 1.
        picker.setWrapSelectorWheel(false);
        // Each wheel gets weight 1 at width 0, so two wheels split the row in halves and three in
        // thirds.
        wheelRow.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** The user confirmed the wheels' values. */
    abstract void onConfirm();
}
