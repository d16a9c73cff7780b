/*
 * Binds a list of published feed entries into a RecyclerView using two row kinds: entries whose
 * category is 4 get the compact ChainsViewHolder, and all others get PublishViewHolder. That
 * holder shows text with an optional topic link, an image grid, one video cover sized to the
 * video's aspect ratio, featured comments, and like, comment, share and delete controls. Holders
 * write into shared adapter state (deletePosition, pendingDeletes, playLogic). Every click is
 * forwarded to PublishCallback, so setCallback must run before the user can tap anything. A
 * confirmed delete only records the row and notifies the callback; the row leaves the list when
 * removePendingItem is called.
 */
package com.elnevan.lite.ui.personal.center.publish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.FeedImageAdapter;
import com.elnevan.lite.adapter.GodCommentAdapter;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.VideoInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.TouchableSpan;
import com.elnevan.lite.utils.VideoUtils;
import com.elnevan.lite.video.PersonalPublishPlayLogic;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;
import com.elnevan.lite.widget.SlantedTextView;
import com.elnevan.lite.widget.SpanTouchFixTextView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Owns the playback helper for this list and the width that every video cover is laid out against.
 */
public class PublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives every click, like and delete event. It is dereferenced without a null check, so it
     * must be set before rows become clickable.
     */
    private PublishCallback callback;
    private Context context;
    private List<FeedListBean> feedList;
    private boolean hideDeleteIcon;
    private final PersonalPublishPlayLogic playLogic;
    /**
     * Row chosen by the last delete confirmation in either holder type; removePendingItem reads
     * it.
     */
    private int deletePosition;
    /**
     * Position strings added each time a row's delete icon is tapped. Entries are stored as text,
     * for example "3", and are never removed here.
     */
    public List<String> pendingDeletes = new ArrayList<>();
    /**
     * Whether portrait videos fill the content width with a blurred backdrop (true) or shrink to
     * their own aspect ratio (false); the constructor sets it from the cached init info.
     */
    boolean videoFullWidth = true;
    /**
     * Compared against the bound position to choose which FeedImageAdapter constructor the image
     * grid gets; nothing in this class assigns it.
     */
    public int playingPosition = -1;
    /**
     * Pixel width that all video box sizes are derived from. It is either the full screen width or
     * the screen width minus 14dp.
     */
    private int contentWidth;

    public PublishAdapter(Context context, RecyclerView rv, List<FeedListBean> feedList, boolean hideDeleteIcon) {
        this.context = context;
        this.feedList = feedList;
        this.hideDeleteIcon = hideDeleteIcon;
        // The play logic receives the RecyclerView and this adapter, so it can find holders and
        // ask for rebinds.
        playLogic = new PersonalPublishPlayLogic(this.context, rv, this);
        InitInfo publishInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        // A missing cache or display type "1" means full width. Any other value narrows the
        // content by 14dp, which matches the 7dp left and right card margins that bind adds when
        // videoFullWidth is false. For example, on a 1080px screen at 3x density the width is 1080
        // - 42 = 1038.
        if (publishInfo == null || "1".equals(publishInfo.getVideoDisplayType())) {
            contentWidth = ScreenUtils.getScreenWidth(context);
        } else {
            videoFullWidth = false;
            contentWidth = ScreenUtils.getScreenWidth(context) -
                    ScreenUtils.dp2px(context, 14.0F);
        }
    }

    public void setCallback(PublishCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Only category 4 gets the chain layout. Every other category, including unknown ones,
        // falls through to the regular publish row.
        if (feedList.get(position).getCategory() == 4) {
            return 1003;
        } else {
            return 1002;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type codes come from getItemViewType, so the two methods must stay in step.
        if (viewType == 1003) {
            return new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_publish_chains, parent, false));
        } else {
            return new PublishViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_publish_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PublishViewHolder) {
            PublishViewHolder holder1 = (PublishViewHolder) holder;
            // Elevation is reapplied on each bind so a recycled card keeps its 3dp shadow.
            ViewCompat.setElevation(holder1.card, PUtil.dp2px(context, 3.0F));
            holder1.bind(feedList.get(position), position);
        } else if (holder instanceof ChainsViewHolder) {
            ChainsViewHolder holder1 = (ChainsViewHolder) holder;
            holder1.bind(feedList.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        return feedList == null ? 0 : feedList.size();
    }

    /**
     * Sizes the video box for landscape videos so that it spans contentWidth and keeps the source
     * ratio. With contentWidth 1080 and a 1920x1080 video, the height is 1080*1080/1920 = 607.
     * Unknown dimensions fall back to 16:9, which gives the same 607.
     */
    private void applyCoverSize(PublishViewHolder holder, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams boxLp = holder.videoBox.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            boxLp.height = (contentWidth * videoHeight) / videoWidth;
            boxLp.width = contentWidth;
        } else {
            boxLp.width = contentWidth;
            boxLp.height = contentWidth * 9 / 16;
        }
        holder.videoBox.setLayoutParams(boxLp);
    }

    /**
     * Sizes the video box for videos that are not wider than tall (bindVideo routes landscape
     * videos to applyCoverSize). The height is capped at 1.2 times contentWidth. With contentWidth
     * 1080 the cap is 1296.
     */
    private void applyVideoLayout(PublishViewHolder holder, int videoWidth, int videoHeight, boolean videoFullWidth, FeedListBean.VideoInfo videoInfo) {
        ViewGroup.LayoutParams boxLp = holder.videoBox.getLayoutParams();
        if (videoWidth > 0 && videoHeight > 0) {
            // This provisional width is replaced in every branch below.
            boxLp.width = (int) (contentWidth * 1.2) * videoWidth / videoHeight;
            int maxWidth = contentWidth;
            int maxHeight = (int) (contentWidth * 1.2);
            // 判断是竖屏还是横屏，竖屏需要设置高度
            if ((double) videoHeight / videoWidth < 1.2) {
                // 横屏
                boxLp.height = videoHeight * maxWidth / videoWidth;
                // A near-square video whose height-to-width ratio is under 1.2 is scaled to full
                // width. For example, 1080x1080 gives a 1080px box.
                boxLp.width = maxWidth;
            } else {
                // 竖屏
                boxLp.height = maxHeight;
                if (videoFullWidth) {
                    boxLp.width = maxWidth;
                    holder.vagueImage.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams originLp = holder.albumImage.getLayoutParams();
                    originLp.width = maxHeight * videoWidth / videoHeight;
                    // Glide must not be started against a destroyed activity, so the blurred
                    // backdrop is skipped in that case.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        // The backdrop is decoded at 100x100 and blurred with radius 20. The
                        // first-frame picture is preferred, and the video URL is loaded only when
                        // there is no first frame.
                        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            Glide.with(context)
                                    .setDefaultRequestOptions(
                                            new RequestOptions().centerCrop()
                                                    .override(100, 100)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .error(R.mipmap.default_icon)
                                                    .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        } else {
                            Glide.with(context)
                                    .setDefaultRequestOptions(
                                            new RequestOptions().centerCrop()
                                                    .override(100, 100)
                                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                    .error(R.mipmap.default_icon)
                                                    .placeholder(R.mipmap.default_icon))
                                    .load("" + videoInfo.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        }
                    }
                } else {
                    // When videoFullWidth is false, the box shrinks to the video's own ratio, for
                    // example 729px wide for 720x1280, so there are no side bars and no backdrop.
                    boxLp.width = maxHeight * videoWidth / videoHeight;
                }
            }
        } else {
            // Unknown dimensions reach this branch, because bindVideo sends 0x0 here. The result
            // is a 10:16 portrait box, for example 1296 high by 810 wide when contentWidth is
            // 1080.
            boxLp.height = (int) (contentWidth * 1.2);
            boxLp.width = (int) (contentWidth * 1.2) * 10 / 16;
        }
        holder.videoBox.setLayoutParams(boxLp);
    }

    /**
     * Bounds-checked lookup that returns null for a null list, an empty list, or a position
     * outside the list, instead of throwing.
     */
    public FeedListBean getFeed(int position) {
        if (feedList != null && feedList.size() > 0 && position >= 0 && position < feedList.size()) {
            return feedList.get(position);
        }
        return null;
    }

    /**
     * Only moves the play logic's current position; the play logic decides what playback follows.
     */
    public void playAt(int posAt) {
        playLogic.setCurrentPosition(posAt);
    }

    public PersonalPublishPlayLogic getPlayLogic() {
        return playLogic;
    }

    /**
     * Regular feed row. It also acts as the callback for its featured-comment list, forwarding
     * comment likes and comment video clicks to the adapter's callback.
     */
    public class PublishViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {

        public FrameLayout container;
        SpanTouchFixTextView contentView;
        ImageView praiseIcon;
        TextView praiseCount;
        ImageView commentIcon;
        TextView commentCount;
        ImageView shareIcon;
        TextView shareCount;
        RelativeLayout praiseLayout;
        RelativeLayout commentLayout;
        RelativeLayout shareLayout;
        RecyclerView imageList;
        View card;
        public RelativeLayout videoBox;
        public FrameLayout imgVideoBox;
        public ImageView playIcon;
        View albumLayout;
        ImageView albumImage;
        public RelativeLayout playCounterLayout;
        TextView playCount;
        TextView playTime;
        TextView publishTime;
        ImageView deleteIcon;
        ImageView userIcon;
        TextView userNickname;
        RelativeLayout godCommentLayout;
        RecyclerView godCommentList;
        ImageView illegalIcon;
        /**
         * Position and entry from the latest bind. The click handlers use these, so they follow
         * whatever the holder was last bound to.
         */
        int position;
        FeedListBean feed;
        TextView praiseAddTag;
        TextView commentAddTag;
        TextView shareAddTag;
        LottieAnimationView praiseAnim;
        LinearLayout deleteLayout;
        ImageView cancelDeleteIcon;
        ImageView confirmDeleteIcon;
        ImageView vagueImage;
        SlantedTextView feedTag;
        View divider;
        ImageView vipIcon;

        /**
         * A Handler built without a Looper attaches to the thread that constructs the holder, so a
         * background size probe hands its result back to that thread before views are touched.
         */
        Handler videoInfoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The video bean comes back serialized, so the holder's tag check in bindVideo
                // decides whether it still belongs to this row.
                FeedListBean.VideoInfo videoInfo = (FeedListBean.VideoInfo) msg.getData().getSerializable("videoinfo");
                if (videoInfo != null) {
                    bindVideo(videoInfo);
                }
            }
        };

        public PublishViewHolder(View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.tv_content);
            praiseIcon = itemView.findViewById(R.id.iv_b_praise_icon);
            praiseCount = itemView.findViewById(R.id.tv_b_praise_count);
            commentIcon = itemView.findViewById(R.id.iv_comment_icon);
            commentCount = itemView.findViewById(R.id.tv_comment_count);
            shareIcon = itemView.findViewById(R.id.iv_share_icon);
            shareCount = itemView.findViewById(R.id.tv_share_count);
            praiseLayout = itemView.findViewById(R.id.ll_praise);
            commentLayout = itemView.findViewById(R.id.ll_comment);
            shareLayout = itemView.findViewById(R.id.ll_share);
            imageList = itemView.findViewById(R.id.gv_image);
            card = itemView.findViewById(R.id.card);
            container = itemView.findViewById(R.id.layoutContainer);
            videoBox = itemView.findViewById(R.id.layBox);
            imgVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            playCount = itemView.findViewById(R.id.tv_video_play_count);
            playTime = itemView.findViewById(R.id.tv_video_play_time);
            publishTime = itemView.findViewById(R.id.tv_publish_time);
            deleteIcon = itemView.findViewById(R.id.iv_delete_icon);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            userNickname = itemView.findViewById(R.id.tv_user_nickname);
            godCommentLayout = itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            illegalIcon = itemView.findViewById(R.id.iv_illegal);
            praiseAddTag = itemView.findViewById(R.id.tv_praise_add_tag);
            commentAddTag = itemView.findViewById(R.id.tv_comment_add_tag);
            shareAddTag = itemView.findViewById(R.id.tv_share_add_tag);
            praiseAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            deleteLayout = itemView.findViewById(R.id.ll_delete);
            cancelDeleteIcon = itemView.findViewById(R.id.iv_cancel_delete);
            confirmDeleteIcon = itemView.findViewById(R.id.iv_confirm_delete);
            // The delete icon's initial state mirrors the adapter flag, and the confirm/cancel
            // strip starts hidden but still takes layout space.
            if (hideDeleteIcon) {
                deleteIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
            }
            deleteLayout.setVisibility(View.INVISIBLE);
            vagueImage = itemView.findViewById(R.id.imgVague);
            playIcon = itemView.findViewById(R.id.imgPlay);
            feedTag = itemView.findViewById(R.id.feed_tag);
            divider = itemView.findViewById(R.id.divider);
            vipIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Resets every part of the row for a possibly recycled holder, then fills it from the
         * entry. The order matters: the text is set by two passes, the video tag is set before any
         * async size probe, and click listeners are attached last so they capture this bind's
         * position.
         */
        public void bind(FeedListBean feedBean, int pos) {
            feed = feedBean;
            position = pos;

            // These resets undo changes left by a previous binding: the portrait backdrop, the
            // play icon hidden by a play tap, and the black background set for unknown video
            // sizes.
            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            container.setBackground(null);
            if (feed != null) {
                if ("1".equals(feed.getIshot())) { //热门
                    feedTag.setVisibility(View.VISIBLE);
                    feedTag.setText("热门");
                    feedTag.setSlantedBackgroundColor(PublishAdapter.this.context.getResources().getColor(R.color.color_F25168));
                    feedTag.setTextColor(PublishAdapter.this.context.getResources().getColor(R.color.white));
                } else if ("1".equals(feed.getHighquality())) { //精选
                    feedTag.setVisibility(View.VISIBLE);
                    feedTag.setText("精选");
                    feedTag.setSlantedBackgroundColor(PublishAdapter.this.context.getResources().getColor(R.color.color_FED743));
                    feedTag.setTextColor(PublishAdapter.this.context.getResources().getColor(R.color.color_242424));
                } else {
                    feedTag.setVisibility(View.GONE);
                }

                // Each bind reapplies delete visibility, closing a confirm strip that was left
                // open on a recycled row.
                if (hideDeleteIcon) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                }
                deleteLayout.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(feed.getContent())) {
                    contentView.setVisibility(View.VISIBLE);
                    // Entries with verify status 30 get an image in place of the bracketed prefix.
                    if (feed.getVerifystatus() == 30) {
                        String illegalText = "[ill] " + feed.getContent();
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.illeagle_content_icon);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), 60);
                        SpannableString span = new SpannableString(illegalText);
                        // The image span covers indices 0 to 5, which is the "[ill]" prefix. The
                        // drawable is forced to 60px tall at its natural width.
                        span.setSpan(new ImageSpan(drawable), illegalText.indexOf('['), illegalText.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(span);
                    } else {
                        contentView.setText(feed.getContent());
                    }

                } else {
                    contentView.setVisibility(View.GONE);
                }

                // This second pass runs only for entries whose status is not 30, so status-30 text
                // keeps its image span. Otherwise it overrides the first pass. A topic can make
                // the text visible even when the content is empty.
                if (feed.getVerifystatus() != 30) {
                    if (TextUtils.isEmpty(feed.getContent()) && (feed.getTopicInfo() == null || TextUtils.isEmpty(feed.getTopicInfo().getName()))) {
                        contentView.setVisibility(View.GONE);
                    } else {
                        contentView.setVisibility(View.VISIBLE);
                        if (feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
                            // For topic "cats" and content "hi", the text becomes "#cats#hi", and
                            // the clickable span covers indices 0 to 6.
                            String topic = "#" + feed.getTopicInfo().getName() + "#";
                            String topicContent = TextUtils.isEmpty(feed.getContent()) ? "" : feed.getContent();
                            Context context1 = contentView.getContext();
                            SpannableString topicSpan = new SpannableString(topic + topicContent);

                            TouchableSpan topicSpan1 = new TouchableSpan(ContextCompat.getColor(context1, R.color.color_2871D1),
                                    ContextCompat.getColor(context1, R.color.color_2871D1),
                                    Color.TRANSPARENT, Color.TRANSPARENT) {

                                @Override
                                public void onSpanClick(View widget) {
                                    // Stops any video that is playing, rebinds its row so the
                                    // cover returns, and clears the play position before leaving
                                    // for the topic page.
                                    if (getPlayLogic().getPlayingPosition() != -1) {
                                        AssistPlayer.getInstance().stop();
                                        notifyItemChanged(getPlayLogic().getPlayingPosition());
                                        getPlayLogic().setCurrentPosition(-1);
                                    }
                                    PageJumpIn.jumpToTopicDetail(PublishAdapter.this.context, feed.getTopicInfo());
                                }
                            };
                            topicSpan.setSpan(topicSpan1, 0, topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // These calls on the custom text view let the topic span take taps
                            // while other touches still reach the row.
                            contentView.setNeedForceEventToParent(true);
                            contentView.setMovementMethodDefault();
                            contentView.setText(topicSpan);
                        } else {
                            contentView.setText(feed.getContent());
                        }
                    }
                }

                if (feed.getUserInfo() != null && "1".equals(feed.getUserInfo().getIsVip())) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                // Each bind resets the like animation view so the static icon shows the stored
                // liked state.
                praiseAnim.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
                praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                commentCount.setText(NumberUtils.formatCount(feed.getCommentcount()));
                shareCount.setText(NumberUtils.formatCount(feed.getSharecount()));
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(PublishAdapter.this.context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                // Increment badges are shown only when the delete icon is shown. Each badge needs
                // a numeric string greater than zero, for example "5" shows "+5", while "", "0"
                // and negative values hide it.
                if (!hideDeleteIcon) {
                    if (!TextUtils.isEmpty(feed.getLikeCountInc()) && !feed.getLikeCountInc().equals("0") && Integer.parseInt(feed.getLikeCountInc()) > 0) {
                        praiseAddTag.setVisibility(View.VISIBLE);
                        praiseAddTag.setText("+" + NumberUtils.formatCount(feed.getLikeCountInc()));
                    } else {
                        praiseAddTag.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(feed.getCommentCountInc()) && !feed.getCommentCountInc().equals("0") && Integer.parseInt(feed.getCommentCountInc()) > 0) {
                        commentAddTag.setVisibility(View.VISIBLE);
                        commentAddTag.setText("+" + NumberUtils.formatCount(feed.getCommentCountInc()));
                    } else {
                        commentAddTag.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(feed.getShareCountInc()) && !feed.getShareCountInc().equals("0") && Integer.parseInt(feed.getShareCountInc()) > 0) {
                        shareAddTag.setVisibility(View.VISIBLE);
                        shareAddTag.setText("+" + NumberUtils.formatCount(feed.getShareCountInc()));
                    } else {
                        shareAddTag.setVisibility(View.GONE);
                    }
                }
                // The avatar and nickname are skipped when there is no user info or the activity
                // is gone. In that case the holder keeps whatever the previous binding showed.
                if (feedBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context)
                            .setDefaultRequestOptions(
                                    new RequestOptions().centerCrop()
                                            .circleCrop()
                                            .error(R.mipmap.default_header_icon)
                                            .placeholder(R.mipmap.default_header_icon)
                            ).asBitmap()
                            .load(feedBean.getUserInfo().getAvatar())
                            .into(userIcon);
                    userNickname.setText(feedBean.getUserInfo().getNickname());
                }
                publishTime.setText(TimeUtils.formatTimestamp(feedBean.getCreatetimestamp()) + "发布");
                // The grid uses 1 column for one image, 2 columns for two or four images, and 3
                // columns for any other count, such as 3, 5 or 9.
                if (feedBean.getImglist() != null && feedBean.getImglist().size() > 0) {
                    imageList.setVisibility(View.VISIBLE);
                    // Nested scrolling is turned off so the inner grid does not intercept the
                    // outer list's scroll.
                    imageList.setNestedScrollingEnabled(false);
                    int spanCount = 3;
                    if (feedBean.getImglist().size() == 1) {
                        spanCount = 1;
                    } else if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {
                        spanCount = 2;
                    }
                    // A new layout manager and adapter are created on every bind, because the
                    // image list and column count change from entry to entry.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
                    imageList.setLayoutManager(gridLayoutManager);
                    FeedImageAdapter imageAdapter;
                    if (playingPosition == pos) {
                        imageAdapter = new FeedImageAdapter(PublishAdapter.this.context, feed.getImglist(), feedBean, 2, true);
                    } else {
                        imageAdapter = new FeedImageAdapter(PublishAdapter.this.context, feed.getImglist(), feedBean, 2);
                    }
                    imageList.setAdapter(imageAdapter);
                } else {
                    imageList.setVisibility(View.GONE);
                }

                if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                    card.setVisibility(View.VISIBLE);
                    // The card's params are rebuilt each bind. In narrow mode, 7dp margins on each
                    // side use up the 14dp removed from contentWidth.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    if (!videoFullWidth) {
                        lp.setMargins(ScreenUtils.dp2px(PublishAdapter.this.context, 7.0F), 0,
                                ScreenUtils.dp2px(PublishAdapter.this.context, 7.0F), 0);
                    }
                    card.setLayoutParams(lp);
                    // Only the first video of the entry is shown.
                    FeedListBean.VideoInfo video = feedBean.getVideos().get(0);
                    // The tag records which video this holder currently shows, so that a size
                    // probe finishing after the holder is rebound does not resize the wrong row.
                    videoBox.setTag(video.getId());
                    if (video.getWidth() == 0 || video.getHeight() == 0) {
                        // A zero width or height starts a background probe. The cover is still
                        // bound now with the fallback size and is rebound when the probe posts
                        // back.
                        loadVideoSize(video);
                    }
                    bindVideo(video);
                    // Clears any child views that playback may have placed in the container during
                    // a previous binding.
                    container.removeAllViews();
                    playCounterLayout.setVisibility(View.VISIBLE);
                    albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is stored under "feed_bean" before playback starts, then
                            // the play position is set and the item is played.
                            Preferences.putObject("feed_bean", PublishViewHolder.this.feed);
                            playAt(pos);
                            // A black background covers the unsized box while the player starts.
                            if (video.getWidth() == 0 || video.getHeight() == 0) {
                                container.setBackgroundColor(Color.BLACK);
                            }
                            playLogic.playItem(pos);
                            playCounterLayout.setVisibility(View.GONE);
                            playIcon.setVisibility(View.GONE);
                            callback.onVideoClick("" + feedBean.getVideos().get(0).getId());
                        }
                    });
                } else {
                    card.setVisibility(View.GONE);
                }

                // The featured-comment adapter receives the row position, which it reports back
                // through onVideoItemClick.
                if (feedBean.getComments() != null && feedBean.getComments().size() > 0) {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    godCommentList.setLayoutManager(layoutManager);
                    GodCommentAdapter godCommentAdapter = new GodCommentAdapter(context, feedBean.getComments(), feedBean, "", pos);
                    godCommentList.setAdapter(godCommentAdapter);
                    godCommentAdapter.setCallBack(PublishViewHolder.this);
                } else {
                    godCommentLayout.setVisibility(View.GONE);
                }
                bindClick(feedBean, pos);
            }
        }

        /**
         * Probes the video's real size on a new thread and writes it into the bean. If the bean
         * has no time, or its time is "0", the time is derived from the probed duration in
         * milliseconds, for example 65400 becomes "65" seconds.
         */
        private void loadVideoSize(FeedListBean.VideoInfo video) {
            // Without a URL there is nothing to probe, so the row keeps its fallback layout.
            if (!TextUtils.isEmpty(video.getVideourl())) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        VideoInfo videoInfo = VideoUtils.getVideoInfo(video.getVideourl());
                        if (videoInfo != null) {
                            video.setWidth(Integer.parseInt(videoInfo.getWidth()));
                            video.setHeight(Integer.parseInt(videoInfo.getHeight()));
                            if ("0".equals(video.getTime()) || TextUtils.isEmpty(video.getTime())) {
                                video.setTime(String.valueOf(Long.parseLong(videoInfo.getDuration()) / 1000));
                            }
                            // The updated bean is handed to videoInfoHandler, so bindVideo runs on
                            // the holder's thread and not on this worker.
                            Message msg = videoInfoHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("videoinfo", video);
                            msg.setData(bundle);
                            msg.what = 0;
                            videoInfoHandler.sendMessage(msg);
                        }
                    }
                }.start();
            }
        }

        /**
         * Applies a video's counts, duration, cover size and cover image. It does nothing when the
         * holder's tag shows a different video, which can happen when a late probe result arrives
         * for a recycled row.
         */
        private void bindVideo(FeedListBean.VideoInfo video) {
            if (((String) videoBox.getTag()).equals(video.getId())) {
                playCount.setText(StringUtils.getString(R.string.video_play_count, NumberUtils.formatCount(video.getPlaytimes())));
                // An empty time is shown as a zero duration.
                playTime.setText(TimeUtils.formatDuration(TextUtils.isEmpty(video.getTime()) ? 0 : Long.parseLong(video.getTime())));
                albumImage.getLayoutParams().width = contentWidth;
                // Only landscape videos (width greater than height) use applyCoverSize. Square,
                // portrait and unknown 0x0 sizes go to applyVideoLayout.
                if (video.getWidth() > video.getHeight()) {
                    applyCoverSize(PublishViewHolder.this, video.getWidth(), video.getHeight());
                } else {
                    applyVideoLayout(PublishViewHolder.this, video.getWidth(), video.getHeight(), videoFullWidth, video);
                }
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    // Without a first-frame picture, the cover is loaded from the video URL. The
                    // placeholder and error state both use a flat colour.
                    if (TextUtils.isEmpty(video.getFirstpic())) {
                        Glide.with(context)
                                .setDefaultRequestOptions(
                                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.color.color_EDECED)
                                                .placeholder(R.color.color_EDECED))
                                .load(video.getVideourl())
                                .into(albumImage);
                    } else {
                        Glide.with(context)
                                .setDefaultRequestOptions(
                                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .error(R.color.color_EDECED)
                                                .placeholder(R.color.color_EDECED))
                                .load(video.getFirstpic())
                                .into(albumImage);
                    }
                }
            }
        }

        /**
         * Listeners are reattached on each bind so that the anonymous item listener captures this
         * bind's entry and position. The icon listeners route to onClick, which reads the holder's
         * fields.
         */
        private void bindClick(FeedListBean feedBean, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row's body selects the video row for playback only for category
                    // 1 entries that have videos. The callback then receives the entry in every
                    // case.
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        playAt(pos);
                    }
                    callback.onItemClick(feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            confirmDeleteIcon.setOnClickListener(this);
            cancelDeleteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_praise:
                    // Toggles the like before the server answers. The icon, colour and count
                    // change first, then the callback is told which way the like went.
                    int isLiked = feed.getIsLiked();
                    if (isLiked == 0) {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        // The pressed icon is hidden while the frame animation plays in its place;
                        // the next bind hides the animation view again.
                        AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnim.getDrawable();
                        animationDrawable.start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }

                    feed.setIsLiked(isLiked == 0 ? 1 : 0);
                    // The count string is parsed as an integer and moved by one, for example "12"
                    // becomes "13" when liking and "11" when unliking.
                    feed.setLikecount(isLiked == 0 ? String.valueOf(Integer.parseInt(feed.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if (isLiked == 0) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;
                case R.id.ll_comment:
                    // For category 1 entries with videos, the row becomes the play position before
                    // comments open.
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        if (AssistPlayer.getInstance().getState() != 0
                                && AssistPlayer.getInstance().getState() != 5) {
                            playAt(position);
                        } else {
                            playAt(position);
                        }
                    }
                    callback.onCommentClick(feed);
                    break;
                case R.id.ll_share:
                    callback.onShareClick(feed);
                    break;
                // The first tap swaps the icon for the confirm/cancel strip and records the row in
                // pendingDeletes.
                case R.id.iv_delete_icon:
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    pendingDeletes.add(position + "");
                    break;
                case R.id.iv_cancel_delete:
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;
                // Confirmation records the row in deletePosition, tells the callback, and stops
                // the player if this row is playing, so playback does not continue for a row that
                // is about to leave.
                case R.id.iv_confirm_delete:
                    deleteLayout.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deletePosition = position;
                    callback.onDelete(feed);
                    if (playLogic.getPlayingPosition() == position) {
                        AssistPlayer.getInstance().stop();
                        playLogic.setPlayingPosition(-1);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPraiseChanged(String feedId, String commentId, Boolean status) {
            callback.onCommentPraise(feedId, commentId, status);
        }

        @Override
        public void onVideoItemClick(int position) {
            playAt(position);
            callback.onCommentVideoClick();
        }
    }

    /**
     * Removes the row recorded by the last delete confirmation. The rows after it are rebound,
     * because their holders captured their old positions in click listeners. For example, deleting
     * index 2 of 5 removes it and refreshes positions 2 and 3. Deleting the last index triggers no
     * refresh.
     */
    public void removePendingItem() {
        if (deletePosition != -1) {
            feedList.remove(deletePosition);
            notifyItemRemoved(deletePosition);
            if (deletePosition != feedList.size()) {
                notifyItemRangeChanged(deletePosition, feedList.size() - deletePosition);
            }
        }
    }

    /**
     * Compact row for category 4 entries. It shows author, title, text, likes and a floor count,
     * and it has the same two-step delete as the regular row.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userIcon;
        TextView userNickname;
        TextView title;
        TextView content;
        ImageView praiseIcon;
        TextView praiseCount;
        TextView floorCount;
        RelativeLayout praiseLayout;
        ImageView praiseAnimIcon;
        FeedListBean feed;
        int position;
        ImageView deleteIcon;
        LinearLayout deleteLayout;
        ImageView cancelDeleteIcon;
        ImageView confirmDeleteIcon;

        public ChainsViewHolder(@NonNull View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.iv_chains_user_icon);
            userNickname = itemView.findViewById(R.id.tv_chains_user_nickname);
            title = itemView.findViewById(R.id.tv_chains_title);
            content = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCount = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCount = itemView.findViewById(R.id.tv_chains_floor_count);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            praiseAnimIcon = itemView.findViewById(R.id.iv_AnimationView);
            deleteIcon = itemView.findViewById(R.id.iv_chains_delete_icon);
            deleteLayout = itemView.findViewById(R.id.ll_chains_delete);
            cancelDeleteIcon = itemView.findViewById(R.id.iv_chains_cancel_delete);
            confirmDeleteIcon = itemView.findViewById(R.id.iv_chains_confirm_delete);
            if (hideDeleteIcon) {
                deleteIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Delete controls are reset on every bind so that a recycled row never shows an open
         * confirm strip.
         */
        public void bind(FeedListBean feedBean, int position) {
            if (feedBean != null) {
                feed = feedBean;
                this.position = position;
                deleteIcon.setVisibility(hideDeleteIcon ? View.GONE : View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                // The avatar is skipped when there is no user info or when the activity is
                // destroyed, because Glide cannot start against a destroyed activity.
                if (feedBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                    Glide.with(context)
                            .setDefaultRequestOptions(
                                    new RequestOptions().centerCrop()
                                            .circleCrop()
                                            .error(R.mipmap.default_header_icon)
                                            .placeholder(R.mipmap.default_header_icon)
                            ).load(feedBean.getUserInfo().getAvatar())
                            .into(userIcon);
                    userNickname.setText(feedBean.getUserInfo().getNickname());
                }
                praiseAnimIcon.setVisibility(View.INVISIBLE);
                praiseIcon.setVisibility(View.VISIBLE);
                title.setText(feedBean.getTitle());
                content.setText(feedBean.getContent());
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(PublishAdapter.this.context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                // The floor count is formatted into the update_floor string resource.
                floorCount.setText(StringUtils.getString(R.string.update_floor, feed.getFloorcount()));
            }
            bindClick(feedBean, position);
        }

        /**
         * Listeners are rebound on each bind so that the item listener captures the current entry
         * and position.
         */
        private void bindClick(FeedListBean feedBean, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        playAt(pos);
                    }
                    callback.onItemClick(feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            cancelDeleteIcon.setOnClickListener(this);
            confirmDeleteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_chains_praise:
                    int isLiked = feed.getIsLiked();
                    if (isLiked == 0) {
                        // A "digg_post" event with the entry's id is uploaded only when liking,
                        // not when unliking.
                        AppTrackUpload.uploadEvent(context, "digg_post", "feed_id", feed.getId());
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnimIcon.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnimIcon.setImageResource(R.drawable.praise_animation_list);
                        AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnimIcon.getDrawable();
                        animationDrawable.start();
                    } else {
                        praiseCount.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnimIcon.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    feed.setIsLiked(isLiked == 0 ? 1 : 0);
                    // The count moves by one in the same way as the regular row: the string is
                    // parsed, changed and stored back.
                    feed.setLikecount(isLiked == 0 ? String.valueOf(Integer.parseInt(feed.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feed.getLikecount()));
                    if (isLiked == 0) {
                        callback.onPraise(feed);
                    } else {
                        callback.onCancelPraise(feed);
                    }
                    break;

                case R.id.iv_chains_delete_icon:
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    pendingDeletes.add(position + "");
                    break;

                case R.id.iv_chains_cancel_delete:
                    deleteLayout.setVisibility(View.INVISIBLE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    break;

                // Confirmation mirrors the regular row: it records deletePosition, notifies the
                // callback, and stops playback if this position is the one playing.
                case R.id.iv_chains_confirm_delete:
                    deleteLayout.setVisibility(View.GONE);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deletePosition = position;
                    callback.onDelete(feed);
                    if (playLogic.getPlayingPosition() == position) {
                        AssistPlayer.getInstance().stop();
                        playLogic.setPlayingPosition(-1);
                    }
                    break;
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder == null) return;
        if (holder instanceof PublishViewHolder) {
            PublishViewHolder viewHolder = (PublishViewHolder) holder;
            ImageView coverTarget = viewHolder.albumImage;
            ImageView imageTarget = viewHolder.vagueImage;
            // Glide.with throws for a destroyed activity, so this cleanup is skipped once the
            // activity has gone.
            if (!ActivityUtils.isActivityDestroyed(context)) {
                if (coverTarget != null) {
                    Glide.with(context).clear(coverTarget);
                }
                if (imageTarget != null) {
                    Glide.with(context).clear(imageTarget);
                }
            }
        }
    }
}
