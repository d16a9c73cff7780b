/*
 * Binds each FriendsBean.UsersBean to a friends_item row showing rank, nickname, circular avatar
 * and a follow button. convertFriend fills the row and registers child clicks on the avatar,
 * nickname and follow button for the adapter's child-click listener. It picks the button style
 * from two booleans: whether the current user follows the friend, and whether the friend follows
 * back. Every branch sets the button's text, colour, background and visibility, so reused rows
 * carry nothing over.
 */
package com.elnevan.lite.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FriendsBean;
import com.elnevan.lite.utils.Preferences;

/**
 * 好友列表的适配器
 */
public class FriendsAdapter extends BaseQuickAdapter<FriendsBean.UsersBean, BaseViewHolder> {


    public FriendsAdapter() {
        super(R.layout.friends_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendsBean.UsersBean item) {
        convertFriend(helper, item);

    }

    /**
     *设置好友榜单列表的条目值
     * @param helper
     * @param item
     */
    protected void convertFriend(BaseViewHolder helper, FriendsBean.UsersBean item) {
        // The rank is the layout position plus one, so the first row shows "1" and the tenth shows
        // "10".
        helper.setText(R.id.tv_order_number, String.valueOf(helper.getLayoutPosition() + 1));
        helper.setText(R.id.tv_friend_nickname, item.getNickname());
        helper.setText(R.id.tv_beans, "+" + item.getNum() + "豆子");
        helper.setGone(R.id.tv_beans, false);
        Glide.with(mContext)
                .setDefaultRequestOptions(new RequestOptions()
                        .centerCrop()
                        .circleCrop()
                        .error(R.mipmap.default_header_icon)
                        .placeholder(R.mipmap.default_header_icon))
                .load(item.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_friend_icon));
        helper.addOnClickListener(R.id.iv_friend_icon);
        helper.addOnClickListener(R.id.tv_friend_nickname);
        helper.addOnClickListener(R.id.tv_follow);
        TextView follow = (TextView) helper.getView(R.id.tv_follow);
        // Following and followed back gives the grey "相互关注". Following only gives the grey "已关注".
        // Not following gives the dark-text "关注" style.
        if (item.getCurrentFollowTarget()) {//当前用户是否关注了好友
            if (item.getTargetFollowCurrent()) {//好友是否关注了当前用户
                follow.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
                follow.setBackgroundResource(R.drawable.personal_button_grey_background);
                follow.setText("相互关注");
            } else {
                follow.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
                follow.setBackgroundResource(R.drawable.personal_button_grey_background);
                follow.setText("已关注");
            }
        } else {
            follow.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
            follow.setBackgroundResource(R.drawable.personal_button_background);
            follow.setText("关注");
        }
        // The button is hidden when Preferences.getUserId() is non-empty and equals the item id.
        if(!TextUtils.isEmpty(Preferences.getUserId()) && Preferences.getUserId().equals(item.getId())){
            //自己 的按钮隐藏
            follow.setVisibility(View.GONE);
        } else {
            // This restores visibility on a reused row that was hidden as the user's own entry.
            follow.setVisibility(View.VISIBLE);
        }
    }
}
