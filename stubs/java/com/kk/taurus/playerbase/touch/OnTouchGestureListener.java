// Stand-in for PlayerBase's touch gesture listener (the library is not served): a cover that
// implements it hears of the gestures made on the player's empty area.
package com.kk.taurus.playerbase.touch;

import android.view.MotionEvent;

public interface OnTouchGestureListener {
    void onSingleTapUp(MotionEvent event);

    void onDown(MotionEvent event);

    void onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY);

    /**
     * The finger is lifted or the gesture cancelled.
     */
    void onEndGesture();
}
