/*
 * Wraps a caller-supplied content view in a shared dialog layout and sets the window's width,
 * gravity, background and enter animation from an integer dialog type. The constructor stores its
 * arguments and then calls initViews, which inflates the layout, applies the settings for the
 * type, adds the content view to a container and makes the bottom button dismiss. The chainable
 * showTitle and showBottom calls toggle parts of the layout afterwards. Touches outside the decor
 * view are passed to an optional listener before the default dialog handling runs.
 */
package com.elnevan.lite.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.utils.ScreenUtils;

public class DialogView extends Dialog{

	//显示内容
    private TextView titleView;
    private LinearLayout bottomButtonLayout;
    private TextView bottomView;
    private TextView leftView;
    private TextView rightView;
    private View dividerView;
    private FrameLayout contentContainer;

    //内容视图
    private View contentView;
    /**
     * Applied at the very end of initViews, so it decides the final outside-touch behaviour for
     * every type.
     */
    boolean canceledOnTouchOutside;//是否允许点击外围关闭

    private Activity activity;

    private OnClickOutsideListener outsideListener;


    /**
     * Types 1 through 9 are handled in initViews. Any other value keeps the style's default window
     * size and the layout's own background.
     */
    private int dialogType;


    public DialogView(Activity activity,View contentView, int dialogType,boolean canceledOnTouchOutside){
        // Uses R.style.CommonDialog as the default theme.
        this(activity,contentView,dialogType,canceledOnTouchOutside,R.style.CommonDialog);
    }
    /**
     * params:dialogType 1 居中;2 底部;3 底部; 4 居中,放大动画; 5 居中，透明背景,不可点击外围取消
     */
    public DialogView(Activity activity, View contentView, int dialogType,boolean canceledOnTouchOutside,int style){
        super(activity,style);
        this.contentView = contentView;
        this.dialogType = dialogType;
        this.activity = activity;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        // Must run after the fields above are assigned, because initViews reads contentView,
        // dialogType, activity and canceledOnTouchOutside.
        initViews();
    }

    private void initViews(){
        // The layout has to be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.layout_common_dialog);//设置布局文件

        LinearLayout root  = (LinearLayout) findViewById(R.id.dialog_parent);
        contentContainer = (FrameLayout) findViewById(R.id.content_container_fl);
        setCanceledOnTouchOutside(true);
        // Types 2, 3 and 7 anchor the window at the bottom with the BottomToTopAnim animation, at
        // 100%, 90% and 100% of the screen width.
        if(dialogType == 2){
        	root.setBackgroundResource(R.drawable.shape_rect_solid_white_t0_r0);
            applyWindowLayout(1,true);
        }else if(dialogType == 3){
        	root.setBackgroundResource(R.drawable.shape_rect_solid_tran_t0_r5);
            applyWindowLayout(0.9,true);
		}else if (dialogType ==7) {
			root.setBackgroundResource(R.drawable.shape_rect_solid_tran_t0_r5);
			applyWindowLayout(1,true);
        }else if(dialogType == 1){
            // Type 1 is 80% of the screen width and keeps the window's default gravity and
            // animation.
            applyWindowLayout(0.8,false);
        }else if(dialogType == 5){  //透明弹框，不可点击外围取消
            // Type 5 leaves the window size alone and blocks back-key cancel through
            // setCancelable(false).
            root.setBackgroundResource(R.color.transparent);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }else if(dialogType == 6){ //顶部弹出框
            applyTopWindowLayout(1);
            root.setBackgroundResource(R.color.transparent);
        }else if(dialogType == 8){ //居中弹出框
            // Type 8 uses a fixed 141dp width instead of a screen ratio.
            applyCenterWindowLayout();
            root.setBackgroundResource(R.color.transparent);
        }else if(dialogType == 4){//中间带动画、有margin
            root.setBackgroundResource(R.color.transparent);
            // The cast relies on the container's parent in the layout being a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentContainer.getLayoutParams();
            lp.bottomMargin = ScreenUtils.dp2px(activity,60.0F);
            contentContainer.setLayoutParams(lp);
            // Type 4 is 80% width with the ScaleAlphaAnim animation, and its content is raised by
            // a 60dp bottom margin.
            applyWindowLayoutWithAnim(0.8,R.style.ScaleAlphaAnim);
        } else if (dialogType == 9) {
           // Type 9 is 75% width with no gravity or animation change.
           applyWindowLayout(0.75,false);
            root.setBackgroundResource(R.color.transparent);

        }

        titleView = (TextView) findViewById(R.id.dialog_title_tv);
        bottomView = (TextView) findViewById(R.id.dialog_bottom_tv);
        bottomButtonLayout = (LinearLayout)findViewById(R.id.dialog_bottom_two_button);
        leftView = (TextView)findViewById(R.id.left_tv);
        rightView =(TextView)findViewById(R.id.right_tv);
        dividerView = (View)findViewById(R.id.v_line);


        // contentView must not already have a parent, otherwise addView throws
        // IllegalStateException.
        contentContainer.addView(contentView);


        // Default action of the single bottom button; addSingleBtnListener can replace it.
        bottomView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogView.this.dismiss();
            }
        });

        // Overrides both the earlier setCanceledOnTouchOutside(true) and type 5's false, so the
        // constructor argument always wins.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * 从底部到中间
     */
    private void applyWindowLayout(double widthRatio, boolean needAnim){
        // Width is the screen width times the ratio, truncated to an int. For example, 1080 px ×
        // 0.9 gives 972.
        Window wd = getWindow();
        WindowManager.LayoutParams wl = wd.getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth((Context)activity) * widthRatio);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without needAnim, gravity and animation stay as the theme set them.
        if(needAnim) {
            wd.setGravity(Gravity.BOTTOM);
            wd.setWindowAnimations(R.style.BottomToTopAnim);
        }
        // The attributes take effect only once they are written back with setAttributes.
        wd.setAttributes(wl);
    }

    /**
     * 从顶部到中间
     */
    private void applyTopWindowLayout(double widthRatio){
        // Same sizing as applyWindowLayout, but pinned to the top with the TopToBottomAnim
        // animation.
        Window wd = getWindow();
        WindowManager.LayoutParams wl = wd.getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth((Context)activity) * widthRatio);
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        wd.setGravity(Gravity.TOP);
        wd.setWindowAnimations(R.style.TopToBottomAnim);
        wd.setAttributes(wl);
    }
    /**
     * 普通动画效果
     */
    private void applyWindowLayoutWithAnim(double widthRatio,int anim){
        Window wd = getWindow();
        if(wd != null){
            WindowManager.LayoutParams wl = wd.getAttributes();
            wl.width = (int) (ScreenUtils.getScreenWidth((Context)activity) * widthRatio);
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // An anim of 0 keeps the theme's window animation.
            if(anim != 0){
                wd.setWindowAnimations(anim);
            }
            wd.setAttributes(wl);
        }
    }

    /**
     * 居中动画
     */
    private void applyCenterWindowLayout(){
        Window wd = getWindow();
        if(wd != null){
            WindowManager.LayoutParams wl = wd.getAttributes();
            // 141dp is converted with the application context rather than the activity.
            wl.width = ScreenUtils.dp2px(KuPiApplication.getInstance(),141.0F);
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            wd.setWindowAnimations(R.style.CenterAnim);
            wd.setAttributes(wl);
        }
    }

    /**
     * 设置单按钮的点击事件，传null为默认关闭事件
     */
    public void addSingleBtnListener(View.OnClickListener listener){
        // Passing null restores the default dismiss-on-click behaviour.
        if(listener == null){
            bottomView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogView.this.dismiss();
                }
            });
        }else{
            bottomView.setOnClickListener(listener);
        }
    }


    /**
     * 标题显示
     */
    public DialogView showTitle(boolean isShow){
        // Returns this so it can be chained with showBottom.
        if(isShow){
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }
        return this;
    }


    /**
     * 底部区域显示
     */
    public DialogView showBottom(boolean isShow){
        // The divider follows the bottom button's visibility, so there is no separator line left
        // behind without a button.
        if(isShow) {
            bottomView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }else{
            bottomView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        return this;
    }
    public View getContentView(){
    	return contentView;
    }
    public interface OnClickOutsideListener{
        void onClickOutside();
    }


    private void dispatchOutsideClick(){
        if(outsideListener != null){
            outsideListener.onClickOutside();
        }
    }
    /**
     * 判断外围点击事件，进行处理
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Dialog.onTouchEvent receives touches that no view in the window consumed. The listener
        // runs for every such event outside the bounds, not only for a tap, and it runs before
        // super, which may then cancel the dialog.
        if(isOutsideTouch(getContext(),event)) {
            dispatchOutsideClick();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideTouch(Context context, MotionEvent event){
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        // Coordinates are relative to the window, so anything beyond the decor view's edges plus
        // the slop counts as outside. With a slop of 16 and a width of 972, x = -20 is outside,
        // while x = 980 is inside because 980 ≤ 988.
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View rootView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (rootView.getWidth() + slop))
                || (y > (rootView.getHeight() + slop));
    }
    public void setOnClickOutsideListener(OnClickOutsideListener listener){
        this.outsideListener = listener;
    }
}
