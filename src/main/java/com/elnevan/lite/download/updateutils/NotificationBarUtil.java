package com.elnevan.lite.download.updateutils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Opens or closes the notification shade.
 */
public class NotificationBarUtil {
    /** expand true pulls the shade down, false closes it (so the installer shows on top). */
    public static void update(Context context, boolean expand) {
        try {
            Object service = context.getSystemService("statusbar");
            if (service == null) {
                return;
            }
            Method method = service.getClass().getMethod(expand ? "expandNotificationsPanel" : "collapsePanels");
            method.invoke(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
