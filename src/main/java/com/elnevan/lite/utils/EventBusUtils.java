/*
 * Posts the event to the default EventBus, which delivers it to the subscribers for its type.
 */
package com.elnevan.lite.utils;

import com.elnevan.lite.event.BaseEvent;

import de.greenrobot.event.EventBus;

public class EventBusUtils {
    public static void post(BaseEvent event) {
        EventBus.getDefault().post(event);
    }
}
