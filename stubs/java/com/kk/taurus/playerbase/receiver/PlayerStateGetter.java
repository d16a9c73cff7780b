// Stand-in for PlayerBase's PlayerStateGetter (the library is not served): what a cover may read
// of the player it is shown on.
package com.kk.taurus.playerbase.receiver;

public interface PlayerStateGetter {
    /**
     * The player state (-2 end, -1 error, 0 idle, 1 initialized, 2 prepared, 3 started,
     * 4 paused, 5 stopped, 6 complete).
     */
    int a();

    /**
     * Whether the player is buffering.
     */
    boolean d();

    int getCurrentPosition();

    int getDuration();
}
