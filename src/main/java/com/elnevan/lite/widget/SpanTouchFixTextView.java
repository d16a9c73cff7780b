package com.elnevan.lite.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnevan.lite.utils.TouchableSpan;

/**
 * A TextView whose clickable spans take their taps while a tap elsewhere on the text can go to
 * the parent (e.g. the list row) instead of being swallowed by the link handling.
 */
public class SpanTouchFixTextView extends AppCompatTextView {
    private boolean needForceEventToParent;

    public SpanTouchFixTextView(Context context) {
        super(context);
    }

    public SpanTouchFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNeedForceEventToParent(boolean needForceEventToParent) {
        this.needForceEventToParent = needForceEventToParent;
    }

    /** Lets the clickable spans of the text react to taps. */
    public void setMovementMethodDefault() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ClickableSpan span = getText() instanceof Spanned ? spanAt(event) : null;
        // A TouchableSpan shows its pressed colours while the finger is on it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && span instanceof TouchableSpan) {
            pressedSpan = (TouchableSpan) span;
            pressedSpan.setPressed(true);
            invalidate();
        } else if ((event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && pressedSpan != null) {
            pressedSpan.setPressed(false);
            pressedSpan = null;
            invalidate();
        }
        if (needForceEventToParent && getText() instanceof Spanned && span == null) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private ClickableSpan spanAt(MotionEvent event) {
        Layout layout = getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
        int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
