/*
 * Handles a click on the prompt dialog: dismisses it, pauses the current list video, then opens
 * login. The fragment field must be set first.
 */
package com.elnevan.lite.ui.home.fragment.home;

import android.view.View;

import com.elnevan.lite.pagejump.PageJumpIn;

class PromptConfirmListener implements View.OnClickListener {
    HomeFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.promptDialog.dismiss();
        fragment.stopCurrentList();
        PageJumpIn.jumpToLogin(fragment.getActivity());
    }
}
