/*
 * An empty class with no fields or methods.
 */
package com.elnevan.lite.bean;

public class CashRecord {
}
