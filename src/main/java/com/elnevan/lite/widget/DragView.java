/*
 * Lets the user drag a child view downward to close it and springs it back when the drag falls
 * short. onInterceptTouchEvent takes over the gesture when the AllowHandler permits it and the
 * finger moves down past the touch slop with little sideways drift. onTouchEvent then moves the
 * view through moveView, reporting status and scale to IAnimClose. On release, a downward fling of
 * at least 1200 px/s or more than 80dp of vertical travel calls onDragRelease; otherwise
 * resetReviewState animates the view back. The shared currentStatus, once RESETTING, makes both
 * touch handlers ignore input.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elnevan.lite.utils.ScreenUtils;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class DragView extends LinearLayout {

    public static final String TAG="DragViewPager";
    /**
     * 状态值（普通）
     */
    public static final int STATUS_NORMAL = 0;
    /**
     * 状态值（拖拽中）
     */
    public static final int STATUS_MOVING = STATUS_NORMAL + 1;
    /**
     * 状态值（拖拽回弹复位）
     */
    public static final int STATUS_RESETTING = STATUS_NORMAL + 2;

    /**
     * 拖拽至最小比例
     */
    public static final float MIN_SCALE_SIZE = 0.3f;

    /**
     * Length of the spring-back animation, in milliseconds.
     */
    public static final int BACK_DURATION = 300;
    /**
     * Serves as both the maximum sideways drift allowed for interception and the minimum downward
     * travel before onTouchEvent starts moving the view.
     */
    public static final int DRAG_GAP_PX = 50;
    /**
     * 触发拖拽的最小滑动距离，小于 0 表示尚未初始化
     */
    public int mTouchSlop = -1;
    /**
     * Raw screen coordinates of the down point; they are zeroed after a spring-back animation
     * finishes.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Divisor for the scale computed in moveView.
     */
    private float screenHeight;
    private int currentStatus = STATUS_NORMAL;
    /**
     * Set to this in moveView if nothing was provided.
     */
    private View currentShowView;
    public interface AllowHandler {
        /**
         * 是否允许拖拽
         */
        boolean isAllowed();
    }
    private AllowHandler allowHandler;
    /**
     * True only if dragging was allowed at the down event and at every move since; once cleared,
     * it stays false until the next down.
     */
    private boolean isDownAllow;

    public AllowHandler getDisallowHandler() {
        return allowHandler;
    }

    public void setDisallowHandler(AllowHandler disallowHandler) {
        this.allowHandler = disallowHandler;
    }
    public DragView(Context context) {
        super(context);
        init(context);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * Created lazily on the first tracked event and recycled after each velocity read.
     */
    private VelocityTracker mVelocityTracker;

    private IAnimClose iAnimClose;
    public void setIAnimClose(IAnimClose iAnimClose){
        this.iAnimClose=iAnimClose;
    }
    public interface IAnimClose{

        /**
         * 拖拽状态变化时回调
         */
        void onStatusChanged(int status);
        /**
         * 屏幕缩放比例变化时，背景缩放变化
         */
        void onScaleChanged(float scale);
        /**
         * 手指按下时的 y 坐标
         */
        void onDownAt(int y);
        /**
         * 放开手指后达到关闭条件
         */
        void onDragRelease(View curShowView);

        /**
         * 未达到放开手指销毁界面
         */
        void onDragCancelled();
    }
    public void init(Context context) {
       WindowManager wm= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
    }
    public void setCurrentShowView(View currentShowView) {
        this.currentShowView = currentShowView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Read once on first use, because the slop depends on the context's view configuration.
        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        if (currentStatus == STATUS_RESETTING) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("jc", "onInterceptTouchEvent:ACTION_DOWN");
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                if(iAnimClose!=null)iAnimClose.onDownAt((int) mDownY);
                // allowHandler is only dereferenced when it is non-null, so a missing handler
                // disables dragging.
                isDownAllow = allowHandler != null && allowHandler.isAllowed();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDownAllow && !allowHandler.isAllowed()) {
                    isDownAllow = false;
                }
                Log.e("jc", "onInterceptTouchEvent:ACTION_MOVE1");
                // 当手指拖动值大于 mTouchSlop 值时，认为应该进行拖拽了
                if (allowHandler != null && allowHandler.isAllowed() && isDownAllow) {
                    Log.e("jc", "onInterceptTouchEvent:ACTION_MOVE2");
                    int xDiff = Math.abs((int) (event.getRawX() - mDownX));
                    // Signed on purpose: only downward movement counts. With a slop of 24, moving
                    // down 30 and sideways 10 intercepts the gesture, while moving up 30 does not.
                    int yDiff = (int) (event.getRawY() - mDownY);
                    Log.e("jc", "onInterceptTouchEvent:ACTION_MOVE2"+xDiff+"uu"+yDiff);
                    if (yDiff > mTouchSlop && xDiff<=DRAG_GAP_PX) {
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                Log.e("jc", "onInterceptTouchEvent:ACTION_UP");

                break;
        }
        // Without interception the event goes on to the children as usual.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentStatus == STATUS_RESETTING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                addIntoVelocity(event);
                break;
            case MotionEvent.ACTION_MOVE:
                addIntoVelocity(event);
                int yDiff = (int) (event.getRawY() - mDownY);
                // Once moving, the view keeps following the finger even if it goes back above the
                // start point.
                if ((yDiff > DRAG_GAP_PX || currentStatus == STATUS_MOVING)) {
                    moveView(event.getRawX(), event.getRawY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without any drag is ignored.
                if (currentStatus != STATUS_MOVING) {
                    break;
                }
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                //达到放开手指销毁界面
                if (computeYVelocity()>=1200 ||Math.abs(rawY - mDownY) > ScreenUtils.dp2px(getContext(),80.0F)) {
                    // The status stays MOVING; closing is left to the callback owner.
                    if(iAnimClose!=null)iAnimClose.onDragRelease(currentShowView);
                } else {
                    //未达到放开手指销毁界面
                   resetReviewState(rawX, rawY);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
    /**
     * 未达到关闭条件时，以动画将视图移回按下位置
     */
    private void resetReviewState(final float targetX, final float targetY) {
        // Set first so that touches are ignored while the animation runs.
        currentStatus = STATUS_RESETTING;
        if(iAnimClose!=null)iAnimClose.onStatusChanged(currentStatus);

        // Animates along y when y changed, otherwise along x, with the other axis derived from it.
        if (targetY != mDownY) {
            ValueAnimator yAnimator = ValueAnimator.ofFloat(targetY, mDownY);
            yAnimator.setDuration(BACK_DURATION);
            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float y = (float) (animation.getAnimatedValue());
                    // Keeps the view on the straight line between the release point and the down
                    // point. For down (100,200) and release (160,500), y = 350 gives x = 150/300 ×
                    // 60 + 100 = 130.
                    float x = (y - mDownY) / (targetY - mDownY) * (targetX - mDownX) + mDownX;
                    moveView(x, y);
                    // 当恢复至初始状态后，将数据重置
                    if (y == mDownY) {
                        mDownY = 0;
                        mDownX = 0;
                        currentStatus = STATUS_NORMAL;
                        if(iAnimClose!=null)iAnimClose.onStatusChanged(currentStatus);

                    }
                }
            });
            yAnimator.start();
        } else if (targetX != mDownX) {
            ValueAnimator xAnimator = ValueAnimator.ofFloat(targetX, mDownX);
            xAnimator.setDuration(BACK_DURATION);
            xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float x = (float) (animation.getAnimatedValue());
                    float y = (x - mDownX) / (targetX - mDownX) * (targetY - mDownY) + mDownY;
                    moveView(x, y);
                    if (x == mDownX) {
                        mDownY = 0;
                        mDownX = 0;
                        currentStatus = STATUS_NORMAL;
                        if(iAnimClose!=null)iAnimClose.onStatusChanged(currentStatus);
                    }
                }
            });
            xAnimator.start();
        }else{
            // Release exactly at the down point leaves nothing to animate, so the status returns
            // to normal and the cancel callback fires.
            currentStatus = STATUS_NORMAL;
            if(iAnimClose!=null)iAnimClose.onStatusChanged(currentStatus);
            if(iAnimClose!=null)iAnimClose.onDragCancelled();
        }
    }
    /**
     * 移动视图
     */
    private void moveView(float x, float y) {
        if(currentShowView==null){
            currentShowView = this;
        }
        // Keeps RESETTING while the spring-back animation drives this method.
        if (currentStatus != STATUS_RESETTING) {
            currentStatus = STATUS_MOVING;
        }
        if(iAnimClose!=null)iAnimClose.onStatusChanged(currentStatus);

        float xDiff = x - mDownX;
        float yDiff = y - mDownY;
        float scale = 1;
        float currentScale = 1;
        // Shrinking applies only below the start point. With a screen height of 1920 and yDiff =
        // 480, scale is 0.75 and currentScale is 0.5; currentScale reaches 0 at half the screen
        // height and goes negative after that.
        if (yDiff > 0) {
            scale = 1 - Math.abs(yDiff) / screenHeight;
            currentScale = 1 - Math.abs(yDiff) / (screenHeight/2);
        }
        ViewHelper.setTranslationX(currentShowView, xDiff);
        ViewHelper.setTranslationY(currentShowView, yDiff);
        scaleView(scale);
        if(iAnimClose!=null)iAnimClose.onScaleChanged(currentScale);

    }
    /**
     * 设置拖动图片视图的缩放比例
     */
    private void scaleView(float value) {
        // The view is scaled only when videoScale is above 1.2, and the value is clamped to [0.3,
        // 1], so 0.2 becomes 0.3.
        if(videoScale!=0 && videoScale>1.2){
            value = Math.min(Math.max(value, MIN_SCALE_SIZE), 1.0f);
            ViewHelper.setScaleX(currentShowView, value);
            ViewHelper.setScaleY(currentShowView, value);
        }
    }
    private int getBlackAlpha(float rate) {
        float fraction = Math.min(1.0f, Math.max(0, rate));
        // Clamps rate to [0, 1] and maps it to the alpha of black; 0.5 gives alpha 127.
        int alpha = (int) (255 * fraction);
        return Color.argb(alpha, 0, 0, 0);

    }
    private void addIntoVelocity(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private float computeYVelocity() {
        float velocity = 0;
        if (mVelocityTracker != null) {
            // Units of 1000 give pixels per second; positive values mean downward movement.
            mVelocityTracker.computeCurrentVelocity(1000);
            velocity = mVelocityTracker.getYVelocity();
            // Released after each read, so the next drag starts a fresh tracker.
            releaseVelocity();
        }
        return velocity;
    }
    private void releaseVelocity() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Defaults to 0, which leaves the view unscaled while dragging.
     */
    private float videoScale;
    public float getVideoScale() {
        return videoScale;
    }
    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }
}
