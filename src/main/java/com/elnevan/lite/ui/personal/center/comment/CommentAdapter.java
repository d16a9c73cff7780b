/*
 * Binds a list of the user's comments into RecyclerView rows. Each row shows the comment text, its
 * like and reply counts, and the commented feed's author, text and first image or video frame. The
 * list belongs to the caller and is held by reference; liking or unliking a row edits its item in
 * place. Row actions go out through the CommentCallBack given to setCallBack: open the feed,
 * praise, cancel the praise, or delete. Deleting takes two steps: the confirm click records
 * selectedPosition and calls onDelete, and a later removeSelectedItem call drops that row.
 */
package com.elnevan.lite.ui.personal.center.comment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.CommentImageAdapter;
import com.elnevan.lite.bean.CommentMsgBean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.GlideCircleTransform;
import com.elnevan.lite.utils.GlideRoundTransform;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    private Context context;
    private List<CommentMsgBean.DataBean> comments;
    private CommentCallBack callBack;
    /**
     * When true, the increment tags are left untouched, and both the excellent badge and the
     * delete icon are hidden.
     */
    private boolean isOwner;
    /**
     * Row positions, stored as strings, whose delete icon was tapped. This class only ever adds to
     * the list, so tapping the same row twice adds a duplicate.
     */
    public List<String> clickedPositions = new ArrayList<>();
    /**
     * Row whose delete was last confirmed; -1 means none, and removeSelectedItem then does
     * nothing. Nothing here resets it after a removal.
     */
    private int selectedPosition = -1;

    /**
     * comments is stored, not copied, so the caller and the adapter share one list, and
     * removeSelectedItem shrinks the caller's list too.
     */
    public CommentAdapter(Context context, List<CommentMsgBean.DataBean> comments, boolean isOwner) {
        this.context = context;
        this.comments = comments;
        this.isOwner = isOwner;
    }

    /**
     * Set this before any row can be clicked: the delete, item and praise handlers all call
     * callBack without a null check.
     */
    public void setCallBack(CommentCallBack callBack) {
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_comment_item,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentViewHolder holder, final int position) {
        // A null item skips the whole bind, so the recycled row keeps whatever it showed for its
        // last position.
        final CommentMsgBean.DataBean currentItem = comments.get(position);
        if (currentItem != null) {
            holder.commentContent.setText(currentItem.getContent());
            if (TextUtils.isEmpty(currentItem.getContent())) {
                holder.commentContent.setVisibility(View.GONE);
            } else {
                holder.commentContent.setVisibility(View.VISIBLE);
            }

            // Reset to the static icon on every bind, since a recycled holder may still show the
            // like animation from another row.
            holder.praiseAnim.setVisibility(View.INVISIBLE);
            holder.praiseIcon.setVisibility(View.VISIBLE);

            // createtime must have at least ten characters or substring throws. The date set here
            // stays only when the item has no feed; the feed branch below overwrites it.
            holder.timeView.setText(currentItem.getCreatetime().substring(0, 10));
            holder.praiseCount.setText(NumberUtils.formatCount(currentItem.getLikecount()));
            // isLiked 0 means not liked; any other value shows the pressed icon and colours the
            // count with color_F25168.
            holder.praiseIcon.setImageResource(currentItem.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R
                    .mipmap.b_praise_pressed_icon);
            holder.praiseCount.setTextColor(context.getResources().getColor(currentItem.getIsLiked() == 0 ? R.color
                    .color_333333 : R.color.color_F25168));
            holder.commentCount.setText(NumberUtils.formatCount(currentItem.getCommentcount()));//评论数

            if (!isOwner) {
                // The empty and "0" checks run first so parseInt is skipped for them; a
                // non-numeric value still throws. For example, "3" shows "+" followed by
                // formatCount("3"), while "0" or "-2" hides the tag.
                if (!TextUtils.isEmpty(currentItem.getLikeCountInc()) && !currentItem.getLikeCountInc().equals("0") &&
                        Integer.parseInt(currentItem.getLikeCountInc()) > 0) {
                    holder.praiseAddTag.setVisibility(View.VISIBLE);
                    holder.praiseAddTag.setText("+" + NumberUtils.formatCount(currentItem.getLikeCountInc()));
                } else {
                    holder.praiseAddTag.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(currentItem.getCommentCountInc()) && !currentItem.getCommentCountInc().equals
                        ("0") && Integer.parseInt(currentItem.getCommentCountInc()) > 0) {
                    holder.commentAddTag.setVisibility(View.VISIBLE);
                    holder.commentAddTag.setText("+" + NumberUtils.formatCount(currentItem.getCommentCountInc()));
                } else {
                    holder.commentAddTag.setVisibility(View.GONE);
                }
            }

            // The excellent badge appears only for non-owners when isexcellent is 1, using the
            // new-badge icon when isNewExc is true.
            if (!isOwner && currentItem.getIsexcellent() == 1) {
                holder.godIcon.setVisibility(View.VISIBLE);
                if (currentItem.isNewExc()) {
                    holder.godIcon.setImageResource(R.mipmap.new_god_comment_icon);
                } else {
                    holder.godIcon.setImageResource(R.mipmap.god_comment_icon);
                }
            } else {
                holder.godIcon.setVisibility(View.GONE);
            }

            FeedListBean feed = currentItem.getFeed();
            // Clearing cancels any pending Glide load on these recycled views, so an earlier row's
            // image cannot land here late. Glide.with throws for a destroyed activity, which is
            // why the call is guarded.
            if (!ActivityUtils.isActivityDestroyed(context)) {
                Glide.with(context).clear(holder.avatarView);
                Glide.with(context).clear(holder.pictureView);
            }
            // These defaults are set before the feed check, so a row whose item has no feed does
            // not keep the previous row's avatar, picture, text or nickname.
            holder.avatarView.setImageResource(R.mipmap.default_header_icon);
            holder.pictureView.setImageDrawable(null);
            holder.contentView.setText("");
            holder.nicknameView.setText("");
            if (feed != null) {
                holder.contentView.setText(feed.getContent());
                UserInfo userInfo = currentItem.getUserInfo();
                if (userInfo != null) {
                    // The avatar loads as a circle and shows the default header icon while it
                    // loads and on error.
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .transform(new GlideCircleTransform())
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .load(userInfo.getAvatar())
                            .into(holder.avatarView);

                    holder.nicknameView.setText(userInfo.getNickname());
                }

                // Replaces the date set above with the formatted timestamp followed by a fixed
                // suffix.
                holder.timeView.setText(TimeUtils.formatTimestamp(currentItem.getCreatetimestamp()) + "评论");

                // The first feed image goes into pictureView. If the feed also has videos, the
                // video load below targets the same view, and Glide keeps only the latest request
                // for a view, so the video frame wins.
                if (feed.getImglist() != null && feed.getImglist().size() > 0 && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .transforms(new CenterCrop(), new GlideRoundTransform(0))
                                    .error(R.mipmap.default_icon)
                                    .placeholder(R.mipmap.default_icon))
                            .asBitmap()
                            .load(feed.getImglist().get(0).getUrl())
                            .into(holder.pictureView);
                }

                if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                    FeedListBean.VideoInfo videoInfo = feed.getVideos().get(0);
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        // Without a firstpic cover, Glide decodes a frame from the video URL
                        // itself. frame takes microseconds, so 1500000 asks for the frame 1.5
                        // seconds in.
                        if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .frame(1500000)
                                            .centerCrop()
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)
                                            .transforms(new CenterCrop(), new GlideRoundTransform(0)))
                                    .load(videoInfo.getVideourl())
                                    .into(holder.pictureView);
                        } else {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)
                                            .transforms(new CenterCrop(), new GlideRoundTransform(0)))
                                    .load(videoInfo.getFirstpic())
                                    .into(holder.pictureView);
                        }
                    }
                }
            }

            // Non-owners see the delete icon and owners do not, but the click listeners below are
            // attached either way.
            if (isOwner) {
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }

            // Every bind hides the confirm/cancel panel, so a delete left half-finished on a
            // recycled row does not carry over.
            holder.deleteLayout.setVisibility(View.INVISIBLE);

            // Each handler captures position from this bind. After a removal, removeSelectedItem
            // notifies the rows that follow, so they rebind and pick up their new positions.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    // The position is stored as a string; for example, tapping row 4 adds "4".
                    clickedPositions.add("" + position);
                }
            });

            holder.confirmDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.deleteLayout.setVisibility(View.GONE);
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    selectedPosition = position;//记录当前操作位置
                    // Only an item with a feed reaches onDelete, which gets the feed id and the
                    // comment id. selectedPosition has already been set, even when the feed is
                    // null.
                    if (comments.get(position).getFeed() != null) {
                        callBack.onDelete(comments.get(position).getFeed().getId(), comments.get(position).getId());
                    }
                }
            });

            holder.cancelDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel restores the state a fresh bind gives: icon visible, panel INVISIBLE.
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setVisibility(View.INVISIBLE);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comments.get(position).getFeed() != null) {
                        // Tapping the row hands the commented feed to the callback; an item
                        // without a feed does nothing.
                        callBack.onItemClick(comments.get(position).getFeed());
                    }
                }
            });

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentItem != null) {
                        // A like updates isLiked and likecount on the bean itself, so a later
                        // rebind shows the same state; for example, likecount "12" becomes "13".
                        // likecount must parse as an int or the click throws. The server call is
                        // left to onPraise.
                        if (currentItem.getIsLiked() == 0) {
                            currentItem.setIsLiked(1);
                            currentItem.setLikecount(String.valueOf(Integer.parseInt(currentItem.getLikecount()) + 1));
                            holder.praiseCount.setText(NumberUtils.formatCount(currentItem.getLikecount()));
                            holder.praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                            callBack.onPraise(currentItem);

                            holder.praiseIcon.setVisibility(View.INVISIBLE);
                            holder.praiseAnim.setVisibility(View.VISIBLE);
                            holder.praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);

                            // Setting the resource again on every like makes the animation start
                            // from its first frame. The cast assumes praise_animation_list
                            // inflates to an AnimationDrawable.
                            holder.praiseAnim.setImageResource(R.drawable.praise_animation_list);
                            AnimationDrawable animationDrawable = (AnimationDrawable) holder.praiseAnim
                                    .getDrawable();
                            animationDrawable.start();

                        } else {
                            // An unlike lowers the count, for example from "13" to "12", and puts
                            // the static icon back before the callback is told.
                            currentItem.setIsLiked(0);
                            currentItem.setLikecount(String.valueOf(Integer.parseInt(currentItem.getLikecount()) - 1));
                            holder.praiseCount.setText(NumberUtils.formatCount(currentItem.getLikecount()));
                            holder.praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                            holder.praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);

                            holder.praiseAnim.setVisibility(View.INVISIBLE);
                            holder.praiseIcon.setVisibility(View.VISIBLE);
                            callBack.onCancelPraise(currentItem);
                        }
                    }
                }
            });

            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the comment detail page for the commented object's id and this
                    // comment's id, without going through the callback.
                    PageJumpIn.jumpToCommentDetail(context, currentItem.getObjid(), currentItem.getId());
                }
            });

            // Every bind builds a new CommentImageAdapter when the comment has images or videos.
            // Otherwise the old adapter is detached, so a recycled row shows no leftover media.
            if ((currentItem.getImages() != null && currentItem.getImages().size() > 0) || (currentItem.getVideos
                    () != null && currentItem.getVideos().size() > 0)) {
                holder.imageList.setVisibility(View.VISIBLE);
                CommentImageAdapter adapter = new CommentImageAdapter(holder.imageList, currentItem.getImages(),
                        currentItem.getVideos(), false);
                holder.imageList.setAdapter(adapter);
            } else {
                holder.imageList.setAdapter(null);
                holder.imageList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return comments == null ? 0 : comments.size();
    }

    /**
     * Drops the row recorded by the last delete confirmation. Call it once per confirmed delete,
     * since selectedPosition keeps its value afterwards. Example: with 5 items and
     * selectedPosition 2, the size falls to 4, so rows 2 to 3 (a count of 2) are rebound. With
     * selectedPosition 4, the new size equals 4, so no range is sent.
     */
    public void removeSelectedItem() {
        if (selectedPosition != -1) {
            comments.remove(selectedPosition);
            notifyItemRemoved(selectedPosition);
            if (selectedPosition != comments.size()) {
                notifyItemRangeChanged(selectedPosition, comments.size() - selectedPosition);
            }
        }
    }

    /**
     * Looks up every row view once when the holder is created, so each bind reuses these
     * references instead of calling findViewById again.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        private final TextView timeView;
        private final ImageView deleteIcon;
        private final TextView commentContent;
        private final TextView contentView;
        private final ImageView pictureView;
        ImageView praiseIcon;
        TextView praiseCount;
        private final ImageView avatarView;
        private final TextView nicknameView;
        RelativeLayout praiseLayout;
        RelativeLayout commentLayout;
        TextView commentCount;
        ImageView godIcon;
        TextView praiseAddTag;
        TextView commentAddTag;
        LottieAnimationView praiseAnim;
        LinearLayout deleteLayout;
        ImageView cancelDelete;
        ImageView confirmDelete;
        RecyclerView imageList;

        public CommentViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_comment_time);
            deleteIcon = itemView.findViewById(R.id.iv_delete_icon);
            commentContent = itemView.findViewById(R.id.tv_comment_content);
            contentView = itemView.findViewById(R.id.tv_content);
            pictureView = itemView.findViewById(R.id.iv_picture);
            praiseIcon = itemView.findViewById(R.id.iv_b_praise_icon);
            praiseCount = itemView.findViewById(R.id.tv_praise_count);
            avatarView = itemView.findViewById(R.id.iv_user_portrait);
            nicknameView = itemView.findViewById(R.id.tv_user_nickname);
            praiseLayout = itemView.findViewById(R.id.ll_praise);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            godIcon = itemView.findViewById(R.id.iv_god_icon);
            praiseAddTag = itemView.findViewById(R.id.tv_praise_add_tag);
            commentAddTag = itemView.findViewById(R.id.tv_comment_add_tag);
            praiseAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            deleteLayout = itemView.findViewById(R.id.ll_delete);
            cancelDelete = itemView.findViewById(R.id.iv_cancel_delete);
            confirmDelete = itemView.findViewById(R.id.iv_confirm_delete);
            imageList = itemView.findViewById(R.id.rvImg);
        }
    }
}
