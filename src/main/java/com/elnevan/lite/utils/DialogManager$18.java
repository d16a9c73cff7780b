package com.elnevan.lite.utils;

import android.view.View;

import com.elnevan.lite.widget.DialogView;

final class DialogManager$18 implements View.OnClickListener {
    DialogView dialog;

    @Override
    public void onClick(View v) {
        // Dismisses the dialog in its field. The field must be set before the first click arrives.
        dialog.dismiss();
    }
}
