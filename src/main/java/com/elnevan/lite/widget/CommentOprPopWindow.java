/*
 * Builds its three text items in code into one horizontal bar and reuses the same window across
 * comments. setCommentInfo stores the id and text that the click handlers pass on, and shows only
 * the items the type allows. Each item dismisses the window before calling the callback; with no
 * callback set, a click only dismisses. Before any setCommentInfo call, the callback receives a
 * null id or text.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnevan.lite.utils.ScreenUtils;

/**
 * The menu shown on a long press on a comment: copy its text, report it, or delete one's own.
 * The type says which items show: 1 someone else's with text (copy, report), 2 one's own reply
 * with text (copy, delete), 3 someone else's without text (report), 4 and -1 one's own without
 * text (delete), 0 one's own first comment of a thread (copy).
 */
public class CommentOprPopWindow extends PopupWindow {
    public interface OnCommentOprCallback {
        void onCopy(String content);

        void onReport(String commentId);

        void onDelete(String commentId);
    }

    private final Context context;
    private final TextView copyView;
    private final TextView reportView;
    private final TextView deleteView;
    /**
     * Replaced by each setOnCommentOprCallback call; one window serves a single callback at a
     * time.
     */
    private OnCommentOprCallback callback;
    private String commentId;
    private String content;

    public CommentOprPopWindow(Context context) {
        super(context);
        this.context = context;
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setBackgroundColor(Color.parseColor("#CC000000"));
        copyView = item(menu, "复制");
        reportView = item(menu, "举报");
        deleteView = item(menu, "删除");
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCopy(content);
                }
            }
        });
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onReport(commentId);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onDelete(commentId);
                }
            }
        });
        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving PopupWindow a non-null background drawable, together with the outside-touchable
        // and focusable settings below, lets taps outside the menu or the back key dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private TextView item(LinearLayout menu, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        // Horizontal padding of 14dp and vertical padding of 8dp, converted to pixels with
        // ScreenUtils.dp2px, so item size follows screen density.
        int h = ScreenUtils.dp2px(context, 14);
        int v = ScreenUtils.dp2px(context, 8);
        view.setPadding(h, v, h, v);
        menu.addView(view);
        return view;
    }

    public void setOnCommentOprCallback(OnCommentOprCallback callback) {
        this.callback = callback;
    }

    public void setCommentInfo(int type, String commentId, String content) {
        this.commentId = commentId;
        this.content = content;
        // Examples: type 2 shows copy and delete, type 3 shows report only, and any value outside
        // 4, 3, 2, 1, 0 and -1 hides all three items, leaving an empty bar.
        copyView.setVisibility(type == 0 || type == 1 || type == 2 ? View.VISIBLE : View.GONE);
        reportView.setVisibility(type == 1 || type == 3 ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(type == 2 || type == 4 || type == -1 ? View.VISIBLE : View.GONE);
    }
}
