package com.elnevan.lite.pagejump;

import android.content.Context;
import android.content.Intent;

import com.elnevan.lite.ui.home.HomeNewActivity;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class PageJumpIn {
    public static void jumpToHome(Context context) {
        context.startActivity(new Intent(context, HomeNewActivity.class));
    }
}
