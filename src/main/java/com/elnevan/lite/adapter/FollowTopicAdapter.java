/*
 * Binds topic rows from follow_topic_item, showing the icon, name, description, formatted follower
 * count and a follow button. The button is styled by whether the topic is collected. It is
 * registered with addOnClickListener so taps reach the adapter's child-click handling.
 * setHideFollowButton removes the button from rows bound afterwards.
 */
package com.elnevan.lite.adapter;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FollowTopicAdapter extends BaseQuickAdapter<TopicBean.TopicInfo, BaseViewHolder> {

    /**
     * Defaults to false, so the button is shown. It is read on each bind, so a change only affects
     * rows bound afterwards.
     */
    private boolean hideFollowButton;

    public FollowTopicAdapter() {
        super(R.layout.follow_topic_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, TopicBean.TopicInfo topicInfo) {
        bindTopicInfo(baseViewHolder, topicInfo);
    }

    protected void bindTopicInfo(BaseViewHolder viewHolder, TopicBean.TopicInfo topicInfo) {
        // A null topic skips binding and leaves the recycled row's views as they were.
        if (topicInfo != null) {
            loadTopicAlbum(topicInfo.getNewicon(), viewHolder);
            viewHolder.setText(R.id.tv_topic_content, topicInfo.getName());  // 话题的内容，一条话题
            viewHolder.setText(R.id.tv_topic_description, topicInfo.getDesc());  // 话题介绍
            // A null or empty follower count is shown as "0" before NumberUtils.formatCount formats it.
            viewHolder.setText(R.id.tv_people_number, StringUtils.getString(R.string.follow_people_number, NumberUtils.formatCount(
                    !TextUtils.isEmpty(topicInfo.getFocusCount())?topicInfo.getFocusCount():"0")));  // 关注话题的人数

            // Here setGone's flag means visibility: true shows the button, and false, in the else
            // branch, removes it.
            if (!hideFollowButton) {
                viewHolder.setGone(R.id.tv_topic_follow_button, true);
                viewHolder.addOnClickListener(R.id.tv_topic_follow_button);
                TextView tvCollcetHashTag = viewHolder.getView(R.id.tv_topic_follow_button);
                // A collected topic gets grey text with the "followed" label. Otherwise it gets
                // dark text with the "follow" label.
                if (topicInfo.isCollected()) {
                    tvCollcetHashTag.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
                    tvCollcetHashTag.setBackgroundResource(R.drawable.personal_button_grey_background);
                    tvCollcetHashTag.setText(StringUtils.getString(R.string.followed));
                } else {
                    tvCollcetHashTag.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                    tvCollcetHashTag.setBackgroundResource(R.drawable.personal_button_background);
                    tvCollcetHashTag.setText(StringUtils.getString(R.string.follow));
                }
            } else {
                viewHolder.setGone(R.id.tv_topic_follow_button, false);
            }
        }
    }

    /**
     * Expects a non-null icon url, since toLowerCase is called on it. The check is
     * case-insensitive, and both branches center-crop with 5dp rounded corners.
     */
    private void loadTopicAlbum(String topicAlbum, BaseViewHolder viewHolder) {
        if (topicAlbum.toLowerCase().endsWith(".gif")) {
            Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().centerCrop().placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon))
                    .asGif().load(topicAlbum).apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5f), 0)))
            ).into((ImageView) viewHolder.getView(R.id.iv_topic_album));
        } else {
            Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().dontAnimate().centerCrop().
                    placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)).load(topicAlbum)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5f),
                            0)))).into((ImageView) viewHolder.getView(R.id.iv_topic_album));
        }
    }

    /**
     * Call before the rows are bound, or refresh the adapter, for the change to show.
     */
    public void setHideFollowButton(boolean hideFollowButton) {
        this.hideFollowButton = hideFollowButton;
    }
}
