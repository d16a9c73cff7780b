/*
 * Shows up to three highlighted comments of one feed in a nested RecyclerView, each with avatar,
 * nickname, text, like count and optional images or videos. The adapter holds the comment list,
 * the parent feed, the feed's position in the outer list and a callback set through setCallBack.
 * Binding reads these fields and wires click handlers that open a user's page, open the feed
 * detail or toggle a like. A like updates the CommentInfo in place, redraws the row, plays a frame
 * animation and reports the change through onPraiseChanged, so setCallBack must be called before a
 * like is tapped.
 */
package com.elnevan.lite.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.GlideCircleTransform;
import com.elnevan.lite.utils.NumberUtils;

import java.util.List;

/**
 * 神评论的适配器
 */
public class GodCommentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The list is stored as passed, not copied. getItemCount and every bind read it directly.
     */
    private List<FeedListBean.CommentInfo> comments;
    /**
     * The feed these comments belong to. Row clicks open its detail page.
     */
    private FeedListBean feed;
    private String sourceType;
    /**
     * The feed's position in the outer list, passed back unchanged through onVideoItemClick.
     */
    private int position;
    /**
     * Set only through setCallBack, and null until then.
     */
    private GodCommentCallBack callBack;


    public interface GodCommentCallBack {
        /**
         * Receives the comment's objid as a string, the comment's id and the new liked state after
         * a tap.
         */
        void onPraiseChanged(String objectId, String commentId, Boolean is_praised);

        /**
         * Called with the stored feed position when a tapped row belongs to a category-1 feed that
         * has at least one video.
         */
        void onVideoItemClick(int position);
    }

    public GodCommentAdapter(Context context, List<FeedListBean.CommentInfo> comments, FeedListBean feed,
                             String sourceType, int position) {
        this.context = context;
        this.comments = comments;
        this.feed = feed;
        this.sourceType = sourceType;
        this.position = position;
    }

    @NonNull
    @Override
    public GodViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_god_comment, viewGroup, false);
        return new GodViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindGodComment(((GodViewHolder) viewHolder), i);
    }

    /**
     * Fills one row from comments.get(i) and registers every listener again, so a reused holder
     * always acts on the comment now bound. Nothing is drawn when the list or the entry is null.
     */
    public void bindGodComment(@NonNull GodViewHolder holder, int i) {
        if (i == 0) {
            holder.godIcon.setVisibility(View.GONE);
        } else {
            holder.godIcon.setVisibility(View.GONE);
        }
        if (comments != null && comments.get(i) != null) {
            final FeedListBean.CommentInfo info = comments.get(i);
            if (info.getUserInfo() != null) {
                final UserInfo user = info.getUserInfo();
                // When ActivityUtils.isActivityDestroyed(context) is true the avatar load is skipped; the nickname
                // is still set.
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .transforms(new GlideCircleTransform())
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .asBitmap()
                            .load(user.getAvatar())
                            .into(holder.userIcon);
                }
                holder.nickname.setText(user.getNickname());
            }
            // The static like icon is restored on each bind so a reused row never shows a
            // half-played animation from another comment.
            holder.praiseIcon.setVisibility(View.VISIBLE);
            holder.praiseAnimIcon.setVisibility(View.INVISIBLE);
            holder.praiseCount.setText(NumberUtils.formatCount(info.getLikecount()));
            // 0没点赞 1点赞
            holder.praiseIcon.setImageResource(info.getIsLiked() == 0 ? R.mipmap.praise_normal_icon : R.mipmap.praise_pressed_icon);
            holder.praiseCount.setTextColor(context.getResources().getColor(info.getIsLiked() == 0 ? R.color.color_666666 : R.color.color_F25168));
            holder.content.setText(info.getContent());

            // Empty or null content hides the text view instead of leaving a blank gap.
            if (TextUtils.isEmpty(info.getContent())) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
            }

            // Tapping the avatar or the nickname opens the personal page of the comment's author.
            // Nothing happens when the comment has no user info.
            holder.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sourceType.equals("1")) {

                    } else if (sourceType.equals("2")) {

                    }
                    if (info.getUserInfo() != null) {
                        PageJumpIn.jumpToPersonalCenter(context, comments.get(i).getUserInfo());
                    }
                }
            });
            holder.nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sourceType.equals("1")) {

                    } else if (sourceType.equals("2")) {

                    }
                    if (info.getUserInfo() != null) {
                        PageJumpIn.jumpToPersonalCenter(context, comments.get(i).getUserInfo());
                    }
                }
            });
            // Tapping the row opens the feed detail. If the feed is category 1, has at least one
            // video and a callback is set, onVideoItemClick also gets the stored position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sourceType.equals("1")) {

                    }
                    if (feed != null) {
                        PageJumpIn.jumpToFeedDetail(context, feed, "TYPE_FEED_ITEM");
                        if (callBack!=null&&feed!=null) {
                            if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0)
                                callBack.onVideoItemClick(position);
                        }
                    }
                }
            });

            // The like is toggled locally before it is reported, so the row updates at once.
            // likecount must hold a decimal integer string: "12" becomes "13" on like and goes
            // back to "12" on unlike.
            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.getIsLiked() == 0) {//未点赞状态
                        info.setIsLiked(1);
                        info.setLikecount(String.valueOf(Integer.parseInt(info.getLikecount()) + 1));
                        holder.praiseCount.setText(NumberUtils.formatCount(info.getLikecount()));
                        holder.praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        holder.praiseIcon.setImageResource(R.mipmap.praise_pressed_icon);
                        callBack.onPraiseChanged(info.getObjid() + "", info.getId(), true);
                        // 点赞后播放动画
                        holder.praiseIcon.setVisibility(View.INVISIBLE);
                        holder.praiseAnimIcon.setVisibility(View.VISIBLE);
                        // The animation list is assigned again on every like, so repeated taps
                        // play it from the first frame.
                        holder.praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.praiseAnimIcon.getDrawable();
                        animationDrawable.start();
                    } else {
                        //已点赞
                        info.setIsLiked(0);
                        info.setLikecount(String.valueOf(Integer.parseInt(info.getLikecount()) - 1));
                        holder.praiseCount.setText(NumberUtils.formatCount(info.getLikecount()));
                        holder.praiseCount.setTextColor(context.getResources().getColor(R.color.color_666666));
                        holder.praiseIcon.setImageResource(R.mipmap.praise_normal_icon);
                        callBack.onPraiseChanged(info.getObjid() + "", info.getId(), false);
                        // Unliking shows the static icon again and hides the animated one.
                        holder.praiseIcon.setVisibility(View.VISIBLE);
                        holder.praiseAnimIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // The media grid appears when the comment has at least one image or at least one
            // video. A new compact CommentImageAdapter is built on each bind.
            if ((info.getImages() != null && info.getImages().size() > 0) ||
                    (comments.get(i).getVideos() != null && comments.get(i).getVideos().size() > 0)) {
                holder.imageList.setVisibility(View.VISIBLE);

                CommentImageAdapter mAlbumAdapter =
                        new CommentImageAdapter(holder.imageList, info.getImages(), info.getVideos(), false);
                mAlbumAdapter.setCompact(true);
                holder.imageList.setAdapter(mAlbumAdapter);
            } else {
                // Clearing the adapter keeps a reused row from showing the media of an earlier
                // comment.
                holder.imageList.setAdapter(null);
                holder.imageList.setVisibility(View.GONE);
            }
        }

    }

    @NonNull
    public GodViewHolder createGodViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.layout_god_comment, parent, false);
        return new GodViewHolder(convertView);
    }

    @Override
    public int getItemCount() {// 只显示三条神评论
        // The count is capped at three: 5 comments give 3, 2 give 2, and a null list gives 0.
        return comments == null ? 0 : comments.size() <= 3 ? comments.size() : 3;
    }

    public void setCallBack(GodCommentCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does no view searches.
     */
    class GodViewHolder extends RecyclerView.ViewHolder {
        ImageView godIcon;
        ImageView userIcon;
        TextView nickname;
        ImageView praiseIcon;
        TextView praiseCount;
        TextView content;
        RelativeLayout praiseLayout;
        ImageView praiseAnimIcon;
        RecyclerView imageList;

        public GodViewHolder(View itemView) {
            super(itemView);
            userIcon = (ImageView) itemView.findViewById(R.id.iv_god_comment_user_icon);
            nickname = (TextView) itemView.findViewById(R.id.tv_god_comment_user_nickname);
            praiseCount = (TextView) itemView.findViewById(R.id.tv_praise_count);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_praise_icon);
            content = (TextView) itemView.findViewById(R.id.tv_god_comment_content);
            godIcon = (ImageView) itemView.findViewById(R.id.iv_god_icon);
            praiseAnimIcon = (ImageView) itemView.findViewById(R.id.iv_b_praise_icon_anim_god);
            praiseLayout = (RelativeLayout) itemView.findViewById(R.id.rl_praise);
            imageList = (RecyclerView) itemView.findViewById(R.id.rvImg);
        }
    }
}
