// Stand-in for PlayerBase's AssistPlay (the library is not served): what a cover's request can
// ask of the player that shows it.
package com.kk.taurus.playerbase.assist;

public interface AssistPlay {
    int getState();

    void pause();

    void resume();

    void seekTo(int msec);

    /**
     * Loads the current source again and plays it from msec.
     */
    void rePlay(int msec);
}
