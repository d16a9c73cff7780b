package com.elnevan.lite.widget.wheel;

/**
 * Hears the value picked in a one-level wheel dialog and its position.
 */
public interface SelectDataListener {
    void onSelected(String text, int position);
}
