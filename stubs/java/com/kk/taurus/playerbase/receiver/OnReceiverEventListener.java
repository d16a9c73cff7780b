// Stand-in for PlayerBase's OnReceiverEventListener (the library is not served): the events covers
// send (back, close, full screen, share, replay and the like).
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;

public interface OnReceiverEventListener {
    void onReceiverEvent(int eventCode, Bundle bundle);
}
