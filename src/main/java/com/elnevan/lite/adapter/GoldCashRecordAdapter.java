/*
 * Binds each GoldCashRecordBean to an item_gold_cash_record row, writing its title, time and
 * number straight into text views. convert forwards to convertGoldCashRecord.
 */
package com.elnevan.lite.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.GoldCashRecordBean;

/**
 * 金币记录的适配器
 */
public class GoldCashRecordAdapter extends BaseQuickAdapter<GoldCashRecordBean, BaseViewHolder> {


    public GoldCashRecordAdapter() {
        super(R.layout.item_gold_cash_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoldCashRecordBean item) {
        convertGoldCashRecord(helper, item);

    }

    /**
     * 设置金币记录的条目
     * @param helper
     * @param item
     */
    protected void convertGoldCashRecord(BaseViewHolder helper, GoldCashRecordBean item) {
        helper.setText(R.id.tvName, item.getTitle());
        helper.setText(R.id.tvTime, item.getTime());
        // All three fields are written on every bind, so a reused row shows only the current
        // record.
        helper.setText(R.id.tvNum, item.getNum());
    }
}
