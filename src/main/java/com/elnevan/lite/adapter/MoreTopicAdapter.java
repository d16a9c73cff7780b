/*
 * Binds each TopicBean.TopicInfo to a more_topic_item row showing a rounded topic picture, name,
 * description, follower count and a follow button. convertTopic fills the text, registers the
 * button for child clicks and styles it from isCollected. loadTopicImage chooses an animated GIF
 * load or a static one from the URL ending, and both apply a center crop with corner radius
 * ScreenUtils.dp2px(mContext, 5). A null item leaves the row unchanged.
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

/**
 * 更多话题列表的适配器
 */
public class MoreTopicAdapter extends BaseQuickAdapter<TopicBean.TopicInfo, BaseViewHolder> {


    public MoreTopicAdapter() {
        super(R.layout.more_topic_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicBean.TopicInfo item) {
        convertTopic(helper, item);

    }

    /**
     * 设置更多话题列表的条目值
     * @param baseViewHolder
     * @param item
     */
    protected void convertTopic(BaseViewHolder baseViewHolder, TopicBean.TopicInfo item) {
        if (item != null) {
            loadTopicImage(item.getNewicon(), baseViewHolder);
            baseViewHolder.setText(R.id.tv_topic_content, item.getName());
            baseViewHolder.setText(R.id.tv_topic_description, item.getDesc());
            // An empty or null focus count is shown as "0" before formatting, so the text never
            // has an empty number.
            baseViewHolder.setText(R.id.tv_people_number, StringUtils.getString(R.string.follow_people_number, NumberUtils.formatCount(TextUtils.isEmpty(item.getFocusCount()) ? "0" : item.getFocusCount())));
            baseViewHolder.addOnClickListener(R.id.tv_topic_follow_button);
            TextView follow = baseViewHolder.getView(R.id.tv_topic_follow_button);
            // Collected topics get the grey "followed" style and the others get the dark-text
            // "follow" style. Both branches set text, colour and background, so reused rows carry
            // nothing over.
            if (item.isCollected()) {
                follow.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
                follow.setBackgroundResource(R.drawable.personal_button_grey_background);
                follow.setText(StringUtils.getString(R.string.followed));
            } else {
                follow.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333));
                follow.setBackgroundResource(R.drawable.personal_button_background);
                follow.setText(StringUtils.getString(R.string.follow));
            }
        }
    }

    // 加载话题 图片/gif
    private void loadTopicImage(String newIconUrl, BaseViewHolder holder) {
        // The URL must be non-null because it is lowercased first. The check ignores case, so both
        // "a.gif" and "a.GIF" take the GIF path.
        if (newIconUrl.toLowerCase().endsWith(".gif")) {
            // asGif decodes the file as an animation, and the same rounded center crop as the
            // static path is applied on top.
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon))
                    .asGif()
                    .load(newIconUrl)
                    .apply(RequestOptions
                            .bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(),
                                    new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5), 0))))
                    .into((ImageView) holder.getView(R.id.iv_topic_album));
        } else {
            // dontAnimate stops a crossfade on static images. The applied transform takes over
            // from the default centerCrop and adds rounded corners with radius
            // ScreenUtils.dp2px(mContext, 5).
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(R.mipmap.default_icon)
                            .error(R.mipmap.default_icon))
                    .load(newIconUrl)
                    .apply(RequestOptions
                            .bitmapTransform(new MultiTransformation<Bitmap>(new CenterCrop(),
                                    new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 5), 0))))
                    .into((ImageView) holder.getView(R.id.iv_topic_album));
        }
    }

}
