// Stand-in for PlayerBase's IReceiverGroup (the library is not served): a keyed set of covers
// shown over one player, with their shared values.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.List;

public interface IReceiverGroup {
    /**
     * Adds the cover under key, replacing the one already there.
     */
    void addReceiver(String key, BaseCover receiver);

    void removeReceiver(String key);

    GroupValue getGroupValue();

    /**
     * The covers in the order they were added.
     */
    List<BaseCover> getCovers();

    /**
     * Shows the covers in coverLayer over a player, which they read through stateGetter and tell
     * of their events through listener.
     */
    void attachHost(ViewGroup coverLayer, PlayerStateGetter stateGetter, OnReceiverEventListener listener);

    /**
     * Takes the covers off the player they were shown on.
     */
    void detachHost();

    void dispatchPlayerEvent(int eventCode, Bundle bundle);

    void dispatchErrorEvent(int eventCode, Bundle bundle);

    /**
     * Hands data from a producer (such as the network state) to every cover.
     */
    void dispatchProducerData(String key, Object data);

    /**
     * Told of changes to the group values it names in a().
     */
    interface OnGroupValueUpdateListener {
        /**
         * The keys to hear of.
         */
        String[] a();

        void a(String key, Object value);
    }
}
