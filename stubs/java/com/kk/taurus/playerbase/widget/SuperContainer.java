// Stand-in for PlayerBase's SuperContainer (the library is not served): the player's view, with
// the render at the bottom and the covers of its receiver group above it. Gestures on an area no
// cover view takes go to the covers that listen for them.
package com.kk.taurus.playerbase.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.kk.taurus.playerbase.receiver.PlayerStateGetter;
import com.kk.taurus.playerbase.touch.OnTouchGestureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The render layer sits under the cover layer, and both fill the container. A new render view
 * replaces everything in its layer, and a new group is attached only after the old one is
 * detached. Touches reaching this view go to a GestureDetector. Its down, single-tap and scroll
 * callbacks, and each up or cancel, go to the covers implementing OnTouchGestureListener, looked
 * up again for each event. Returning true from onDown is what keeps the rest of the gesture coming
 * here.
 */
public class SuperContainer extends FrameLayout {
    private final FrameLayout renderLayer;
    private final FrameLayout coverLayer;
    private final GestureDetector gestureDetector;
    private IReceiverGroup receiverGroup;

    public SuperContainer(Context context) {
        super(context);
        renderLayer = new FrameLayout(context);
        coverLayer = new FrameLayout(context);
        addView(renderLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(coverLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (OnTouchGestureListener listener : gestureListeners()) {
                    listener.onDown(e);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (OnTouchGestureListener listener : gestureListeners()) {
                    listener.onSingleTapUp(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (OnTouchGestureListener listener : gestureListeners()) {
                    listener.onScroll(e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
    }

    /**
     * Puts the render view in place of the previous one, centred.
     */
    public void setRenderView(View render) {
        renderLayer.removeAllViews();
        renderLayer.addView(render, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Shows the covers of group (none when null) over the player.
     */
    public void setReceiverGroup(IReceiverGroup group, PlayerStateGetter stateGetter, OnReceiverEventListener listener) {
        if (receiverGroup != null) {
            receiverGroup.detachHost();
        }
        receiverGroup = group;
        if (group != null) {
            group.attachHost(coverLayer, stateGetter, listener);
        }
    }

    private List<OnTouchGestureListener> gestureListeners() {
        List<OnTouchGestureListener> listeners = new ArrayList<>();
        if (receiverGroup != null) {
            for (BaseCover cover : receiverGroup.getCovers()) {
                if (cover instanceof OnTouchGestureListener) {
                    listeners.add((OnTouchGestureListener) cover);
                }
            }
        }
        return listeners;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (OnTouchGestureListener listener : gestureListeners()) {
                listener.onEndGesture();
            }
        }
        return handled || super.onTouchEvent(event);
    }
}
