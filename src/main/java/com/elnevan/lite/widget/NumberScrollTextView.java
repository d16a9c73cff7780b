/*
 * Intercepts setText. When the old and the new text both parse as whole numbers that differ and
 * the view is attached, it animates a float from the old value to the new one over 500 ms and
 * shows each rounded step. Any other text is set at once. Each animation frame calls setText again
 * with the animating flag raised, so that nested call writes the text directly instead of starting
 * another count.
 */
package com.elnevan.lite.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView that counts up or down to a new whole number instead of switching at once.
 */
public class NumberScrollTextView extends AppCompatTextView {
    private static final long DURATION = 500;
    private ValueAnimator animator;
    private boolean animating;

    public NumberScrollTextView(Context context) {
        super(context);
    }

    public NumberScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (animating) {
            super.setText(text, type);
            return;
        }
        if (animator != null) {
            // A new value cancels a running count, and the next count starts from whatever number
            // is shown at that moment.
            animator.cancel();
        }
        Long from = parse(getText());
        Long to = parse(text);
        // Text that isn't a plain whole number makes parse return null, so going from "12" to "ab"
        // sets "ab" at once.
        if (from == null || to == null || from.equals(to) || !isAttachedToWindow()) {
            super.setText(text, type);
            return;
        }
        final BufferType bufferType = type;
        // From 10 to 20 the text steps through rounded values such as 11, 12 and so on, and the
        // final frame shows 20.
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The flag is set just around the nested call, so that call takes the direct
                // branch and doesn't cancel this animator.
                animating = true;
                setText(String.valueOf(Math.round((Float) animation.getAnimatedValue())), bufferType);
                animating = false;
            }
        });
        animator.start();
    }

    private static Long parse(CharSequence text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
