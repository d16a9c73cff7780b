/*
 * Binds each active user's avatar into a single item layout and loads it with Glide as a
 * center-cropped circle.
 */
package com.elnevan.lite.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.TopicDetailBean;

/**
 * The row of the most active users' avatars in the topic detail header.
 */
public class ActiveUsersAdapter extends BaseQuickAdapter<TopicDetailBean.UserInfo, BaseViewHolder> {

    public ActiveUsersAdapter() {
        super(R.layout.item_active_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicDetailBean.UserInfo item) {
        // The default header icon shows while the avatar loads and when loading fails.
        Glide.with(mContext).load(item.getAvatar()).apply(new RequestOptions().centerCrop().circleCrop()
                .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                .into((ImageView) helper.getView(R.id.iv_active_user_avatar));
    }
}
