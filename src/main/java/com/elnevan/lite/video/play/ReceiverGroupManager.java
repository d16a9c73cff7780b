/*
 * Hands out a new ReceiverGroup on each getReceiverGroup call, filled with loading, controller,
 * complete and error covers built on the given context. The single manager is created eagerly when
 * the class loads and holds no state of its own.
 */
package com.elnevan.lite.video.play;

import android.content.Context;

import com.elnevan.lite.video.cover.CompleteCover;
import com.elnevan.lite.video.cover.ControllerCover;
import com.elnevan.lite.video.cover.ErrorCover;
import com.elnevan.lite.video.cover.LoadingCover;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;

/**
 * Builds the receiver group of the shared player: loading, controller, complete and error covers.
 */
public class ReceiverGroupManager {
    private static ReceiverGroupManager instance = new ReceiverGroupManager();

    public static ReceiverGroupManager get() {
        return instance;
    }

    public ReceiverGroup getReceiverGroup(Context context) {
        ReceiverGroup receiverGroup = new ReceiverGroup();
        // Fresh cover views are built for each call, so two pages asking for a group never share
        // covers.
        receiverGroup.addReceiver("loading_cover", new LoadingCover(context));
        receiverGroup.addReceiver("controller_cover", new ControllerCover(context));
        receiverGroup.addReceiver("complete_cover", new CompleteCover(context));
        receiverGroup.addReceiver("error_cover", new ErrorCover(context));
        return receiverGroup;
    }
}
