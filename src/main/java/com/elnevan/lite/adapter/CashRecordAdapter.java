/*
 * Shows a flat list of group headers, records and empty markers in one RecyclerView; each item's
 * runtime class picks its view type, its layout and what is bound. Callers flatten the groups
 * themselves, so [group A, record, record, group B, record] gives five rows.
 */
package com.elnevan.lite.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.CashRecordsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the cash withdrawal records: a header per group (CashRecordsBean), then its records
 * (CashRecordsBean.CashRecordBean); any other item (a blank CashRecord) is the "no records" row.
 */
public class CashRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_RECORD = 2;
    private static final int TYPE_EMPTY = 3;
    /**
     * A raw list, so headers, records and other objects can share it.
     */
    private List records = new ArrayList();

    public void setRecords(List records) {
        // A null list becomes an empty one. The adapter is not notified here, so callers must
        // refresh it after setting records.
        this.records = records == null ? new ArrayList() : records;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = records.get(position);
        if (item instanceof CashRecordsBean) {
            return TYPE_GROUP;
        } else if (item instanceof CashRecordsBean.CashRecordBean) {
            return TYPE_RECORD;
        }
        // Anything that is neither class, such as the blank marker, uses the empty layout.
        return TYPE_EMPTY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.item_cash_record_group
                : viewType == TYPE_RECORD ? R.layout.item_cash_record : R.layout.item_cash_record_empty;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass just wraps the
        // inflated view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = records.get(position);
        View view = holder.itemView;
        // Empty rows bind nothing and show their layout as inflated.
        if (item instanceof CashRecordsBean) {
            ((TextView) view.findViewById(R.id.tv_group_title)).setText(((CashRecordsBean) item).getTitle());
        } else if (item instanceof CashRecordsBean.CashRecordBean) {
            CashRecordsBean.CashRecordBean record = (CashRecordsBean.CashRecordBean) item;
            ((TextView) view.findViewById(R.id.tvName)).setText(record.getTitle());
            ((TextView) view.findViewById(R.id.tvTime)).setText(record.getTime());
            ((TextView) view.findViewById(R.id.tvNum)).setText(record.getMoney());
            ((TextView) view.findViewById(R.id.tvStatus)).setText(record.getStatus());
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
