/*
 * Binds a feed list of FeedListBean items where each row is either a video/image post card or a
 * "chains" card, picking the layout from the item type registered in the constructor. The
 * constructor reads a cached InitInfo once to decide whether video cards get side margins and
 * fixes videoWidth, which every bind then uses with the video's own width and height to size the
 * video box. displayType 0 or 1 chooses which feedback controls (uninterested, dislike, step) are
 * shown. Child view clicks are registered for the owner's child-click listener, while praise and
 * item events from nested god-comment lists are forwarded to the CallBack given to setCallBack.
 */
package com.elnevan.lite.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.video.utils.PUtil;
import com.elnevan.lite.widget.SlantedTextView;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TopicDetailAdapter extends BaseMultiItemQuickAdapter implements GodCommentAdapter.GodCommentCallBack {

    /**
     * View type keys mapped to layouts in the constructor; an item whose reported type matches
     * neither gets no binding in bindItem.
     */
    public static final int TYPE_VIDEO = 1002;
    public static final int TYPE_VIDEO_CHAINS = 1003;
    /**
     * Layout position whose image grid is built with the last FeedImageAdapter flag set to true;
     * the default -1 matches no row, because layout positions start at 0.
     */
    public int selectedPosition = -1;
    private CallBack callBack;
    private int videoWidth;
    private int textWidth;
    private int displayType;
    /**
     * Stays true unless a cached InitInfo exists and its video display type is not "1". When
     * false, videoWidth loses 14dp and each video card gets 7dp left and right margins in
     * bindVideoItem.
     */
    private boolean videoMarginEnabled = true;

    public TopicDetailAdapter(List data, int type) {
        super(data);
        addItemType(TYPE_VIDEO_CHAINS, R.layout.layout_chains);
        addItemType(TYPE_VIDEO, R.layout.topic_detail_item);
        displayType = type;
        InitInfo info = Preferences.getObject("publish_init_cache", InitInfo.class);
        // A missing cache (null info) keeps the margin flag true and uses the full screen width.
        if (info != null && !"1".equals(info.getVideoDisplayType())) {
            videoMarginEnabled = false;
            // The 14dp taken off here matches the two 7dp card margins set in bindVideoItem, so
            // card plus margins span the screen width.
            videoWidth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 14f);
        } else {
            videoWidth = ScreenUtils.getScreenWidth(mContext);
        }
        // Screen width minus fixed insets: 100dp + 104.5dp = 204.5dp for displayType 1, and 25dp +
        // 130.5dp = 155.5dp for any other value.
        if (displayType == 1) {
            textWidth = ScreenUtils.getScreenWidth((Context) null) - ScreenUtils.dp2px(mContext, 100.0F) - ScreenUtils.dp2px(mContext, 104.5f);
        } else {
            textWidth = ScreenUtils.getScreenWidth((Context) null) - ScreenUtils.dp2px(mContext, 25.0F) - ScreenUtils.dp2px(mContext, 130.5f);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o) {
        // Every item in the data list must be a FeedListBean, or this cast throws
        // ClassCastException.
        bindItem(holder, (FeedListBean) o);
    }

    /**
     * 信息流
     */
    protected void bindItem(BaseViewHolder holder, FeedListBean item) {

        // Listeners are registered again on every bind, so a recycled holder always has them for
        // its current type.
        switch (holder.getItemViewType()) {
            case TYPE_VIDEO:
                bindVideoItem(holder, item);
                addItemClickListeners(holder);
                break;
            case TYPE_VIDEO_CHAINS:
                bindChainsItem(holder, item);
                addChainsClickListeners(holder);
                break;
        }

    }

    /**
     * 添加链子
     */
    private void addChainsClickListeners(BaseViewHolder holder) {
        holder.addOnClickListener(R.id.iv_chains_user_icon);//头像
        holder.addOnClickListener(R.id.tv_chains_user_nickname);//昵称
        holder.addOnClickListener(R.id.tv_chains_uninterested);//不感兴趣
        holder.addOnClickListener(R.id.iv_chains_dislike);//不喜欢
        holder.addOnClickListener(R.id.iv_chains_reduce);//减少此类视频
        holder.addOnClickListener(R.id.ll_chains_praise);//点赞
    }

    /**
     * 添加链子
     */
    private void bindChainsItem(BaseViewHolder holder, FeedListBean item) {
        // The nickname is set inside the same condition as the avatar. When user info is null, or
        // ActivityUtils.isActivityDestroyed returns true, neither view is touched, so both keep what they last
        // showed.
        if (!(item.getUserInfo() == null || ActivityUtils.isActivityDestroyed(mContext))) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                    .load(item.getUserInfo().getAvatar())
                    .into(((ImageView) holder.getView(R.id.iv_chains_user_icon)));
            holder.setText(R.id.tv_chains_user_nickname, item.getUserInfo().getNickname());
        }
        // Resets the praise icon to visible and the animation view to hidden, so a recycled row
        // does not keep a state from an earlier bind.
        holder.setVisible(R.id.iv_chains_praise, true);
        holder.setVisible(R.id.iv_AnimationView, false);
        holder.setText(R.id.tv_chains_title, item.getTitle());
        holder.setText(R.id.tv_chains_content, item.getContent());
        // An isLiked of 0 gives the normal icon and color_333333 text; any other value gives the
        // pressed icon and color_F25168.
        holder.setImageResource(R.id.iv_chains_praise, item.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
        holder.setTextColor(R.id.tv_chains_praise_count, ContextCompat.getColor(mContext, item.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
        holder.setText(R.id.tv_chains_praise_count, NumberUtils.formatCount(item.getLikecount()));
        // The floor count is passed as the single format argument of the update_floor string
        // resource.
        holder.setText(R.id.tv_chains_floor_count, StringUtils.getString(R.string.update_floor, new Object[]{item.getFloorcount()}));

        // Both known display types hide ll_chains_dislike, and only type 0 shows the uninterested
        // label; any other value leaves both views as the last bind left them.
        if (displayType == 1) {
            holder.getView(R.id.ll_chains_dislike).setVisibility(View.GONE);
            holder.getView(R.id.tv_chains_uninterested).setVisibility(View.GONE);
        } else if (displayType == 0) {
            holder.getView(R.id.ll_chains_dislike).setVisibility(View.GONE);
            holder.getView(R.id.tv_chains_uninterested).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加事件
     */
    private void addItemClickListeners(BaseViewHolder holder) {
        holder.addOnClickListener(R.id.tv_uninterested);//不感兴趣
        holder.addOnClickListener(R.id.iv_user_icon);//头像
        holder.addOnClickListener(R.id.iv_dislike);//不喜欢视频
        holder.addOnClickListener(R.id.iv_reduce);//减少推荐此视频
        holder.addOnClickListener(R.id.tv_user_nickname);//昵称
        holder.addOnClickListener(R.id.ll_praise);//点赞
        holder.addOnClickListener(R.id.ll_step);//踩
        holder.addOnClickListener(R.id.ll_comment);//评论
        holder.addOnClickListener(R.id.ll_share);//分享
        holder.addOnClickListener(R.id.album_layout);
    }

    /**
     * 信息流-视频-专辑逻辑
     */
    private void bindVideoItem(BaseViewHolder holder, FeedListBean item) {
        // These resets run before the null check because the portrait cover path may have shown
        // imgVague on an earlier use of this recycled row.
        ViewCompat.setElevation(holder.getView(R.id.card), PUtil.dp2px(mContext, 3.0F));
        holder.getView(R.id.imgVague).setVisibility(View.GONE);
        holder.getView(R.id.imgPlay).setVisibility(View.VISIBLE);
        holder.getView(R.id.layoutContainer).setBackground(null);
        // A null item skips all content binding, so the row keeps whatever else it showed before.
        if (item != null) {
            SlantedTextView slantedTextView = holder.getView(R.id.feed_tag);
            // The hot tag wins over the high-quality tag when both flags are "1"; with neither
            // flag the tag is hidden.
            if ("1".equals(item.getIshot())) {
                slantedTextView.setVisibility(View.VISIBLE);
                slantedTextView.setText("热门");
                slantedTextView.setSlantedBackgroundColor(mContext.getResources().getColor(R.color.color_F25168));
                slantedTextView.setTextColor(mContext.getResources().getColor(R.color.white));
            } else if ("1".equals(item.getHighquality())) {
                slantedTextView.setVisibility(View.VISIBLE);
                slantedTextView.setText("精选");
                slantedTextView.setSlantedBackgroundColor(mContext.getResources().getColor(R.color.color_FED743));
                slantedTextView.setTextColor(mContext.getResources().getColor(R.color.color_242424));
            } else {
                slantedTextView.setVisibility(View.GONE);
            }

            if (item.getUserInfo() != null && "1".equals(item.getUserInfo().getIsVip())) {
                // setGone with true shows the badge and with false removes it, so the V icon
                // appears only when user info exists and IsVip is "1".
                holder.setGone(R.id.iv_v_icon, true);
            } else {
                holder.setGone(R.id.iv_v_icon, false);
            }

            holder.getView(R.id.tvTopic).setVisibility(View.GONE);
            // Type 1 also hides the step (trample) control; any other type leaves these three
            // views unchanged.
            if (displayType == 0) {
                holder.getView(R.id.tv_uninterested).setVisibility(View.VISIBLE);
                holder.getView(R.id.ll_dislike).setVisibility(View.GONE);
            } else if (displayType == 1) {
                holder.getView(R.id.tv_uninterested).setVisibility(View.GONE);
                holder.getView(R.id.ll_dislike).setVisibility(View.GONE);
                holder.getView(R.id.ll_step).setVisibility(View.GONE);
            }

            TextView contentView = holder.getView(R.id.tv_content);
            if (!TextUtils.isEmpty(item.getContent())) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(item.getContent());
            } else {
                contentView.setVisibility(View.GONE);
            }
            // Resets praise icon and animation view so a recycled row never starts with the
            // animation showing.
            holder.setVisible(R.id.iv_b_praise_icon, true);
            holder.setVisible(R.id.iv_b_praise_icon_anim, false);
            holder.setText(R.id.tv_b_praise_count, NumberUtils.formatCount(item.getLikecount()));
            holder.setText(R.id.tv_comment_count, NumberUtils.formatCount(item.getCommentcount()));
            holder.setText(R.id.tv_share_count, NumberUtils.formatCount(item.getSharecount()));
            holder.setImageResource(R.id.iv_b_praise_icon, item.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
            holder.setTextColor(R.id.tv_b_praise_count, ContextCompat.getColor(mContext, item.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
            holder.getView(R.id.iv_b_step_icon).setVisibility(View.VISIBLE);
            // IsUnlike drives the step icon and text color the same way isLiked drives praise: 0
            // means normal, anything else pressed.
            holder.setImageResource(R.id.iv_b_step_icon, item.getIsUnlike() == 0 ? R.mipmap.b_trample_normal_icon : R.mipmap.b_trample_pressed_icon);
            holder.setTextColor(R.id.tv_b_step_count, mContext.getResources().getColor(item.getIsUnlike() == 0 ? R.color.color_333333 : R.color.color_F25168));
            holder.getView(R.id.iv_step_anim).setVisibility(View.INVISIBLE);


            // When user info is null or the activity is destroyed, avatar and nickname are left as
            // the last bind set them.
            if (!(item.getUserInfo() == null || ActivityUtils.isActivityDestroyed(mContext))) {
                Glide.with(mContext)
                        .setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                        .load(item.getUserInfo().getAvatar())
                        .into(((ImageView) holder.getView(R.id.iv_user_icon)));
                holder.setText(R.id.tv_user_nickname, item.getUserInfo().getNickname());
            }

            RecyclerView recyclerView = holder.getView(R.id.gv_image);
            if (item.getImglist() != null && item.getImglist().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);

                int spanCount;
                // Column count follows image count: 1 image gives 1 column, 2 or 4 give 2 columns
                // (four becomes a 2x2 grid), and 3 or 5 and more give 3 columns; for example 5
                // images show as 3 plus 2.
                if (item.getImglist().size() == 1) {
                    spanCount = 1;
                } else if (item.getImglist().size() == 2 || item.getImglist().size() == 4) {
                    spanCount = 2;
                } else {
                    spanCount = 3;
                }
                // A fresh layout manager and image adapter are created on each bind, so the grid
                // always reflects this item's list and span.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, spanCount);
                recyclerView.setLayoutManager(gridLayoutManager);
                FeedImageAdapter feedImageAdapter;
                // The row matching selectedPosition gets its image adapter built with the true
                // flag; every other row gets false.
                if (selectedPosition == holder.getLayoutPosition()) {
                    feedImageAdapter = new FeedImageAdapter(mContext, item.getImglist(), item, 1, true);
                } else {
                    feedImageAdapter = new FeedImageAdapter(mContext, item.getImglist(), item, 1, false);
                }
                recyclerView.setAdapter(feedImageAdapter);
            } else {
                recyclerView.setVisibility(View.GONE);
            }

            View widget = holder.getView(R.id.card);
            if (item.getVideos() != null && item.getVideos().size() > 0) {
                widget.setVisibility(View.VISIBLE);
                // New WRAP_CONTENT params replace the card's params on each bind, so margins from
                // an earlier bind never carry over; margins are added only when videoMarginEnabled
                // is false.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (!videoMarginEnabled) {
                    layoutParams.setMargins(ScreenUtils.dp2px(mContext, 7.0F), 0, ScreenUtils.dp2px(mContext, 7.0F), 0);
                }
                widget.setLayoutParams(layoutParams);
                // Only the first entry of the video list is shown.
                FeedListBean.VideoInfo videoInfo = item.getVideos().get(0);
                holder.setText(R.id.tv_video_play_count, StringUtils.getString(R.string.video_play_count, new Object[]{NumberUtils.formatCount(videoInfo.getPlaytimes())}));
                // The time string must be empty or a decimal number; empty formats as a zero
                // duration.
                holder.setText(R.id.tv_video_play_time, TimeUtils.formatDuration(TextUtils.isEmpty(videoInfo.getTime()) ? 0 : Long.parseLong(videoInfo.getTime())));
                ((ImageView) holder.getView(R.id.albumImage)).getLayoutParams().width = videoWidth;
                // Landscape videos (width greater than height) use plain scaling; square, portrait
                // and zero-sized videos go to the cover path.
                if (videoInfo.getWidth() > videoInfo.getHeight()) {
                    setVideoLayoutSize(holder, videoInfo.getWidth(), videoInfo.getHeight());
                } else {//竖着
                    setVideoLayoutSizeAndCover(holder, videoInfo.getWidth(), videoInfo.getHeight(),videoMarginEnabled, videoInfo);
                }
                // When there is no first frame picture, the video URL itself is loaded as the
                // cover; both loads cache all data on disk.
                ImageView imageView = holder.getView(R.id.albumImage);
                if (!ActivityUtils.isActivityDestroyed(mContext)) {
                    if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                        Glide.with(mContext)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED)
                                        .placeholder(R.color.color_EDECED))
                                .load(videoInfo.getVideourl())
                                .into(imageView);
                    } else {
                        Glide.with(mContext)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED)
                                        .placeholder(R.color.color_EDECED))
                                .load(videoInfo.getFirstpic())
                                .into(imageView);
                    }
                }
                FrameLayout frameLayout = holder.getView(R.id.layoutContainer);
                // Clears any child views left in the container from earlier use of this recycled
                // row.
                frameLayout.removeAllViews();
                holder.getView(R.id.rl_play_counter).setVisibility(View.VISIBLE);

            } else {
                widget.setVisibility(View.GONE);
            }
            RelativeLayout godCommentTitleLayout = holder.getView(R.id.rl_god_comment);
            RecyclerView commentRecyclerView = holder.getView(R.id.recycler_god_comment_list);
            // The comment adapter receives this row's layout position, and this adapter registers
            // as its callback so its events reach onPraiseChanged and onVideoItemClick.
            if (item.getComments() != null && item.getComments().size() > 0) {
                godCommentTitleLayout.setVisibility(View.VISIBLE);
                commentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                GodCommentAdapter godCommentAdapter = new GodCommentAdapter(mContext, item.getComments(), item, "1", holder.getLayoutPosition());
                commentRecyclerView.setAdapter(godCommentAdapter);
                godCommentAdapter.setCallBack(this);
            } else {
                godCommentTitleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Box width is always videoWidth and height follows the video's aspect ratio; with videoWidth
     * 1080 and a 1920x1080 video the height is 1080*1080/1920 = 607. A non-positive width or
     * height falls back to 16:9, which also gives 607.
     */
    private void setVideoLayoutSize(BaseViewHolder holder, int videoWidthInfo, int videoHeightInfo) {
        RelativeLayout layoutBox = holder.getView(R.id.layBox);
        ViewGroup.LayoutParams layoutParams = layoutBox.getLayoutParams();
        if (videoWidthInfo > 0 && videoHeightInfo > 0) {
            layoutParams.height = videoWidth * videoHeightInfo / videoWidthInfo;
            layoutParams.width = videoWidth;
        } else {
            layoutParams.width = videoWidth;
            layoutParams.height = videoWidth * 9 / 16;
        }

        layoutBox.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the box for square or portrait videos with a height cap of 1.2 times videoWidth. With
     * videoWidth 1080 the cap is 1296; a video taller than 1.2 times its width is shown at that
     * height, with either a blurred backdrop (margin flag true) or a narrower box (false).
     */
    private void setVideoLayoutSizeAndCover(BaseViewHolder holder, int videoWidthInfo, int videoHeightInfo, boolean videoMarginEnabled, FeedListBean.VideoInfo videoInfo) {
        RelativeLayout layoutBox = holder.getView(R.id.layBox);
        ViewGroup.LayoutParams layoutParams = layoutBox.getLayoutParams();
        if (videoWidthInfo > 0 && videoHeightInfo > 0) {//宽大于0
            layoutParams.width = (int) (videoWidth * 1.2) * videoWidthInfo / videoHeightInfo;
            int viewWidth = videoWidth;
            int viewHeight = (int) (videoWidth * 1.2);
            // Example: a 1000x1100 video has ratio 1.1, so the box is 1080 wide and 1080*1100/1000
            // = 1188 high; square videos (ratio 1.0) also take this path.
            if ((double) videoHeightInfo / videoWidthInfo < 1.2) {// 高比宽小于1.2，按照真实宽高
                layoutParams.height = viewWidth * videoHeightInfo / videoWidthInfo;
                layoutParams.width = viewWidth;
            } else {//否则裁剪
                // Example: a 1080x1920 video has ratio about 1.78, so height is capped at 1296.
                layoutParams.height = viewHeight;
                if (videoMarginEnabled) {
                    // The box keeps full width while the album image narrows to 1296*1080/1920 =
                    // 729 pixels, and the blurred cover fills the space around it.
                    layoutParams.width = viewWidth;
                    ImageView imgBlur = holder.getView(R.id.imgVague);
                    imgBlur.setVisibility(View.VISIBLE);
                    ((ImageView) holder.getView(R.id.albumImage)).getLayoutParams().width =  viewHeight * videoWidthInfo/ videoHeightInfo;
                    if (!ActivityUtils.isActivityDestroyed(mContext)) {
                        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            // The blurred backdrop is decoded at 100x100 and blurred with radius
                            // 20, using the first frame picture when present and the video URL
                            // otherwise.
                            Glide.with(mContext)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(imgBlur);
                        } else {
                            Glide.with(mContext)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(imgBlur);
                        }
                    }
                } else {
                    // Without the backdrop the box itself narrows to the capped height's aspect
                    // width, for example 729 for a 1080x1920 video.
                    layoutParams.width = viewHeight * videoWidthInfo / videoHeightInfo;
                }
            }
        } else {
            // Unknown sizes fall back to a 10:16 portrait box: with videoWidth 1080, height 1296
            // and width 1296*10/16 = 810.
            layoutParams.height = (int) (videoWidth * 1.2);
            layoutParams.width = (int) (videoWidth * 1.2) * 10 / 16;
        }
        layoutBox.setLayoutParams(layoutParams);
    }


    @Override
    public void onPraiseChanged(String isLiked, String commentId, Boolean isReset) {
        // callBack must be set through setCallBack before nested comment adapters raise events,
        // since it is used without a check.
        callBack.onTopicAction(isLiked, commentId, isReset);
    }

    @Override
    public void onVideoItemClick(int position) {
        callBack.onItemAction(position);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * Receiver for events this adapter forwards: item clicks by position and praise changes with
     * the related id and reset flag.
     */
    public interface CallBack {
        void onItemAction(int i);

        void onTopicAction(String isLiked, String infoId, Boolean isReset);
    }


}
