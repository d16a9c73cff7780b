package com.elnevan.lite.ui.home.fragment.home;

import com.elnevan.lite.bean.WsBean;

import java.util.LinkedList;

/**
 * First-in first-out queue of the news-bar messages that wait for their turn on the home screen.
 */
class WsMessageQueue {
    private LinkedList<WsBean> messages = new LinkedList<>();

    void add(WsBean message) {
        messages.addLast(message);
    }

    /**
     * Takes the oldest message out of the queue; null when it is empty.
     */
    WsBean next() {
        return messages.pollFirst();
    }

    int size() {
        return messages.size();
    }

    void clear() {
        messages.clear();
    }
}
