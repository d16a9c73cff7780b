package com.elnevan.lite.utils;

import android.view.View;

import com.elnevan.lite.widget.DialogView;

final class DialogManager$22 implements View.OnClickListener {
    DialogView dialog;
    View.OnClickListener listener;

    @Override
    public void onClick(View v) {
        // Dismisses first and then forwards the click, so the listener runs on an already closed
        // dialog.
        dialog.dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
