/*
 * Custom dislike dialog for the bytedance ad SDK, built on its TTDislikeDialogAbstract base class.
 * The constructor flattens the nested filter words into a list of leaf words, which the inner
 * adapter shows as plain text rows once onCreate binds the list view. Tapping a row dismisses the
 * dialog and passes the tapped word to the optional listener. The layout id and list id the base
 * class needs come from the overrides.
 */
package com.elnevan.lite.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.elnevan.lite.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    /**
     * Holds leaf words only. The list is never null, because expandFilterWords always returns a
     * new list, which is empty for null input.
     */
    final List<FilterWord> filterWords;

    public DislikeDialog(@NonNull Context context, List<FilterWord> list) {
        super(context);
        filterWords = expandFilterWords(list);
    }

    private OnDislikeItemClick itemClickListener;
    public void setItemClickListener(OnDislikeItemClick listener) {
        this.itemClickListener = listener;
    }

    /**
     * Recursively replaces each word that has second options with its expanded options, and drops
     * the parent word itself. For example, [A, B(B1, B2), C] becomes [A, B1, B2, C].
     */
    private List<FilterWord> expandFilterWords(List<FilterWord> filterWords) {
        List<FilterWord> firstSubFilterWords = new ArrayList<>();
        if (filterWords != null) {
            for (FilterWord filterWord : filterWords) {
                if (filterWord.hasSecondOptions()) {
                    firstSubFilterWords.addAll(expandFilterWords(filterWord.getOptions()));
                } else {
                    firstSubFilterWords.add(filterWord);
                }
            }
        }
        return firstSubFilterWords;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This id must match the one returned by getTTDislikeListViewIds.
        TTDislikeListView listView = (TTDislikeListView) findViewById(R.id.lv_dislike_custom);
        listView.setAdapter(new MyDislikeAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener is notified.
                dismiss();
                if (itemClickListener != null) {
                    FilterWord filterWord = null;
                    // Any failure while reading the item is swallowed, so the listener may receive
                    // null.
                    try {
                         filterWord = (FilterWord) parent.getAdapter().getItem(position);
                    } catch (Throwable e) {

                    }
                    itemClickListener.onItemDisliked(filterWord);
                }
            }
        });
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};
    }

    @Override
    public int getLayoutId() {
        return R.layout.dlg_dislike_custom;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }


    /**
     * Shows filterWords in order, one row per leaf word.
     */
    class MyDislikeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterWord filterWord = (FilterWord) getItem(position);
            // A new TextView is built for every row and convertView is never reused. The padding
            // of 40 is in raw pixels.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(filterWord.getName());
            return textView;
        }
    }

    /**
     * The argument can be null when the tapped item could not be read.
     */
    public interface OnDislikeItemClick {
        void onItemDisliked(FilterWord filterWord);
    }
}
