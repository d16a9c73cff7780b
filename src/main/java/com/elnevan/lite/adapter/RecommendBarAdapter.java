/*
 * Each bind sets every view in the row: the avatar, the nickname, the follow icon and the
 * visibility of the follow and animation views. A recycled row therefore never keeps another
 * user's state.
 */
package com.elnevan.lite.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.GuideBean;

/**
 * The bar of recommended users on the follow tab: avatar, nickname and a follow button
 * (iv_select), whose clicks go to the host's OnItemChildClickListener.
 */
public class RecommendBarAdapter extends BaseQuickAdapter<GuideBean.UserInfo, BaseViewHolder> {

    public RecommendBarAdapter() {
        super(R.layout.item_recommend_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, GuideBean.UserInfo item) {
        // The avatar is circle-cropped, with the default header icon as both placeholder and error
        // image.
        Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                .load(item.getAvatar()).into((ImageView) helper.getView(R.id.iv_recommend_avatar));
        helper.setText(R.id.tv_recommend_nickname, item.getNickname());
        // On every bind the follow button is shown and the animation view hidden, which undoes any
        // change made to a reused row.
        helper.setGone(R.id.iv_select, true);
        helper.setGone(R.id.iv_animation, false);
        // isSelect picks the followed icon; otherwise the row shows the follow icon.
        helper.setImageResource(R.id.iv_select, item.isSelect() ? R.mipmap.recommend_followed_icon : R.mipmap.recommend_follow_icon);
        helper.addOnClickListener(R.id.iv_select);
    }
}
