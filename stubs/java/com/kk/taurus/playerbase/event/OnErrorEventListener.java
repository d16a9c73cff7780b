// Stand-in for PlayerBase's error event listener (the library is not served).
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    /** The decoder failed; int_arg1 and int_arg2 carry its what/extra codes. */
    int EVENT_PLAY_ERROR = -88001;

    void onErrorEvent(int eventCode, Bundle bundle);
}
