/*
 * Binds top-level CommentBean entries into item_comment rows, each with nested lists for replies
 * and media. bindComment fills the row from the bean and builds a fresh CommentSubAdapter and
 * CommentImageAdapter when there is content for them. It also registers child click and long-click
 * targets, which the adapter's listeners receive. The praise button is handled locally: it flips
 * the bean's liked flag and count, redraws the row, and then notifies the optional
 * OnItemClickListener. Because rows are recycled, each visibility and style is set in both
 * branches of every check.
 */
package com.elnevan.lite.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentBean, BaseViewHolder> {
    /**
     * Optional praise callback; when it is null, taps only update the bean and the row.
     */
    private OnItemClickListener itemClickListener;

    public CommentAdapter() {
        super(R.layout.item_comment);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {
        bindComment(helper, item);
    }

    /**
     * Runs on every bind, and also installs the praise click handler, whose closure captures this
     * holder and item.
     */
    protected void bindComment(final BaseViewHolder holder, final CommentBean item) {

        RecyclerView subCommentsView = (RecyclerView) holder.getView(R.id.rv_sub_comment);
        // 子评论列表
        List<CommentBean> subCommentList = item.getReplys();
        // With replies, the sub-comment block is shown and the reply prompt hidden (setGone with
        // true means visible). A new sub-adapter is attached on each bind, and the total label
        // shows the comment count.
        if (subCommentList != null && !subCommentList.isEmpty()) {

            holder.setGone(R.id.ll_sub_comment, true);
            holder.setGone(R.id.tv_reply, false);
            CommentSubAdapter commentSubAdapter = new CommentSubAdapter();
            subCommentsView.setLayoutManager(new LinearLayoutManager(subCommentsView.getContext(),
                    LinearLayoutManager.VERTICAL, false));
            subCommentsView.setAdapter(commentSubAdapter);
            commentSubAdapter.setNewData(subCommentList);
            holder.setText(R.id.tv_total, StringUtils.getString(R.string.comment_all, item.getCommentcount()));
        } else {
            // Without replies, the nested adapter is detached so no stale list stays. The reply
            // prompt shows the "all" text when the count is above zero and the plain reply prompt
            // otherwise.
            holder.setGone(R.id.ll_sub_comment, false);
            holder.setGone(R.id.tv_reply, true);
            subCommentsView.setAdapter(null);
            holder.setText(R.id.tv_reply, item.getCommentcount() > 0 ? StringUtils.getString(R.string.comment_all, item.getCommentcount())
                    : StringUtils.getString(R.string.comment_reply));
        }

        // images列表
        RecyclerView images = (RecyclerView) holder.getView(R.id.rv_images);
        // The media list appears when either images or videos is non-empty; both lists, even if
        // one is null, go to CommentImageAdapter.
        if (item.getImages() != null && !item.getImages().isEmpty()
                || item.getVideos() != null && !item.getVideos().isEmpty()) {
            images.setVisibility(View.VISIBLE);
            CommentImageAdapter imageAdapter = new CommentImageAdapter(images, item.getImages(), item.getVideos(), false);
            images.setAdapter(imageAdapter);
            // A long press on any media tile is reported as a child long-click on content_cover,
            // so the caller handles it like a long press on the comment body.
            imageAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                    if (getOnItemChildLongClickListener() != null) {
                        // The reported position subtracts header rows: layout position 3 with one
                        // header becomes 2, and a position inside the headers falls back to 0.
                        getOnItemChildLongClickListener().onItemChildLongClick(CommentAdapter.this, holder.getView(R.id.content_cover), holder.getLayoutPosition() >= getHeaderLayoutCount() ? holder.getLayoutPosition() - getHeaderLayoutCount() : 0);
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
            // Status 1 shows a fixed deleted notice in grey, and status 2 a blocked notice; both
            // force the content view visible whatever the bean's content holds.
            holder.setText(R.id.tv_content, "该评论已删除");
            StringUtils.setNormalTextColor((TextView) holder.getView(R.id.tv_content), R.color.color_999999);
            holder.setGone(R.id.tv_content, true);
        } else if (2 == item.getStatus()) {
            holder.setText(R.id.tv_content, "该评论已屏蔽");
            StringUtils.setNormalTextColor((TextView) holder.getView(R.id.tv_content), R.color.color_1c1c1c);
            holder.setGone(R.id.tv_content, true);
        } else {
            // Normal comments restore the default text color, which a deleted row may have changed
            // on this recycled view, and hide the content view when the text is empty.
            StringUtils.setNormalTextColor((TextView) holder.getView(R.id.tv_content), R.color.color_1c1c1c);
            holder.setGone(R.id.tv_content, !TextUtils.isEmpty(item.getContent()));
            holder.setText(R.id.tv_content, item.getContent());
        }

        // Resets the static icon and hides the animation view, which a recycled row may still show
        // from an earlier like.
        holder.setVisible(R.id.img_praise, true);
        holder.setVisible(R.id.iv_b_praise_icon_anim, false);
        // 图标
        holder.setImageResource(R.id.img_praise, item.isLiked() ? R.mipmap.praise_pressed_icon : R.mipmap.praise_normal_icon);
        holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, item.isLiked() ? R.color.color_F25168 : R.color.color_242424));

        // Skips the avatar load once the context's activity is destroyed, because Glide rejects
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

        // These ids are routed to the adapter's item-child click listener; content_cover and
        // tv_content also report long presses.
        holder.addOnClickListener(R.id.tv_reply);

        holder.addOnClickListener(R.id.tv_total);

        holder.addOnClickListener(R.id.img_head);

        holder.addOnClickListener(R.id.tv_name);

        holder.addOnClickListener(R.id.tv_content);

        holder.addOnClickListener(R.id.content_cover);
        holder.addOnLongClickListener(R.id.content_cover);

        holder.addOnLongClickListener(R.id.tv_content);

        // Praise is handled here rather than as a child click so the row updates at once; each
        // bind replaces the previous listener.
        holder.getView(R.id.rl_praise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 网络检查
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    // With no network, only a toast is shown and neither the bean nor the row
                    // changes.
                    ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    return;
                }

                // Unlike: restores the normal icon and color, hides the animation view, and lowers
                // the count (e.g. 10 becomes 9) before telling the listener.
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
                    // Like: uploads a digg_comment tracking event tagged with this comment's id
                    // and page_from "detail", then raises the count (e.g. 9 becomes 10) and
                    // notifies the listener.
                    RequestHashMap map = new RequestHashMap();
                    map.addParam("comment_id", String.valueOf(item.getId()));
                    map.addParam("page_from", "detail");
                    AppTrackUpload.uploadEvent(mContext, "digg_comment", map);

                    item.setLiked(true);

                    int count = item.getLikecount() + 1;
                    item.setLikecount(count);
                    holder.setText(R.id.tv_num, NumberUtils.formatCount(count + ""));
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_F25168));
                    if (itemClickListener != null) {
                        itemClickListener.onPraise(item);
                    }

                    // The static icon is hidden, and the frame animation drawable is loaded into
                    // the animation view and started; the next bind or an unlike resets these
                    // views.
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
