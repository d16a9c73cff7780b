package com.elnevan.lite.widget.wheel;

/**
 * Hears the pair picked in a two-level wheel dialog ("first-second") and both positions.
 */
public interface SelectSecondLevelDataListener {
    void onSelected(String text, int itemPositionFirst, int itemPositionSecond);
}
