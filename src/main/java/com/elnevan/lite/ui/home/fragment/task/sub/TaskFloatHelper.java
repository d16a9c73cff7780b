package com.elnevan.lite.ui.home.fragment.task.sub;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ScreenUtils;

/**
 * Puts a TaskFloatView over an activity's content, at the bottom right above the home page's publish
 * button; a tap opens the task page.
 * A screen shows one float only: building a new one for the same activity replaces the old one.
 */
public class TaskFloatHelper {

    private TaskFloatHelper(final Activity activity, TaskFloatView floatView) {
        if (activity == null || floatView == null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof TaskFloatView) {
                content.removeViewAt(i);
            }
        }
        int size = ScreenUtils.dp2px(activity, 48);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        params.rightMargin = ScreenUtils.dp2px(activity, 15);
        params.bottomMargin = ScreenUtils.dp2px(activity, 170);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageJumpIn.jumpToMainTab(activity, "tag_task");
            }
        });
        content.addView(floatView, params);
    }

    public static class Builder {
        private Activity activity;
        private TaskFloatView floatView;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFloatView(TaskFloatView floatView) {
            this.floatView = floatView;
            return this;
        }

        public TaskFloatHelper build() {
            return new TaskFloatHelper(activity, floatView);
        }
    }
}
