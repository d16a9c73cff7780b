/*
 * Shows a list of plain rule strings, one per lottery_rules_item row.
 */
package com.elnevan.lite.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;

/**
 * 抽奖规则的适配器
 */
public class LotteryRulesAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public LotteryRulesAdapter() {
        super(R.layout.lottery_rules_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        convertLotteryRule(helper, item);
    }


    /**
     * The string goes into tv_rule as is, with no numbering or formatting added.
     */
    protected void convertLotteryRule(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_rule, item);

    }
}
