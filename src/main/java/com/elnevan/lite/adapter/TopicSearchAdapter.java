/*
 * Binds topic search results (TopicBean.TopicInfo) into topic_list_item rows showing name,
 * description, a rounded icon, a follower count and an optional follow button. Whether the button
 * appears is fixed at construction, false for the no-argument constructor, and its style and text
 * follow the topic's collected state. Clicks on the button go to the owner's child-click listener.
 */
package com.elnevan.lite.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class TopicSearchAdapter extends BaseQuickAdapter {
    private boolean showFollowButton;

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Every item in the data list must be a TopicBean.TopicInfo, or this cast throws
        // ClassCastException.
        bindTopicItem(holder, (TopicBean.TopicInfo) o);
    }

    public TopicSearchAdapter() {
        super(R.layout.topic_list_item);
    }

    public TopicSearchAdapter(boolean showFollowButton) {
        super(R.layout.topic_list_item);
        this.showFollowButton = showFollowButton;
    }

    protected void bindTopicItem(BaseViewHolder holder, TopicBean.TopicInfo item) {
        holder.setText(R.id.tv_topic_content, item.getName());
        holder.setText(R.id.tv_topic_description, item.getDesc());
        holder.addOnClickListener(R.id.tv_topic_follow_button);
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            // newicon must be non-null because it is lower-cased; lower-casing makes ".GIF" match
            // too. GIF icons load through asGif so they stay animated, and both paths apply a
            // center crop with 5dp rounded corners on all corners.
            if (item.getNewicon().toLowerCase().endsWith(".gif")) {
                Glide.with(mContext)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().error(R.mipmap.default_icon)
                                .placeholder(R.mipmap.default_icon))
                        .asGif()
                        .load(item.getNewicon())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                                new CenterCrop(),
                                new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5.0F), 0,
                                        RoundedCornersTransformation.CornerType.ALL))))
                        .into(((ImageView) holder.getView(R.id.iv_topic_album)));
            } else {
                // Static icons also turn off Glide's fade animation.
                Glide.with(mContext)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().dontAnimate().error(R.mipmap.default_icon)
                                .placeholder(R.mipmap.default_icon))
                        .load(item.getNewicon())
                        .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(
                                new CenterCrop(),
                                new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5.0F), 0,
                                        RoundedCornersTransformation.CornerType.ALL))))
                        .into(((ImageView) holder.getView(R.id.iv_topic_album)));
            }
        }
        holder.getView(R.id.v_line).setVisibility(View.VISIBLE);
        TextView followButton = holder.getView(R.id.tv_topic_follow_button);
        // Hidden first so a recycled row does not keep a button when showFollowButton is false.
        followButton.setVisibility(View.GONE);
        if (showFollowButton) {
            followButton.setVisibility(View.VISIBLE);
            // Topics not yet collected show the dark "follow" style; collected ones show the grey
            // "followed" style.
            if (!item.isCollected()) {
                followButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                followButton.setBackgroundResource(R.drawable.personal_button_background);
                followButton.setText(StringUtils.getString(R.string.follow));
            } else {
                followButton.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999));
                followButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                followButton.setText(StringUtils.getString(R.string.followed));
            }
        }
        // A null or empty focus count is formatted as "0".
        holder.setText(R.id.tv_people_number,
                StringUtils.getString(R.string.follow_people_number,
                        new Object[]{NumberUtils.formatCount(!TextUtils.isEmpty(item.getFocusCount()) ? item.getFocusCount() : "0")}));
    }
}
