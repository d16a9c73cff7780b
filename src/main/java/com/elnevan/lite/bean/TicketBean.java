/*
 * Holds no fields and declares only an empty nested type.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * Lottery tickets.
 */
public class TicketBean implements Serializable {
    public static class TicketInfo implements Serializable {
    }
}
