package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * The answer of the chat-status call; no field of it is read.
 */
public class RongStatusBean implements Serializable {
}
