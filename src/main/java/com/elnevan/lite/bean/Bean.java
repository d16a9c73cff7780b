package com.elnevan.lite.bean;

/**
 * The server's answer envelope: code 1 is success, message is shown to the user.
 */
public class Bean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
