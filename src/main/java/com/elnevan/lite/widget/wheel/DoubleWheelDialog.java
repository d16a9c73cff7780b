/*
 * Fills two NumberPicker wheels from a JSON asset. setData reads the root array a FiledName points
 * at and collects each item's name and its sub-items' names into two parallel lists indexed by the
 * first wheel's value. It then shows the first list and the first item's sub-items. Turning the
 * first wheel swaps the second wheel's values to the chosen item's sub-items. Confirming joins the
 * two chosen names with a dash and passes them, with both positions, to the listener.
 */
package com.elnevan.lite.widget.wheel;

import android.content.Context;
import android.widget.NumberPicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks an item and one of its sub-items (e.g. a province and a city) on two wheels, from a JSON
 * asset described by a FiledName, and reports them as "first-second".
 */
public class DoubleWheelDialog extends WheelDialog {
    private final NumberPicker firstWheel;
    private final NumberPicker secondWheel;
    private final List<String> firstNames = new ArrayList<>();
    /**
     * Entry i holds the sub-item names of firstNames entry i; after a successful setData both
     * lists have the same size.
     */
    private final List<List<String>> secondNames = new ArrayList<>();
    private SelectSecondLevelDataListener listener;

    public DoubleWheelDialog(Context context) {
        super(context);
        firstWheel = addWheel();
        secondWheel = addWheel();
        firstWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Because the wheel's minimum is 0, the new value is directly an index into
                // firstNames.
                showSecondLevel(newVal);
            }
        });
    }

    public void setData(String title, FiledName fields) {
        titleView.setText(title);
        List<String> parsedFirst = new ArrayList<>();
        List<List<String>> parsedSecond = new ArrayList<>();
        // try-with-resources closes the reader on both the normal and the failing path.
        try (Reader reader = new InputStreamReader(getContext().getAssets().open(fields.fileName), "UTF-8")) {
            JsonArray items = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray(fields.rootKey);
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                parsedFirst.add(item.get(fields.firstNameKey).getAsString());
                List<String> names = new ArrayList<>();
                JsonArray subItems = item.getAsJsonArray(fields.secondListKey);
                // An item without the sub-list key gets an empty list, which showSecondLevel fills
                // later.
                if (subItems != null) {
                    for (JsonElement sub : subItems) {
                        names.add(sub.getAsJsonObject().get(fields.secondNameKey).getAsString());
                    }
                }
                parsedSecond.add(names);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return;
        }
        firstNames.clear();
        firstNames.addAll(parsedFirst);
        secondNames.clear();
        secondNames.addAll(parsedSecond);
        // With no items the wheels are left as they were; onConfirm then reports nothing because
        // firstNames is empty.
        if (firstNames.isEmpty()) {
            return;
        }
        // Displayed values are cleared before the range changes, so the new range never meets the
        // old array, which may be shorter than the new range.
        firstWheel.setDisplayedValues(null);
        firstWheel.setMinValue(0);
        firstWheel.setMaxValue(firstNames.size() - 1);
        firstWheel.setDisplayedValues(firstNames.toArray(new String[0]));
        firstWheel.setValue(0);
        showSecondLevel(0);
    }

    private void showSecondLevel(int first) {
        List<String> names = secondNames.get(first);
        // An item with no sub-items gets its own name as the only sub-item. The stored list is
        // changed, so confirming it yields "X-X" for an item named X.
        if (names.isEmpty()) {
            names.add(firstNames.get(first));
        }
        secondWheel.setDisplayedValues(null);
        secondWheel.setMinValue(0);
        secondWheel.setMaxValue(names.size() - 1);
        secondWheel.setDisplayedValues(names.toArray(new String[0]));
        // Every change of the first wheel resets the second wheel to its first entry.
        secondWheel.setValue(0);
    }

    public void setListener(SelectSecondLevelDataListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null && !firstNames.isEmpty()) {
            int first = firstWheel.getValue();
            int second = secondWheel.getValue();
            // For example, first 2 and second 0 give firstNames entry 2, a dash, and that item's
            // first sub-item name.
            listener.onSelected(firstNames.get(first) + "-" + secondNames.get(first).get(second), first, second);
        }
    }
}
