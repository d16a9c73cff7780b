// Stand-in for PlayerBase's player event listener (the library is not served), with the event
// codes the player sends. Bundle keys: "int_arg1", "int_arg2", "int_arg3".
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnPlayerEventListener {
    int EVENT_SOURCE_SET = -99001;
    int EVENT_START = -99004;
    int EVENT_PAUSE = -99005;
    int EVENT_RESUME = -99006;
    int EVENT_STOP = -99007;
    int EVENT_DESTROY = -99009;
    int EVENT_BUFFERING_START = -99010;
    int EVENT_BUFFERING_END = -99011;
    int EVENT_SEEK_START = -99013;
    int EVENT_SEEK_COMPLETE = -99014;
    int EVENT_RENDER_START = -99015;
    int EVENT_COMPLETE = -99016;
    /** int_arg1 width, int_arg2 height. */
    int EVENT_VIDEO_SIZE = -99017;
    int EVENT_PREPARED = -99018;
    /** int_arg1 position, int_arg2 duration (ms), int_arg3 buffered percent; once a second. */
    int EVENT_TIMER = -99019;

    void onPlayerEvent(int eventCode, Bundle bundle);
}
