/*
 * Binds a list of collected posts into a RecyclerView with two row kinds: link posts (category 4)
 * use ChainsViewHolder, and every other category uses CollectionViewHolder, with text, an image
 * grid, a video card and top comments. Video boxes are sized from the video's width and height
 * against itemWidth, which the constructor derives from a cached InitInfo display type. Taps on
 * rows, likes, comments and shares are reported through the PraiseCallback given to setCallback.
 * Click handlers call that callback without a null check, so it has to be set before rows can be
 * tapped. Playback state lives in PersonalCollectionPlayLogic: handlers write the playing row
 * through setPlayingPosition, and before opening another page they stop the AssistPlayer singleton
 * and refresh that row.
 */
package com.elnevan.lite.ui.personal.center.collection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.personal.center.Praise.PraiseCallback;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.utils.TouchableSpan;
import com.elnevan.lite.video.PersonalCollectionPlayLogic;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;
import com.elnevan.lite.widget.SlantedTextView;
import com.elnevan.lite.widget.SpanTouchFixTextView;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 我收藏的帖子RecyclerView的adapter
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held as passed, so every count and bind reads it live and callers that change it must notify
     * the adapter. A null list yields zero items.
     */
    private List<FeedListBean> feedList;
    private Context context;
    /**
     * Package-private so ChainsViewHolderClickListener can reach it; handlers dereference it
     * unguarded, so setCallback must run before rows are tapped.
     */
    PraiseCallback callback;
    /**
     * Pixel width that every image and video box is sized against, set once in the constructor.
     * Example: a 1080 px screen gives 1080 in full-width mode, or 1080 minus 14dp otherwise.
     */
    private int itemWidth;
    /**
     * When false, video cards get 7dp side margins, and adjustVideoSize narrows tall videos to
     * their own aspect instead of keeping the full width over a blurred backdrop.
     */
    boolean isFullWidthVideo = true;
    /**
     * Read only in bind, to choose which FeedImageAdapter constructor to use; the play logic keeps
     * its own playing position, and that is the one setPlayingPosition writes.
     */
    public int playingPosition = -1;

    /**
     * One instance per adapter, built with the same RecyclerView and this adapter, and shared by
     * every holder through getPlayLogic and setPlayingPosition.
     */
    private final PersonalCollectionPlayLogic playLogic;

    public CollectionAdapter(Context context, List<FeedListBean> feedList, RecyclerView recyclerView) {
        this.context = context;
        this.feedList = feedList;
        playLogic = new PersonalCollectionPlayLogic(this.context, recyclerView, this);
        // Reads the InitInfo cached under "publish_init_cache". A missing cache or a display type
        // of "1" keeps full-width mode; any other value switches to inset mode.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo != null && !"1".equals(initInfo.getVideoDisplayType())) {
            isFullWidthVideo = false;
            // Subtracts 14dp, the sum of the two 7dp side margins that bind puts on the video card
            // in inset mode, so the box plus its margins spans the screen width.
            itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14);
        } else {
            itemWidth = ScreenUtils.getScreenWidth(context);
        }

    }

    /**
     * Must be called before the user can tap a row, because the holders and
     * ChainsViewHolderClickListener call the callback without checking it.
     */
    public void setCallback(PraiseCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns 1003 for link posts (category 4) and 1002 for every other category.
     * onCreateViewHolder tests only for 1003, so any other value gets the regular layout.
     */
    @Override
    public int getItemViewType(int position) {
        //根据条目类型，加载子条目（链接区）
        if (feedList.get(position).getCategory() == 4) {//是链接条目
            return 1003;
        } else {
            return 1002;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1003) {
            ChainsViewHolder holder = new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chains, parent, false));
            return holder;
        }

        // Every view type other than 1003 lands here and inflates the regular collection item.
        CollectionViewHolder offerHeroViewHolder = new CollectionViewHolder(LayoutInflater.from(context).inflate(R.layout.personal_collection_item, parent, false));
        return offerHeroViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than by view type. Both bind methods receive the
        // adapter position and capture it in their click handlers.
        if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder collectionViewHolder = (CollectionViewHolder) holder;
            //设置android 5.0+下卡片阴影的大小
            ViewCompat.setElevation(collectionViewHolder.cardView, PUtil.dp2px(context, 3));
            collectionViewHolder.bind(feedList.get(position), position);
        } else if (holder instanceof ChainsViewHolder) {
            ChainsViewHolder chainsViewHolder = (ChainsViewHolder) holder;
            chainsViewHolder.bind(feedList.get(position), position);
        }

    }

    /**
     * Exposes the shared play logic; holders use it to read and reset the playing row before
     * leaving the page.
     */
    public PersonalCollectionPlayLogic getPlayLogic() {
        return playLogic;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never asks for a bind against it.
        return feedList == null ? 0 : feedList.size();
    }

    /**
     * Only forwards to the play logic, which owns the playing row. ChainsViewHolderClickListener
     * and the holders' click handlers all go through this method.
     */
    public void setPlayingPosition(int positon) {
        playLogic.setPlayingPosition(positon);
    }

    /**
     * Sizes the media box for strictly landscape videos; bind calls it only when width exceeds
     * height. The width is itemWidth and the height keeps the aspect ratio. Example: itemWidth
     * 1080 with a 1920x1080 video gives 1080*1080/1920 = 607. With a zero or negative dimension it
     * falls back to 16:9, which is 1080*9/16 = 607.
     */
    private void adjustImageSize(CollectionViewHolder holder, int width, int height) {
        ViewGroup.LayoutParams layoutParams = holder.layBox.getLayoutParams();
        if (width > 0 && height > 0) {
            // Multiplies before dividing, so integer division truncates only once.
            layoutParams.height = itemWidth * height / width;
            layoutParams.width = itemWidth;
        } else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth * 9 / 16;
        }
        holder.layBox.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the media box for square, portrait and unknown-size videos, capping the height at 1.2
     * times itemWidth. Videos whose height-to-width ratio is below 1.2 fill itemWidth. Taller
     * videos take the capped height. In full-width mode they keep the full box width, with the
     * cover narrowed and a blurred copy of the picture behind it.
     */
    private void adjustVideoSize(CollectionViewHolder holder, int width, int height, boolean isMAxWidth, FeedListBean.VideoInfo videoInfo) {
        ViewGroup.LayoutParams layoutParams = holder.layBox.getLayoutParams();
        if (width > 0 && height > 0) {
            // Provisional width worked out from the capped height; every branch below overwrites
            // it.
            layoutParams.width = (int) ((int) (itemWidth * 1.2)) * width / height;
            int currentVideoWith = itemWidth;
            int currentVideoHeight = (int) (itemWidth * 1.2);
            double ratio = (double) height / width;
            // Example: itemWidth 1080 and a 1000x1100 video give a ratio of 1.1, so the height is
            // 1100*1080/1000 = 1188 and the width 1080.
            if (ratio < 1.2) {//高宽比小于1.2，按宽度铺满
                layoutParams.height = height * currentVideoWith / width;
                layoutParams.width = currentVideoWith;
            } else {//高宽比不小于1.2，限制高度
                // Example: itemWidth 1080 and a 720x1280 video give a ratio of about 1.78, so the
                // box height is capped at 1296.
                layoutParams.height = currentVideoHeight;
                if (isMAxWidth) {
                    layoutParams.width = currentVideoWith;
                    holder.vagueImage.setVisibility(View.VISIBLE);
                    // Cover width that keeps the video's aspect at the capped height. For 720x1280
                    // at 1296 high it is 1296*720/1280 = 729, which leaves the rest of the 1080
                    // box to the blurred backdrop.
                    int width1 = currentVideoHeight * width / height;
                    holder.albumImage.getLayoutParams().width = width1;
                    // Glide loads are skipped once the activity is destroyed; the same check
                    // guards each load in this adapter.
                    if (!ActivityUtils.isActivityDestroyed((Context) context)) {
                        //缩小尺寸后模糊显示作为背景
                        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            // The picture is decoded at 100x100, centre-cropped and blurred with
                            // radius 20, then stretched behind the narrowed cover.
                            Glide.with(context).setDefaultRequestOptions(
                                    new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon))
                                    .load(videoInfo.getFirstpic() + "")
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        } else {
                            // With no first-frame picture, the video URL itself is the load source
                            // for the blurred backdrop.
                            Glide.with(context).setDefaultRequestOptions(
                                    new RequestOptions()
                                            .centerCrop()
                                            .error(R.mipmap.default_icon)
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .placeholder(R.mipmap.default_icon))
                                    .load(videoInfo.getVideourl() + "")
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.vagueImage);
                        }

                    }
                } else {
                    // Inset mode: the box itself narrows to the video's aspect, 729 px for the
                    // 720x1280 example, and the backdrop stays hidden.
                    layoutParams.width = currentVideoHeight * width / height;
                }
            }
        } else {//默认按10:16显示
            // A zero or negative dimension lands here: the height is 1.2 times itemWidth and the
            // width 10/16 of that, for example 1296 by 810 when itemWidth is 1080.
            layoutParams.height = (int) (itemWidth * 1.2);
            layoutParams.width = ((int) (itemWidth * 1.2)) * 10 / 16;
        }
        holder.layBox.setLayoutParams(layoutParams);
    }

    /**
     * Returns null for a null or empty list and for any index outside 0 to size-1, so a stale
     * index such as -1 gives null instead of throwing.
     */
    public FeedListBean getFeedItem(int position) {
        if (feedList != null && feedList.size() > 0 &&
                (position >= 0 && position < feedList.size())) {
            return feedList.get(position);
        }
        return null;
    }

    /**
     * Cancels pending Glide loads on the cover and the blurred backdrop when a regular row is
     * recycled, so a late load cannot paint an old picture into a reused view. Link rows have
     * nothing cleared here.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null && holder instanceof CollectionViewHolder) {
            CollectionViewHolder collectionHolder = (CollectionViewHolder) holder;
            ImageView coverView = collectionHolder.albumImage;
            ImageView backgroundView = collectionHolder.vagueImage;
            // Returns before touching Glide once the activity is destroyed, matching the guard
            // used before every load.
            if (ActivityUtils.isActivityDestroyed((Context) context)) {
                return;
            }

            if (coverView != null) {
                Glide.with(context).clear(coverView);
            }
            if (backgroundView != null) {
                Glide.with(context).clear(backgroundView);
            }
        }


    }

    /**
     * 一条收藏的帖子
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {

        //推荐信息
        ImageView userIcon;//用户头像
        TextView nicknameText;//用户昵称
        SpanTouchFixTextView contentText;//帖子内容

        //点赞信息
        ImageView praiseIcon;//点赞图标
        TextView praiseCountText;//点赞数量
        ImageView commentIcon;//评论图标
        TextView commentCountText;//评论数
        ImageView shareIcon;//分享图标
        TextView shareCountText;//分享量

        //布局
        RelativeLayout praiseLayout;//点赞布局
        RelativeLayout commentLayout;//评论布局
        RelativeLayout shareLayout;//分享布局

        //图片列表
        RecyclerView imageList;
        //视频卡片
        View cardView;
        public FrameLayout layoutContainer;
        public RelativeLayout layBox;//视频盒子
        public FrameLayout flImgVideoBox;//视频盒子
        View albumLayout;
        ImageView albumImage;//视频封面
        public RelativeLayout playCounterLayout;//播放状态提示布局
        TextView playCountText;//播放量
        TextView playTimeText;//视频时长
        TextView praiseTimeText;//点赞时间

        //大赞评论
        RelativeLayout godCommentLayout;
        RecyclerView godCommentList;

        //点赞动画
        LottieAnimationView praiseAnim;

        //适配窄视频效果显示的ImageView,对视频进行模糊展示
        ImageView vagueImage;

        public ImageView playImage;

        SlantedTextView tagView;
        View divider;
        ImageView vipIcon;

        /**
         * Set at the start of each bind. onClick reads these fields, so it always acts on the post
         * last bound to this holder.
         */
        FeedListBean feed;//该帖子
        int position;//在列表中的索引

        /**
         * Looks up every child view once. bind calls methods on each of them without null checks,
         * so the layout must contain all these ids.
         */
        public CollectionViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.iv_user_icon);
            nicknameText = itemView.findViewById(R.id.tv_user_nickname);
            contentText = itemView.findViewById(R.id.tv_content);
            praiseIcon = itemView.findViewById(R.id.iv_b_praise_icon);
            praiseCountText = itemView.findViewById(R.id.tv_b_praise_count);
            commentIcon = itemView.findViewById(R.id.iv_comment_icon);
            commentCountText = itemView.findViewById(R.id.tv_comment_count);
            shareIcon = itemView.findViewById(R.id.iv_share_icon);
            shareCountText = itemView.findViewById(R.id.tv_share_count);
            praiseLayout = itemView.findViewById(R.id.rl_praise);
            commentLayout = itemView.findViewById(R.id.rl_comment);
            shareLayout = itemView.findViewById(R.id.rl_share);
            imageList = itemView.findViewById(R.id.gv_image);
            cardView = itemView.findViewById(R.id.card);
            layoutContainer = itemView.findViewById(R.id.layoutContainer);
            layBox = itemView.findViewById(R.id.layBox);
            flImgVideoBox = itemView.findViewById(R.id.flImgVideoBox);
            albumLayout = itemView.findViewById(R.id.album_layout);
            albumImage = itemView.findViewById(R.id.albumImage);
            playCounterLayout = itemView.findViewById(R.id.rl_play_counter);
            playCountText = itemView.findViewById(R.id.tv_video_play_count);
            playTimeText = itemView.findViewById(R.id.tv_video_play_time);
            praiseTimeText = itemView.findViewById(R.id.tv_praise_time);
            godCommentLayout = itemView.findViewById(R.id.rl_god_comment);
            godCommentList = itemView.findViewById(R.id.recycler_god_comment_list);
            praiseAnim = itemView.findViewById(R.id.iv_b_praise_icon_anim);
            vagueImage = itemView.findViewById(R.id.imgVague);
            playImage = itemView.findViewById(R.id.imgPlay);
            tagView = itemView.findViewById(R.id.feed_tag);
            divider = itemView.findViewById(R.id.divider);
            vipIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Fully rebinds a possibly recycled holder: each view that an earlier bind or click may
         * have changed is reset or overwritten before any handlers are attached.
         */
        public void bind(FeedListBean feedBean, int position) {
            this.feed = feedBean;
            this.position = position;
            // Resets what adjustVideoSize and the cover click change: the blurred backdrop, the
            // play icon that the click hides, and the black background set for unknown video
            // sizes.
            vagueImage.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);
            layoutContainer.setBackground(null);
            // With a null post nothing below runs, so the holder keeps the views and click
            // handlers from its previous bind.
            if (feed != null) {
                //是否是热点帖和精选
                if ("1".equals(feed.getIshot())) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("热门");
                    tagView.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_F25168));
                    tagView.setTextColor(context.getResources().getColor(R.color.white));
                } else if ("1".equals(feed.getHighquality())) {
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText("精选");
                    tagView.setSlantedBackgroundColor(context.getResources().getColor(R.color.color_FED743));
                    tagView.setTextColor(context.getResources().getColor(R.color.color_242424));
                } else {
                    tagView.setVisibility(View.GONE);
                }

                //不显示内容
                if (TextUtils.isEmpty(feed.getContent()) && (feed.getTopicInfo() == null || TextUtils.isEmpty(feed.getTopicInfo().getName()))) {
                    contentText.setVisibility(View.GONE);
                }
                //显示内容并根据是否有话题添加点击响应
                else {
                    contentText.setVisibility(View.VISIBLE);
                    if (feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
                        // The topic is shown as "#name#" in front of the content, and only that
                        // prefix is clickable. Example: topic "abc" gives "#abc#", a span over
                        // characters 0 to 5. A null content becomes an empty suffix.
                        String samllTopic = "#" + feed.getTopicInfo().getName() + "#";
                        String content = feed.getContent() == null ? "" : feed.getContent();
                        SpannableString spannableString = new SpannableString(samllTopic + content);

                        // This local shadows the adapter's context field, which is why the span's
                        // click handler names CollectionAdapter.this.context.
                        Context context = contentText.getContext();
                        TouchableSpan spanTopic = new TouchableSpan(
                                ContextCompat.getColor(context, R.color.color_2871D1),
                                ContextCompat.getColor(context, R.color.color_2871D1),
                                0,
                                0) {
                            @Override
                            public void onSpanClick(View widget) {
                                // Stops any playing video and refreshes its row before opening the
                                // topic page, then clears the playing row to -1.
                                if (getPlayLogic().getPlayingPosition() != -1) {
                                    AssistPlayer.getInstance().stop();
                                    notifyItemChanged(getPlayLogic().getPlayingPosition());
                                    getPlayLogic().setPlayingPosition(-1);
                                }
                                PageJumpIn.jumpToTopicDetail(CollectionAdapter.this.context, feed.getTopicInfo());
                            }
                        };

                        // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start join the span,
                        // while text inserted at its end stays outside it.
                        spannableString.setSpan(spanTopic,
                                0,
                                samllTopic.length(),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        contentText.setNeedForceEventToParent(true);
                        contentText.setMovementMethodDefault();
                        contentText.setText(spannableString);
                    } else {
                        contentText.setText(feed.getContent());

                    }
                }

                /**
                 * 是否是VIP标识
                 */
                if (feed.getUserInfo() != null && "1".equals(feed.getUserInfo().getIsVip())) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }

                //初始化点赞动画
                praiseAnim.setVisibility(View.INVISIBLE);
                // Hides the like animation that an earlier tap may have left visible, so a
                // recycled row shows the static icon.
                praiseIcon.setVisibility(View.VISIBLE);

                //设置数量
                praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));
                commentCountText.setText(NumberUtils.formatCount(feed.getCommentcount()));
                shareCountText.setText(NumberUtils.formatCount(feed.getSharecount()));

                //更新点赞相关的样式
                praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                // isLiked 0 means not liked; any other value is drawn with the liked icon and the
                // liked count color.
                praiseCountText.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

                //显示用户头像信息
                if (feedBean.getUserInfo() != null) {
                    // Avatar and nickname are set only while the activity is alive. Otherwise, or
                    // when there is no user info, the views keep what an earlier bind put there.
                    if (!ActivityUtils.isActivityDestroyed((Context) context)) {
                        Glide.with((Context) context)
                                .setDefaultRequestOptions(
                                        new RequestOptions()
                                                .centerCrop()
                                                .circleCrop()
                                                .error(R.mipmap.default_header_icon)
                                                .placeholder(R.mipmap.default_header_icon))
                                .load(feed.getUserInfo().getAvatar())
                                .into(userIcon);//加载头像图片
                        nicknameText.setText(feed.getUserInfo().getNickname());
                    }
                }

                //根据点赞时间显示‘点赞时间’
                praiseTimeText.setText(TimeUtils.formatTimestamp(feedBean.getCreatetimestamp())+"赞过");
                praiseTimeText.setVisibility(View.GONE);

                //显示图片列表
                if (feed.getImglist() != null && feed.getImglist().size() > 0) {
                    imageList.setVisibility(View.VISIBLE);
                    imageList.setNestedScrollingEnabled(false);
                    // The column count comes from the image count: 1 image gives 1 column, 2 or 4
                    // give 2 columns (4 as a 2x2 grid), and any other count gives 3.
                    int spanCount = 3;
                    if (feedBean.getImglist().size() == 1) {
                        spanCount = 1;
                    } else if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {
                        spanCount = 2;
                    }
                    // A new layout manager and image adapter are made on each bind, so no grid
                    // state carries over from the post this holder showed before.
                    GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
                    imageList.setLayoutManager(layoutManager);
                    FeedImageAdapter adapter = null;
                    // The constructor with the extra true flag is chosen only when this row's
                    // index equals the adapter's playingPosition field.
                    if (playingPosition == position) {
                        adapter = new FeedImageAdapter(context, feed.getImglist(), feedBean, 2, true);
                    } else {
                        adapter = new FeedImageAdapter(context, feed.getImglist(), feedBean, 2);
                    }
                    imageList.setAdapter(adapter);
                } else {//没有则隐藏
                    imageList.setVisibility(View.GONE);
                }

                //显示视频
                if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                    cardView.setVisibility(View.VISIBLE);
                    // New WRAP_CONTENT params on each bind replace any margins from an earlier
                    // bind; only inset mode adds 7dp on the left and right.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    //不是满宽模式，需要设置margin
                    if (!isFullWidthVideo) {
                        lp.setMargins(ScreenUtils.dp2px(context, 7)
                                , 0, ScreenUtils.dp2px(context, 7), 0);
                    }
                    cardView.setLayoutParams(lp);

                    // Only the first video in the list is shown, and the cover click reports that
                    // same first video's id.
                    FeedListBean.VideoInfo videoInfo = feedBean.getVideos().get(0);

                    //视频播放量
                    playCountText.setText(StringUtils.getString
                            (R.string.video_play_count, new Object[]{NumberUtils.formatCount(videoInfo.getPlaytimes())}));

                    //视频时长
                    playTimeText.setText(TimeUtils.formatDuration(TextUtils.isEmpty(videoInfo.getTime()) ? 0 : Long.parseLong(videoInfo.getTime())));

                    // Reset to the full width before sizing. adjustVideoSize narrows albumImage
                    // for tall videos in full-width mode, and a recycled holder would otherwise
                    // keep that narrower width.
                    albumImage.getLayoutParams().width = itemWidth;//默认为正常的宽度
                    // Strictly landscape videos use adjustImageSize. Square, portrait and
                    // unknown-size videos, 0x0 included, go through adjustVideoSize.
                    if (videoInfo.getWidth() > videoInfo.getHeight()) {
                        adjustImageSize(this, videoInfo.getWidth(), videoInfo.getHeight());
                    } else {
                        adjustVideoSize(this, videoInfo.getWidth(), videoInfo.getHeight(), isFullWidthVideo, videoInfo);
                    }
                    // The cover is the first-frame picture when there is one; otherwise the video
                    // URL is handed to Glide. Both loads use a flat color as placeholder and error
                    // image.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        //显示视频第一帧
                        if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            Glide.with(context).setDefaultRequestOptions(
                                    new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.color.color_EDECED)
                                            .placeholder(R.color.color_EDECED))
                                    .load(videoInfo.getVideourl())
                                    .into(albumImage);
                        } else {
                            Glide.with(context).setDefaultRequestOptions(
                                    new RequestOptions()
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.color.color_EDECED)
                                            .placeholder(R.color.color_EDECED))
                                    .load(videoInfo.getFirstpic())
                                    .into(albumImage);
                        }

                    }
                    // Empties layoutContainer on every bind, so a reused row starts with no child
                    // views left over from a post it held earlier.
                    layoutContainer.removeAllViews();
                    playCounterLayout.setVisibility(View.VISIBLE);
                    // On a cover tap the listener stores the post under "feed_bean", makes this
                    // row the playing one, paints the container black if the video size is
                    // unknown, and asks the play logic to play at this row. It then hides the
                    // counters and the play icon, and reports the first video's id as a string.
                    albumLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Preferences.putObject("feed_bean", feed);
                            // This is the adapter's setPlayingPosition, and position is the bind
                            // argument captured when the listener was created.
                            setPlayingPosition(position);
                            if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                                layoutContainer.setBackgroundColor(Color.BLACK);
                            }
                            playLogic.playAt(position);
                            playCounterLayout.setVisibility(View.GONE);
                            playImage.setVisibility(View.GONE);
                            callback.onFeedsRequested(feedBean.getVideos().get(0).getId() + "");
                        }
                    });
                } else {//不显示
                    cardView.setVisibility(View.GONE);
                }

                //显示大赞评论
                if (feedBean.getComments() != null && feedBean.getComments().size() > 0) {
                    godCommentLayout.setVisibility(View.VISIBLE);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                    godCommentList.setLayoutManager(layoutManager);
                    // The "2" argument and the position go straight to GodCommentAdapter. The
                    // holder registers itself so that comment likes and video taps come back
                    // through onPraiseChanged and onVideoItemClick.
                    GodCommentAdapter adapter = new GodCommentAdapter(context, feedBean.getComments(), feedBean, "2", position);
                    godCommentList.setAdapter(adapter);
                    adapter.setCallBack(this);
                } else {
                    godCommentLayout.setVisibility(View.GONE);
                }


                // Handlers are rebound on every bind, after feed and position have been updated.
                bindItemClick(feedBean, position);
            }
        }

        /**
         * A row tap makes a category 1 video post the playing row before reporting it. The other
         * controls share the holder's onClick, which switches on the view id.
         */
        private void bindItemClick(FeedListBean feedBean, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        setPlayingPosition(position);
                    }
                    // Reports the feed field, which bind set to the same post as feedBean.
                    callback.onFeedClick(feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            userIcon.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //点赞
                case R.id.rl_praise:
                    // Optimistic toggle: the views and the post change at once, then the callback
                    // is told. Example: isLiked 0 with likecount "12" becomes isLiked 1 and "13",
                    // followed by onPraiseClick; tapping again returns to "12" and calls
                    // onFeedAction.
                    int isPraised = feed.getIsLiked();//先记录当前状态
                    if (isPraised == 0) {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        // The cast requires praise_animation_list to inflate to an
                        // AnimationDrawable; any other drawable type throws ClassCastException.
                        AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnim.getDrawable();
                        animationDrawable.start();
                    } else {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    //更新点赞信息
                    feed.setIsLiked(isPraised == 0 ? 1 : 0);
                    // likecount is kept as a string; Integer.parseInt throws NumberFormatException
                    // if it is null or not a decimal integer.
                    feed.setLikecount(isPraised == 0 ? String.valueOf(Integer.parseInt(feed.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feed.getLikecount()) - 1));
                    //更新界面数据
                    praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));

                    // The state recorded before the toggle decides the callback: a new like goes
                    // to onPraiseClick, an unlike to onFeedAction.
                    if (isPraised == 0) {
                        callback.onPraiseClick(feed);
                    } else {
                        callback.onFeedAction(feed);
                    }
                    break;
                case R.id.iv_user_icon://点击头像和名字跳转
                case R.id.tv_user_nickname:
                    // With no user info the tap does nothing. Otherwise playback stops first, even
                    // for an anonymous post, which then only shows a toast.
                    if (feed.getUserInfo() != null) {
                        //如果当前有正在播放的视频，则暂时释放
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            //停止播放
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        if (feed.getIsAnonymous() == 1) { //匿名帖，不支持跳转个人中心
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                            return;
                        }
                        PageJumpIn.jumpToPersonalCenter(CollectionAdapter.this.context, feed.getUserInfo());
                    }
                    break;
                case R.id.rl_comment:
                    // For a category 1 video post, this row becomes the playing one before the
                    // comment callback, whatever the player's state.
                    if (feed.getCategory() == 1 && feed.getVideos() != null && feed.getVideos().size() > 0) {
                        if (AssistPlayer.getInstance().getState() != 0 && AssistPlayer.getInstance().getState() != 5) {
                            setPlayingPosition(position);
                        } else {
                            setPlayingPosition(position);
                        }
                    }
                    callback.onCommentClick(feed);
                    break;
                case R.id.rl_share:
                    callback.onShareClick(feed);
                    break;
                default:
                    break;
            }
        }

        /**
         * Forwards a like change on one of the top comments, passing the feed id, comment id and
         * new state through unchanged.
         */
        @Override
        public void onPraiseChanged(String fId, String cId, Boolean isLiked) {
            callback.onCommentPraiseClick(fId, cId, isLiked);
        }

        /**
         * Callback from the comment list: its position argument becomes the playing row before
         * onInteractionStart is reported.
         */
        @Override
        public void onVideoItemClick(int position) {
            setPlayingPosition(position);
            callback.onInteractionStart();
        }
    }

    /**
     * Row for link posts (category 4): it shows author, title, content, like count and a floor
     * count, with a like toggle and an avatar tap, but no media.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //推荐信息
        ImageView userIcon;//用户头像
        TextView nicknameText;//用户昵称
        TextView titleText;
        TextView contentText;

        ImageView praiseIcon;//点赞图标
        TextView praiseCountText;//点赞数量
        TextView floorCountText;
        ImageView uninterestedIcon;
        LinearLayout dislikeLayout;
        RelativeLayout praiseLayout;//点赞布局
        ImageView praiseAnim;

        /**
         * Set by bind and read by onClick; the row tap uses the copy held by
         * ChainsViewHolderClickListener.
         */
        FeedListBean feed;//该帖子

        public ChainsViewHolder(View itemView) {
            super(itemView);
            userIcon = itemView.findViewById(R.id.iv_chains_user_icon);
            nicknameText = itemView.findViewById(R.id.tv_chains_user_nickname);
            titleText = itemView.findViewById(R.id.tv_chains_title);
            contentText = itemView.findViewById(R.id.tv_chains_content);
            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCountText = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCountText = itemView.findViewById(R.id.tv_chains_floor_count);
            uninterestedIcon = itemView.findViewById(R.id.tv_chains_uninterested);
            dislikeLayout = itemView.findViewById(R.id.ll_chains_dislike);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            praiseAnim = itemView.findViewById(R.id.iv_AnimationView);
            // The uninterested icon and the dislike layout are hidden once here, and bind never
            // shows them again.
            uninterestedIcon.setVisibility(View.GONE);
            dislikeLayout.setVisibility(View.GONE);
        }

        /** Shows the chain post; the row tap goes through ChainsViewHolderClickListener. */
        public void bind(FeedListBean feedBean, int position) {
            feed = feedBean;
            // Same guard as the regular row: with no user info or a destroyed activity, the avatar
            // and nickname keep their earlier values.
            if (feedBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(context)) {
                Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                        .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon))
                        .load(feedBean.getUserInfo().getAvatar()).into(userIcon);
                nicknameText.setText(feedBean.getUserInfo().getNickname());
            }
            praiseAnim.setVisibility(View.INVISIBLE);
            praiseIcon.setVisibility(View.VISIBLE);
            titleText.setText(feedBean.getTitle());
            contentText.setText(feedBean.getContent());
            praiseIcon.setImageResource(feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
            praiseCountText.setTextColor(context.getResources().getColor(feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
            praiseCountText.setText(NumberUtils.formatCount(feedBean.getLikecount()));
            // Fills the update_floor string resource with the post's floor count.
            floorCountText.setText(StringUtils.getString(R.string.update_floor, feed.getFloorcount()));
            // A new listener is built on each bind, with all four fields set before it is
            // attached, because its onClick reads them without checks.
            ChainsViewHolderClickListener itemClick = new ChainsViewHolderClickListener();
            itemClick.holder = this;
            itemClick.feedBean = feedBean;
            itemClick.position = position;
            itemClick.adapter = CollectionAdapter.this;
            itemView.setOnClickListener(itemClick);
            userIcon.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Same optimistic like toggle as the regular row, including Integer.parseInt on
            // likecount and the choice of callback from the state before the toggle.
            if (id == R.id.ll_chains_praise) {
                int isPraised = feed.getIsLiked();//先记录当前状态
                if (isPraised == 0) {
                    praiseCountText.setTextColor(context.getResources().getColor(R.color.color_F25168));
                    praiseIcon.setVisibility(View.INVISIBLE);
                    praiseAnim.setVisibility(View.VISIBLE);
                    praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                    praiseAnim.setImageResource(R.drawable.praise_animation_list);
                    AnimationDrawable animationDrawable = (AnimationDrawable) praiseAnim.getDrawable();
                    animationDrawable.start();
                } else {
                    praiseCountText.setTextColor(context.getResources().getColor(R.color.color_333333));
                    praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                    praiseAnim.setVisibility(View.INVISIBLE);
                    praiseIcon.setVisibility(View.VISIBLE);
                }
                //更新点赞信息
                feed.setIsLiked(isPraised == 0 ? 1 : 0);
                feed.setLikecount(isPraised == 0 ? String.valueOf(Integer.parseInt(feed.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feed.getLikecount()) - 1));
                //更新界面数据
                praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));

                if (isPraised == 0) {
                    callback.onPraiseClick(feed);
                } else {
                    callback.onFeedAction(feed);
                }
            } else if (id == R.id.iv_chains_user_icon || id == R.id.tv_chains_user_nickname) {
                // Stops playback and refreshes the playing row before the profile page opens, then
                // clears the playing row to -1.
                if (feed.getUserInfo() != null) {
                    //如果当前有正在播放的视频，则暂时释放
                    if (getPlayLogic().getPlayingPosition() != -1) {
                        //停止播放
                        AssistPlayer.getInstance().stop();
                        notifyItemChanged(getPlayLogic().getPlayingPosition());
                        getPlayLogic().setPlayingPosition(-1);
                    }
                    PageJumpIn.jumpToPersonalCenter(CollectionAdapter.this.context, feed.getUserInfo());
                }
            }
        }
    }

}
