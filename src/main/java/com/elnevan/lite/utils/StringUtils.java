package com.elnevan.lite.utils;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.elnevan.lite.KuPiApplication;

public class StringUtils {
    /** The string resource, formatted with the arguments when there are any. */
    public static String getString(int resId, Object... args) {
        return args.length == 0 ? KuPiApplication.getInstance().getString(resId)
                : KuPiApplication.getInstance().getString(resId, args);
    }

    /** The string resource formatted with the arguments, its HTML markup applied. */
    public static CharSequence getStyledString(int resId, Object... args) {
        return Html.fromHtml(getString(resId, args));
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /** Whether the text is a whole number (digits with an optional minus sign). */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    /** How often the part occurs in the text, not overlapping. */
    public static int countOccurrences(String text, String part) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(part)) {
            return 0;
        }
        int count = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            count++;
        }
        return count;
    }

    public static void setNormalTextColor(TextView textView, int colorResId) {
        textView.setTextColor(textView.getResources().getColor(colorResId));
    }
}
