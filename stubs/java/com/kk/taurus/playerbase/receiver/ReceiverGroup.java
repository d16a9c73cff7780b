// Stand-in for PlayerBase's ReceiverGroup (the library is not served): holds the covers, binds
// them, places their views by cover level (higher levels on top) when the group is shown over a
// player, and passes player, error, producer and sibling events to them.
package com.kk.taurus.playerbase.receiver;

import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Covers are kept by key in insertion order and bound to this group on add, unbound on remove.
 * While a host layer is set, each cover's view goes in after every attached cover whose e() is at
 * most its own, so equal values keep insertion order. attachHost first drops any previous host.
 * Player, error and producer calls reach every cover; a cover's own event goes to the other
 * covers, then to the host's listener.
 */
public class ReceiverGroup implements IReceiverGroup {
    private final Map<String, BaseCover> receivers = new LinkedHashMap<>();
    private final GroupValue groupValue = new GroupValue();
    private final List<BaseCover> attached = new ArrayList<>();
    private ViewGroup coverLayer;
    private PlayerStateGetter stateGetter;
    private OnReceiverEventListener receiverEventListener;

    @Override
    public void addReceiver(String key, BaseCover receiver) {
        removeReceiver(key);
        receivers.put(key, receiver);
        receiver.group = this;
        receiver.f();
        if (coverLayer != null) {
            attachCover(receiver);
        }
    }

    @Override
    public void removeReceiver(String key) {
        BaseCover receiver = receivers.remove(key);
        if (receiver == null) {
            return;
        }
        detachCover(receiver);
        receiver.g();
        receiver.group = null;
    }

    @Override
    public GroupValue getGroupValue() {
        return groupValue;
    }

    @Override
    public List<BaseCover> getCovers() {
        return new ArrayList<>(receivers.values());
    }

    @Override
    public void attachHost(ViewGroup coverLayer, PlayerStateGetter stateGetter, OnReceiverEventListener listener) {
        detachHost();
        this.coverLayer = coverLayer;
        this.stateGetter = stateGetter;
        this.receiverEventListener = listener;
        for (BaseCover cover : getCovers()) {
            attachCover(cover);
        }
    }

    @Override
    public void detachHost() {
        for (BaseCover cover : new ArrayList<>(attached)) {
            detachCover(cover);
        }
        coverLayer = null;
        stateGetter = null;
        receiverEventListener = null;
    }

    private void attachCover(BaseCover cover) {
        int index = 0;
        while (index < attached.size() && attached.get(index).e() <= cover.e()) {
            index++;
        }
        ViewGroup parent = (ViewGroup) cover.b().getParent();
        if (parent != null) {
            parent.removeView(cover.b());
        }
        coverLayer.addView(cover.b(), index, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attached.add(index, cover);
        cover.c();
    }

    private void detachCover(BaseCover cover) {
        if (attached.remove(cover)) {
            coverLayer.removeView(cover.b());
            cover.d();
        }
    }

    PlayerStateGetter getPlayerStateGetter() {
        return stateGetter;
    }

    void notifyReceiverEvent(BaseCover sender, int eventCode, Bundle bundle) {
        for (BaseCover cover : getCovers()) {
            if (cover != sender) {
                cover.f(eventCode, bundle);
            }
        }
        if (receiverEventListener != null) {
            receiverEventListener.onReceiverEvent(eventCode, bundle);
        }
    }

    @Override
    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (BaseCover cover : getCovers()) {
            cover.d(eventCode, bundle);
        }
    }

    @Override
    public void dispatchErrorEvent(int eventCode, Bundle bundle) {
        for (BaseCover cover : getCovers()) {
            cover.e(eventCode, bundle);
        }
    }

    @Override
    public void dispatchProducerData(String key, Object data) {
        for (BaseCover cover : getCovers()) {
            cover.a(key, data);
        }
    }
}
