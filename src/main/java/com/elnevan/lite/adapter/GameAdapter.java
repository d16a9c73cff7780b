/*
 * Binds each GameTaskBean to an item_game row with its title, description and an icon loaded by
 * Glide, which shows default_icon while loading and when the load fails. convert only forwards to
 * convertGame.
 */
package com.elnevan.lite.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.GameTaskBean;

/**
 * 游戏的适配器
 */
public class GameAdapter extends BaseQuickAdapter<GameTaskBean, BaseViewHolder> {


    public GameAdapter() {
        super(R.layout.item_game);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameTaskBean item) {
        convertGame(helper, item);

    }

    /**
     * 设置游戏的条目
     * @param helper
     * @param item
     */
    protected void convertGame(BaseViewHolder helper, GameTaskBean item) {
        helper.setText(R.id.tvName, item.getTitle());
        helper.setText(R.id.tvDes, item.getDesc());
        // Each bind starts a new Glide load into the same ImageView, which replaces the image left
        // by the item previously bound there.
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .error(R.mipmap.default_icon)
                        .placeholder(R.mipmap.default_icon)
                )
                .load(item.getIcon()).into((ImageView) helper.getView(R.id.img));
    }
}
