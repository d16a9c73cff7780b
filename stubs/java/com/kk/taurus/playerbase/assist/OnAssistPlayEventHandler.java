// Stand-in for PlayerBase's OnAssistPlayEventHandler (the library is not served): carries out the
// requests covers send (pause, resume, seek, retry, replay) on the player. Every receiver event
// reaches it; subclasses add their own handling after calling super.
package com.kk.taurus.playerbase.assist;

import android.os.Bundle;

import com.kk.taurus.playerbase.player.BaseInternalPlayer;

public class OnAssistPlayEventHandler {
    public static final int REQUEST_PAUSE = -70001;
    public static final int REQUEST_RESUME = -70002;
    /** Bundle "int_data": the position in ms. */
    public static final int REQUEST_SEEK = -70003;
    /** Bundle "int_data": the position in ms to play from. */
    public static final int REQUEST_RETRY = -70004;
    public static final int REQUEST_REPLAY = -70005;

    public void onAssistHandle(AssistPlay assist, int eventCode, Bundle bundle) {
        int position = bundle == null ? 0 : bundle.getInt("int_data");
        switch (eventCode) {
            case REQUEST_PAUSE:
                assist.pause();
                break;
            case REQUEST_RESUME:
                // A paused player goes on; one that never started, stopped or failed plays again.
                if (assist.getState() == BaseInternalPlayer.STATE_PAUSED) {
                    assist.resume();
                } else if (assist.getState() != BaseInternalPlayer.STATE_STARTED) {
                    assist.rePlay(position);
                }
                break;
            case REQUEST_SEEK:
                assist.seekTo(position);
                break;
            case REQUEST_RETRY:
                assist.rePlay(position);
                break;
            case REQUEST_REPLAY:
                assist.rePlay(0);
                break;
        }
    }
}
