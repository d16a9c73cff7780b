/*
 * Binds bean-consumption entries: a round icon, a title, a subtitle, the bean text and a status
 * button. The button's style shows whether the entry can be taken, and a tap on it is passed to
 * the host as an item child click on tv_status.
 */
package com.elnevan.lite.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.ConsumeBean;

public class ConsumeBeanAdapter extends BaseQuickAdapter<ConsumeBean,BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, ConsumeBean item) {
        bindBean(helper,item);
    }

    public ConsumeBeanAdapter() {
        super(R.layout.item_consume_bean);
    }

    protected void bindBean(BaseViewHolder helper, ConsumeBean item) {
        // A null item leaves the recycled row's views as they were.
        if (item!=null){

            Glide.with(mContext).
                    setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .circleCrop()
                            .error(R.mipmap.default_icon)
                            .placeholder(R.mipmap.default_icon))
                    .load(item.getIcon())
                    .into((ImageView) helper.getView(R.id.iv_icon));
            helper.setText(R.id.tv_title,item.getTitle());
            helper.setText(R.id.tv_content,item.getSubtitle());
            helper.setText(R.id.tv_beans,item.getBeantext());

            TextView button = (TextView) helper.getView(R.id.tv_status);
            // The dark style needs both limited == 0 and beanenough == 1. Any other pair, for
            // example limited 1, gets the grey style, but the text and the click listener are set
            // either way.
            if (item.getLimited()==0&&item.getBeanenough()==1){
                button.setTextColor(ContextCompat.getColor(mContext,R.color.color_242424));
                button.setBackgroundResource(R.drawable.personal_button_background);
            }else {
                button.setTextColor(ContextCompat.getColor(mContext,R.color.color_979797));
                button.setBackgroundResource(R.drawable.personal_button_grey_background);
            }
            button.setText(item.getBtntext());
            helper.addOnClickListener(R.id.tv_status);
        }
    }
}
