package com.elnevan.lite.event;

/**
 * The app's EventBus message: type names the event, the other fields carry its values.
 */
public class BaseEvent {
    public String type;
    public Object data;
    public String value;
    public Boolean flag;
}
