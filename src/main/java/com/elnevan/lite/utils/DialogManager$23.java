package com.elnevan.lite.utils;

import android.view.View;

/**
 * Only forwards to the right listener when one is set. It does not dismiss, unlike the tv_ok
 * handler in showCommonDialog.
 */
final class DialogManager$23 implements View.OnClickListener {
    final View.OnClickListener val$rightClickListener;

    DialogManager$23(View.OnClickListener onClickListener) {
        this.val$rightClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (this.val$rightClickListener != null) {
            this.val$rightClickListener.onClick(v);
        }
    }
}
