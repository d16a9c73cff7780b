/*
 * Creates a fresh BaseEvent on each call, for the caller to fill in and post.
 */
package com.elnevan.lite.utils;

import com.elnevan.lite.event.BaseEvent;

public class EventFactory {

    public static BaseEvent createEvent() {
        BaseEvent baseEvent = new BaseEvent();
        return baseEvent;
    }
}
