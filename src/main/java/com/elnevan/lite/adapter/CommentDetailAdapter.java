/*
 * Binds a comment thread into item_comment_detail rows. The first row is drawn as the main comment
 * on a white background, and the rest as replies below a divider. bindComment follows the
 * top-level comment binding: media via CommentImageAdapter, status notices, avatar, child click
 * targets, and a local praise toggle that updates the bean, redraws the row and notifies
 * OnItemClickListener. For replies that answer another user, buildReplySpannable prefixes that
 * user's name as a colored, tappable span and caches the result on the bean.
 */
package com.elnevan.lite.adapter;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.utils.TouchableSpan;
import com.elnevan.lite.widget.SpanTouchFixTextView;

public class CommentDetailAdapter extends BaseQuickAdapter {
    /**
     * Optional praise callback; when it is null, praise taps only update the bean and the row.
     */
    private OnItemClickListener itemClickListener;

    public CommentDetailAdapter() {
        super(R.layout.item_comment_detail);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a CommentBean; because the adapter is untyped, any other object fails
        // at this cast.
        bindComment(helper, (CommentBean) item);
    }

    protected void bindComment(final BaseViewHolder holder, final CommentBean item) {
        // Position 0 is the main comment, with no divider and a white background; later rows show
        // the divider over a transparent background. Both branches run on every bind because
        // holders are recycled.
        holder.setGone(R.id.line, holder.getLayoutPosition() == 0 ? false : true);
        if (holder.getLayoutPosition() == 0) {
            holder.setGone(R.id.line, false);
            holder.getConvertView().setBackgroundColor(Color.WHITE);
        } else {
            holder.setGone(R.id.line, true);
            holder.getConvertView().setBackgroundColor(Color.TRANSPARENT);
        }

        // images 列表
        RecyclerView images = (RecyclerView) holder.getView(R.id.rv_images);
        if (item.getImages() != null && !item.getImages().isEmpty()
                || item.getVideos() != null && !item.getVideos().isEmpty()) {
            images.setVisibility(View.VISIBLE);
            CommentImageAdapter imageAdapter = new CommentImageAdapter(images, item.getImages(), item.getVideos(), false);
            images.setAdapter(imageAdapter);
            // Long presses on media are forwarded as a child long-click on content_cover with the
            // header-adjusted position. For example, layout position 2 with one header reports 1,
            // and a position still inside the headers reports 0.
            imageAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (getOnItemChildLongClickListener() != null) {
                        getOnItemChildLongClickListener().onItemChildLongClick(CommentDetailAdapter.this, holder.getView(R.id.content_cover), holder.getLayoutPosition() >= getHeaderLayoutCount() ? holder.getLayoutPosition() - getHeaderLayoutCount() : 0);
                    }
                    return true;
                }
            });
        } else {
            images.setAdapter(null);
            images.setVisibility(View.GONE);
        }

        // 昵称
        holder.setText(R.id.tv_name, item.getUserNickname());
        // 评论时间
        holder.setText(R.id.tv_comment_time, TimeUtils.formatTimestamp(item.getDt()));
        // 点赞数
        holder.setText(R.id.tv_num, NumberUtils.formatCount(String.valueOf(item.getLikecount())));
        // 是否是作者
        holder.setGone(R.id.tv_author_tag, item.isAuthor());
        // 是否是精华评论
        holder.setGone(R.id.iv_excellent_flag, 1 == item.getIsexcellent());
        // 评论内容
        if (1 == item.getStatus()) {
            // Status 1 shows a grey deleted notice and status 2 a blocked notice in the normal
            // color, whatever the content holds.
            holder.setText(R.id.tv_content, "该评论已删除");
            StringUtils.setNormalTextColor((TextView) holder.getView(R.id.tv_content), R.color.color_999999);
            holder.setGone(R.id.tv_content, true);
        } else if (2 == item.getStatus()) {
            holder.setText(R.id.tv_content, "该评论已屏蔽");
            StringUtils.setNormalTextColor((TextView) holder.getView(R.id.tv_content), R.color.color_1c1c1c);
            holder.setGone(R.id.tv_content, true);
        } else {
            StringUtils.setNormalTextColor((TextView) holder.getView(R.id.tv_content), R.color.color_1c1c1c);
            // Direct replies show their content as plain text and hide the view when it is empty;
            // other replies always show the view with the "reply to" text.
            if (item.isReplyDirectly()) {
                holder.setText(R.id.tv_content, item.getContent());
                holder.setGone(R.id.tv_content, !TextUtils.isEmpty(item.getContent()));
            } else {
                holder.setGone(R.id.tv_content, true);
                SpanTouchFixTextView tv = (SpanTouchFixTextView) holder.getView(R.id.tv_content);
                // Configures the SpanTouchFixTextView's touch handling before the span text is
                // applied.
                tv.setNeedForceEventToParent(false);
                tv.setMovementMethodDefault();
                // The spannable is built only once per bean and then read back from
                // item.spannableContent.
                buildReplySpannable(item);
                tv.setText(item.spannableContent);
            }
        }

        // Resets the icon and hides the animation view that an earlier like may have left on a
        // recycled row.
        holder.setVisible(R.id.img_praise, true);
        holder.setVisible(R.id.iv_b_praise_icon_anim, false);
        // 图标
        holder.setImageResource(R.id.img_praise, item.isLiked() ? R.mipmap.praise_pressed_icon : R.mipmap.praise_normal_icon);
        holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, item.isLiked() ? R.color.color_F25168 : R.color.color_242424));

        // Skips the avatar load once the context's activity is destroyed, since Glide refuses
        // loads for a destroyed activity.
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                    .load(item.getUserAvatar()).into((ImageView) holder.getView(R.id.img_head));
        }

        // Child clicks and long presses on these ids go to the adapter's item-child listeners for
        // the caller to handle.
        holder.addOnClickListener(R.id.img_head);

        holder.addOnClickListener(R.id.tv_name);

        holder.addOnClickListener(R.id.content_cover);

        holder.addOnClickListener(R.id.tv_content);

        holder.addOnLongClickListener(R.id.tv_content);

        holder.addOnLongClickListener(R.id.content_cover);

        // Replaced on each bind so the closure targets this holder and the current bean.
        holder.getView(R.id.rl_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 网络检查
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    // With no network, a toast is shown and neither the bean nor the row changes.
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }
                // Unlike: sets the normal icon and color, hides the animation view, and lowers the
                // count (e.g. 5 becomes 4), updating the bean before the listener is told.
                if (item.isLiked()) {
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_normal_icon);
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_242424));

                    holder.getView(R.id.img_praise).setVisibility(View.VISIBLE);
                    holder.getView(R.id.iv_b_praise_icon_anim).setVisibility(View.INVISIBLE);

                    item.setLiked(false);
                    int count = item.getLikecount() - 1;
                    item.setLikecount(count);
                    holder.setText(R.id.tv_num, NumberUtils.formatCount(count + ""));
                    if (itemClickListener != null) {
                        itemClickListener.onUnpraise(item);
                    }
                } else {
                    // Like: records a digg_comment event with the comment id and page_from
                    // "comment_detail", which sets it apart from the same event sent by the
                    // top-level comment list with "detail".
                    RequestHashMap map = new RequestHashMap();
                    map.addParam("comment_id", String.valueOf(item.getId()));
                    map.addParam("page_from", "comment_detail");
                    AppTrackUpload.uploadEvent(mContext, "digg_comment", map);

                    item.setLiked(true);
                    // The count is raised from the bean's value (e.g. 4 becomes 5); then the
                    // listener runs and the frame animation replaces the static icon.
                    int count = item.getLikecount() + 1;
                    item.setLikecount(count);
                    holder.setText(R.id.tv_num, NumberUtils.formatCount(count + ""));
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_F25168));
                    if (itemClickListener != null) {
                        itemClickListener.onPraise(item);
                    }

                    ImageView praiseAnimView = ((ImageView) holder.getView(R.id.iv_b_praise_icon_anim));
                    holder.getView(R.id.img_praise).setVisibility(View.INVISIBLE);
                    praiseAnimView.setVisibility(View.VISIBLE);
                    praiseAnimView.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnimView.getDrawable();
                    animationDrawable.start();
                }
            }
        });
    }

    /**
     * Builds "回复 " + the reply user's nickname + "：" + content and stores it on the bean. It
     * returns at once if a cached spannable exists, so later changes to the name or content are
     * not picked up.
     */
    private void buildReplySpannable(final CommentBean item) {
        if (item.spannableContent != null) {
            return;
        }
        final String replyUserName = item.getReplyUserNickname();
        final String replyUserId = item.getReplyUserId();
        String content = item.getContent();

        String replyText = "回复 " + replyUserName + "：" + content;
        SpannableString ss = new SpannableString(replyText);
        // The spans cover only the nickname: with the three-character prefix and a nickname "Ann",
        // start is 3 and end is 6, leaving the colon and content unstyled.
        int start = "回复 ".length();
        int end = start + replyUserName.length();

        // Two spans share that range: a fixed blue foreground color and a touchable span that
        // opens the user's page. With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the
        // span, but text inserted at the end does not.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#4A93D3")),
                start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TouchableSpan(R.color.color_343434, R.color.color_343434, 0, 0) {
            // Created on the first tap and reused for later taps; it carries only the reply user's
            // id.
            UserInfo userInfo;

            @Override
            public void onSpanClick(View view) {
                // When the reply user is anonymous (flag 1), a toast is shown and no profile is
                // opened.
                if (1 == item.getReplyUserAnonymous()) {
                    ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                    return;
                }
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    userInfo.setId(replyUserId);
                }
                PageJumpIn.jumpToPersonalCenter(view.getContext(), userInfo);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only turns off the underline; the base class's updateDrawState is not invoked
                // here.
                ds.setUnderlineText(false);
            }
        }, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        item.spannableContent = ss;
    }

    /**
     * Replaces any earlier praise callback; passing null turns the notifications off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the bean after its liked flag and count have already been changed locally.
     */
    public interface OnItemClickListener {
        void onPraise(CommentBean item);

        void onUnpraise(CommentBean item);
    }
}
