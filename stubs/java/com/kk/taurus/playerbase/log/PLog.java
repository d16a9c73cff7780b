// Stand-in for PlayerBase's logger (the library is not served): writes to the Android log.
package com.kk.taurus.playerbase.log;

import android.util.Log;

public class PLog {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
