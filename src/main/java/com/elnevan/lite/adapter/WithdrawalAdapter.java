/*
 * Shows each CashBean as a row with a text line and a description line, and highlights the one row
 * whose layout position equals selectedPosition with the pressed background and a blue text color.
 * The setter only stores the index, so a caller must get rows rebound before convert redraws them
 * with the new highlight.
 */
package com.elnevan.lite.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.CashBean;

public class WithdrawalAdapter extends BaseQuickAdapter<CashBean, BaseViewHolder> {
    /**
     * -1 means no row is selected, because layout positions start at 0.
     */
    private int selectedPosition = -1;

    public WithdrawalAdapter() {
        super(R.layout.item_withdrawal);
    }

    @Override
    protected void convert(BaseViewHolder holder, CashBean item) {
        // The match is by row position, not by item, so if items are inserted or removed the
        // highlight stays at the old index.
        if (selectedPosition == holder.getLayoutPosition()) {
            holder.setBackgroundRes(R.id.ll, R.drawable.shape_withdrawal_pressed_bg);
            holder.setTextColor(R.id.tv, mContext.getResources().getColor(R.color.color_3C99FA));
            holder.setTextColor(R.id.tvDes, mContext.getResources().getColor(R.color.color_3C99FA));
        } else {
            holder.setBackgroundRes(R.id.ll, R.drawable.shape_withdrawal_normal_bg);
            holder.setTextColor(R.id.tv, mContext.getResources().getColor(R.color.color_666666));
            holder.setTextColor(R.id.tvDes, mContext.getResources().getColor(R.color.color_666666));
        }
        // Text is set after the colors on every bind, so a reused row never keeps the previous
        // item's labels.
        holder.setText(R.id.tv, item.getText());
        holder.setText(R.id.tvDes,item.getDesc());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
