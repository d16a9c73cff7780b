/*
 * Binds a list of liked feeds to a RecyclerView with two row kinds: category 4 feeds use a compact
 * chain layout, and every other feed uses a card with text, an optional clickable topic prefix, an
 * image grid, a video cover and featured comments. Each holder's bind fills its views from a
 * FeedListBean and then attaches click listeners. Taps on like, comment, share, author and the row
 * itself are reported through the PraiseCallback given to setCallback, so it must be set before
 * the user can tap. Playback is coordinated through one PersonalPraisePlayLogic shared by all rows
 * and the shared AssistPlayer: tapping a cover records the playing position and starts playback,
 * while leaving for another page stops the player and rebinds the row that was playing. Cover box
 * sizes derive from itemWidth, which the constructor fixes once from the screen width and a cached
 * display setting.
 */
package com.elnevan.lite.ui.personal.center.Praise;

import android.content.Context;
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
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.utils.TouchableSpan;
import com.elnevan.lite.video.PersonalPraisePlayLogic;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;
import com.elnevan.lite.widget.SlantedTextView;
import com.elnevan.lite.widget.SpanTouchFixTextView;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Holders read the adapter's context, itemWidth, isFullWidthVideo, playLogic and callback
 * directly, because they are inner classes of this adapter.
 */
public class PraiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Backing list shared with the caller; rows index into it directly, and the like toggles edit
     * its beans in place.
     */
    private List<FeedListBean> feedList;
    /**
     * 视频是否顶格展示
     */
    boolean isFullWidthVideo = true;
    /**
     * Created once per adapter with the RecyclerView and this adapter, so every row starts and
     * stops playback through this single object.
     */
    private final PersonalPraisePlayLogic playLogic;
    /**
     * Receiver for every row interaction; the click handlers call it without a null check.
     */
    private PraiseCallback callback;
    /**
     * Only read in PraiseViewHolder.bind, where it is compared with the row position to choose
     * which FeedImageAdapter constructor to use; it is separate from the position kept by
     * playLogic.
     */
    public int playingPosition = -1;
    /**
     * Width in pixels that every video cover box is scaled from; it is set once in the constructor
     * and not changed afterwards.
     */
    private int itemWidth;

    /**
     * Chooses the video display mode once, from cached init info. When the cached value is missing
     * or its display type is "1", videos span the full screen width. Otherwise they are inset by
     * 14dp, for example 1080 px minus 42 px at density 3 gives 1038 px.
     */
    public PraiseAdapter(Context context, List<FeedListBean> feedList, RecyclerView mRecyclerView) {
        this.context = context;
        this.feedList = feedList;
        playLogic = new PersonalPraisePlayLogic(this.context, mRecyclerView, this);
        // Reads the object cached under "publish_init_cache"; a null result counts as full-width
        // mode.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo == null || "1".equals(initInfo.getVideoDisplayType())) {
            itemWidth = ScreenUtils.getScreenWidth(context);
        } else {
            this.isFullWidthVideo = false;
            // The 14dp subtracted here matches the 7dp left and right margins that bind gives the
            // card when isFullWidthVideo is false.
            itemWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14);
        }
    }

    /**
     * Must be called before any row is tapped, because every click path reports to this callback.
     */
    public void setCallback(PraiseCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Category 4 maps to view type 1003, the chain layout; every other category maps to 1002,
        // the regular praise card. onCreateViewHolder switches on these two values.
        if (feedList.get(position).getCategory() == 4) {
            return 1003;
        } else {
            return 1002;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1003 falls through to the praise card layout.
        if (viewType == 1003) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_chains, parent, false);
            ChainsViewHolder holder = new ChainsViewHolder(v);
            return holder;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.personal_praise_item, parent, false);
        PraiseViewHolder holder = new PraiseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder class rather than the view type; both checks resolve the same
        // way, since onCreateViewHolder pairs each type with one holder class.
        if (viewHolder instanceof PraiseViewHolder) {
            PraiseViewHolder holder = (PraiseViewHolder) viewHolder;
            //设置item veiw阴影
            ViewCompat.setElevation(holder.card, PUtil.dp2px(context, 3));
            // The bean at this index, and the index itself, are captured by the holder's listeners
            // until the holder is bound again.
            holder.bind(feedList.get(i), i);
        } else if (viewHolder instanceof ChainsViewHolder) {
            ChainsViewHolder holder = (ChainsViewHolder) viewHolder;
            holder.bind(feedList.get(i), i);
        }
    }

    /**
     * Exposes the shared play logic so holders and outside callers can read or reset the playing
     * position.
     */
    public PersonalPraisePlayLogic getPlayLogic() {
        return playLogic;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return feedList == null ? 0 : feedList.size();
    }

    /**
     * Delegates to playLogic; it does not touch the public playingPosition field of this adapter.
     */
    public void setPlayingPosition(int position) {
        playLogic.setPlayingPosition(position);
    }

    /**
     * Row for category 4 feeds: avatar, nickname, title, content, like state and count, and a
     * floor count. Only the avatar, nickname and like area get their own click handling; the rest
     * of the row reports a feed click.
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        FeedListBean feed;
        int position;
        ImageView userIcon;
        TextView nicknameText;
        TextView titleText;
        TextView contentText;
        ImageView praiseIcon;
        TextView praiseCountText;
        TextView floorCountText;
        ImageView uninterestedIcon;
        LinearLayout dislikeLayout;
        RelativeLayout praiseLayout;
        ImageView praiseAnim;


        /**
         * The uninterested icon and dislike area are hidden here, once per holder, so this row
         * kind never shows them and bind never needs to reset them.
         */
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

            uninterestedIcon.setVisibility(View.GONE);
            dislikeLayout.setVisibility(View.GONE);

        }

        /**
         * A null bean leaves the views as the previous bind left them, but the click listeners are
         * still rebound.
         */
        public void bind(final FeedListBean feedBean, final int i) {
            if (feedBean != null) {
                // Stored in fields so that onClick, which receives only the clicked view, can
                // reach the current feed and position.
                feed = feedBean;
                position = i;
                if (feedBean.getUserInfo() != null) {
                    // Glide rejects loads for a destroyed activity, so both the avatar and the
                    // nickname are skipped in that case.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        //显示头像
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                .centerCrop()
                                .circleCrop()
                                .error(R.mipmap.default_header_icon)
                                .placeholder(R.mipmap.default_header_icon))
                                .load(feedBean.getUserInfo().getAvatar())
                                .into(userIcon);
                        //显示昵称
                        nicknameText.setText(feedBean.getUserInfo().getNickname());
                    }
                }

                //先隐藏点赞动画，显示静态点赞图标
                praiseAnim.setVisibility(View.INVISIBLE);
                // Resets the like views because a recycled holder may still show the animation
                // left by a like tap on another feed.
                praiseIcon.setVisibility(View.VISIBLE);

                //显示标题
                titleText.setText(feedBean.getTitle());
                //显示内容
                contentText.setText(feedBean.getContent());
                //显示点赞数
                praiseIcon.setImageResource(this.feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                // isLiked 0 means not liked, which gives the grey icon and text; any other value
                // gives the pink pressed icon and text.
                praiseCountText.setTextColor(context.getResources().getColor(this.feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));
                praiseCountText.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                //显示楼层
                floorCountText.setText(StringUtils.getString(R.string.update_floor, new Object[]{this.feed.getFloorcount()}));
            }
            // Called on every bind so that the listeners capture the newly bound bean and index.
            bindItemClick(feedBean, i);
        }


        /**
         * The row listener uses the bean and index passed in, while onClick uses the stored feed
         * field; bind sets both from the same bean.
         */
        private void bindItemClick(final FeedListBean feedBean, final int i) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a category 1 feed that has at least one video marks this row as playing
                    // before the feed click is reported.
                    if (feedBean.getCategory() == 1) {
                        if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                            setPlayingPosition(i);
                        }
                    }
                    callback.onFeedClick(feed);
                }
            });
            // The holder itself handles the avatar, nickname and like area clicks, and onClick
            // tells them apart by view id.
            userIcon.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_chains_user_icon:
                case R.id.tv_chains_user_nickname:
                    if (feed.getUserInfo() != null) {
                        // Playback is stopped before leaving for the author's page.
                        // notifyItemChanged rebinds the playing row so it shows its cover again,
                        // and the position is reset to -1, meaning nothing is playing.
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        PageJumpIn.jumpToPersonalCenter(context, feed.getUserInfo());
                    }
                    break;
                case R.id.ll_chains_praise:
                    // Despite its name, isLiked is true when the feed was not yet liked, so this
                    // tap likes it; when false the tap removes the like.
                    boolean isLiked = feed.getIsLiked() == 0;
                    if (isLiked) {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        // The static icon is hidden and the frame animation plays in its place;
                        // the next bind of this holder switches back to the static icon.
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        ((AnimationDrawable) praiseAnim.getDrawable()).start();
                    } else {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    // The bean is changed in place, so rebinding this row later shows the new
                    // state without reloading the list.
                    feed.setIsLiked(isLiked ? 1 : 0);
                    // The count is kept as a string and parsed to adjust it, for example "12"
                    // becomes "13" on a like and "11" on an unlike.
                    feed.setLikecount(isLiked ? String.valueOf(Integer.parseInt(feed.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));
                    // A like is reported through onPraiseClick and an unlike through onFeedAction.
                    if (isLiked) {
                        callback.onPraiseClick(feed);
                    } else {
                        callback.onFeedAction(feed);
                    }
                    break;
            }
        }
    }

    /**
     * Row for all non-chain feeds. It also acts as the GodCommentAdapter callback, so like changes
     * and video taps inside the featured comment list reach the adapter's callback through this
     * holder.
     */
    public class PraiseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {
        FeedListBean feed;
        /**
         * 卡片布局
         */
        View card;
        /*
         * 用户头像
         * */
        ImageView userIcon;
        /*
         * 用户昵称
         * */
        TextView nicknameText;
        /**
         * 内容
         * */
        SpanTouchFixTextView contentText;
        /*
         * 点赞图标
         * */
        ImageView praiseIcon;
        /*
         * 点赞文字
         * */
        TextView praiseCountText;
        /*
         * 评论图标
         * */
        ImageView commentIcon;
        /*
         * 评论数
         * */
        TextView commentCountText;
        /*
         * 分享图标
         * */
        ImageView shareIcon;
        /*
         * 分享数
         * */
        TextView shareCountText;
        /**
         * 点赞布局
         */
        RelativeLayout praiseLayout;
        /**
         * 评论布局
         */
        RelativeLayout commentLayout;
        /**
         * 分享布局
         */
        RelativeLayout shareLayout;
        /**
         * 配图
         */
        RecyclerView imageGrid;
        /**
         * 配图和播放容器
         */
        public FrameLayout container;
        /**
         * Box whose size adjustImageSize and adjustVideoSize set from the video's width and
         * height.
         */
        public RelativeLayout imageBox;
        /**
         * 视频背景容器
         */
        public FrameLayout mediaBox;

        /**
         * Tap target over the video cover that starts playback for this row.
         */
        View albumLayout;

        /**
         * 视频封面
         */
        ImageView albumImage;
        /**
         * 播放相关信息(“例：101人播放”和播放图标
         */
        public RelativeLayout playCounterLayout;
        /*
         * 播放次数
         * */
        TextView playCountText;
        /*
         * 视频时长
         * */
        TextView playTimeText;
        /*
         * 最新获赞时间
         * */
        TextView praiseTimeText;
        /**
         * 大神评论布局
         */
        RelativeLayout godCommentLayout;
        /*
         * 大神评论列表
         * */
        RecyclerView godCommentList;


        /*
         * 点赞动画
         * */
        LottieAnimationView praiseAnim;


        /**
         * 背景模糊
         */
        ImageView vagueImage;
        /**
         * 播放
         */
        public ImageView playIcon;
        /**
         * 热门/精选标签
         */
        SlantedTextView tagView;
        /**
         * 分割线
         */
        View divider;
        /**
         * VIP标识
         */
        ImageView vipIcon;
        /**
         * item位置
         */
        int position;

        /**
         * The constructor only looks views up; all content and listeners are applied in bind.
         */
        public PraiseViewHolder(View view) {
            super(view);
            userIcon = view.findViewById(R.id.iv_user_icon);
            nicknameText = view.findViewById(R.id.tv_user_nickname);
            contentText = view.findViewById(R.id.tv_content);
            praiseIcon = view.findViewById(R.id.iv_b_praise_icon);
            praiseCountText = view.findViewById(R.id.tv_b_praise_count);
            commentIcon = view.findViewById(R.id.iv_comment_icon);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            shareIcon = view.findViewById(R.id.iv_share_icon);
            shareCountText = view.findViewById(R.id.tv_share_count);
            praiseLayout = view.findViewById(R.id.rl_praise);
            commentLayout = view.findViewById(R.id.rl_comment);
            shareLayout = view.findViewById(R.id.rl_share);
            imageGrid = view.findViewById(R.id.gv_image);
            card = view.findViewById(R.id.card);
            container = view.findViewById(R.id.layoutContainer);
            imageBox = view.findViewById(R.id.layBox);
            mediaBox = view.findViewById(R.id.flImgVideoBox);
            albumLayout = view.findViewById(R.id.album_layout);
            albumImage = view.findViewById(R.id.albumImage);
            playCounterLayout = view.findViewById(R.id.rl_play_counter);
            playCountText = view.findViewById(R.id.tv_video_play_count);
            playTimeText = view.findViewById(R.id.tv_video_play_time);
            praiseTimeText = view.findViewById(R.id.tv_praise_time);
            godCommentLayout = view.findViewById(R.id.rl_god_comment);
            godCommentList = view.findViewById(R.id.recycler_god_comment_list);
            praiseAnim = view.findViewById(R.id.iv_b_praise_icon_anim);
            vagueImage = view.findViewById(R.id.imgVague);
            playIcon = view.findViewById(R.id.imgPlay);
            tagView = view.findViewById(R.id.feed_tag);
            divider = view.findViewById(R.id.divider);
            // The VIP icon is looked up through itemView, which is the same view passed to the
            // constructor.
            vipIcon = itemView.findViewById(R.id.iv_v_icon);
        }

        /**
         * Rebinds every part of the card. Parts that a previous feed may have changed on this
         * recycled holder are reset before the null check, so even a null bean leaves no blur
         * layer, hidden play icon or black background behind.
         */
        public void bind(final FeedListBean feedBean, final int position) {
            this.feed = feedBean;
            this.position = position;
            vagueImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            container.setBackground(null);
            // For a null bean, the fields set above stay in place and nothing else is bound,
            // including the listeners.
            if (feed == null) {
                return;
            }
            // ishot:是否热门，1是，0否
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
            // The text view is hidden only when there is neither content nor a named topic; either
            // one alone is enough to show it.
            if (TextUtils.isEmpty(feed.getContent()) && (feed.getTopicInfo() == null || TextUtils.isEmpty(feed.getTopicInfo().getName()))) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                if (feed.getTopicInfo() != null && !TextUtils.isEmpty(feed.getTopicInfo().getName())) {
                    // The topic name is wrapped in '#' and placed before the content. For topic
                    // "cats" and content "hi" the text is "#cats#hi", and the clickable span
                    // covers the first 6 characters only.
                    final String preContent = "#" + feed.getTopicInfo().getName() + "#";
                    String postContent = feed.getContent() == null ? "" : feed.getContent();
                    // This local context shadows the adapter field, which is why the span's click
                    // handler names PraiseAdapter.this.context.
                    Context context = contentText.getContext();
                    SpannableString spanContent = new SpannableString(preContent + postContent);
                    final int blueColor = ContextCompat.getColor(context, R.color.color_2871D1);
                    // Both colours are the same blue, so the topic keeps its colour while pressed.
                    TouchableSpan span = new TouchableSpan(blueColor, blueColor, 0, 0) {
                        @Override
                        public void onSpanClick(View widget) {
                            // As with the author click, any playing video is stopped and its row
                            // rebound before opening the topic page.
                            if (getPlayLogic().getPlayingPosition() != -1) {
                                AssistPlayer.getInstance().stop();
                                notifyItemChanged(getPlayLogic().getPlayingPosition());
                                getPlayLogic().setPlayingPosition(-1);
                            }
                            PageJumpIn.jumpToTopicDetail(PraiseAdapter.this.context, feed.getTopicInfo());
                        }
                    };
                    spanContent.setSpan(span, 0, preContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // SpanTouchFixTextView settings applied before setting the spanned text.
                    contentText.setNeedForceEventToParent(true);
                    contentText.setMovementMethodDefault();
                    contentText.setText(spanContent);
                } else {
                    contentText.setText(feed.getContent());
                }
            }
            // The VIP badge needs both user info and an isVip value of "1"; anything else hides
            // it.
            if (feed.getUserInfo() != null && "1".equals(feed.getUserInfo().getIsVip())) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            //先隐藏点赞动画，显示静态点赞图标
            praiseAnim.setVisibility(View.INVISIBLE);
            praiseIcon.setVisibility(View.VISIBLE);

            //显示点赞数
            praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));
            //显示评论数
            commentCountText.setText(NumberUtils.formatCount(feed.getCommentcount()));
            //显示分享数
            shareCountText.setText(NumberUtils.formatCount(feed.getSharecount()));

            // Same like-state mapping as the chain row: 0 means grey and not liked, and any other
            // value means pink and liked.
            praiseIcon.setImageResource(this.feed.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
            praiseCountText.setTextColor(context.getResources().getColor(this.feed.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));


            // The avatar and nickname are skipped when the activity is destroyed, since Glide
            // rejects those loads.
            if (feedBean.getUserInfo() != null) {
                if (!ActivityUtils.isActivityDestroyed(context)) {
                    //显示头像
                    Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon))
                            .load(feedBean.getUserInfo().getAvatar())
                            .into(userIcon);
                    //显示昵称
                    nicknameText.setText(feedBean.getUserInfo().getNickname());
                }
            }

            //显示获赞时间
            praiseTimeText.setText(TimeUtils.formatTimestamp(feedBean.getLiketimestamp()) + "赞过");


            // A fresh GridLayoutManager and FeedImageAdapter are created on every bind, so no grid
            // state carries over from the previous feed.
            if (feed.getImglist() != null && feed.getImglist().size() > 0) {
                imageGrid.setVisibility(View.VISIBLE);
                //设置item禁止滑动
                imageGrid.setNestedScrollingEnabled(false);
                //动态设置列数
                int columnCount;
                // Columns follow the picture count: 1 picture gives 1 column, 2 or 4 give 2
                // columns, and any other count gives 3 columns, so 4 pictures form a 2x2 square.
                if (feedBean.getImglist().size() == 1) {
                    //1张图片时1列
                    columnCount = 1;
                } else {
                    if (feed.getImglist().size() == 2 || feed.getImglist().size() == 4) {
                        //2,4张图片时2列
                        columnCount = 2;
                    } else {
                        //其余情况3列
                        columnCount = 3;
                    }
                }
                // The grid's nested scrolling was turned off above, so it sizes to its content
                // inside the outer list.
                GridLayoutManager gridManager = new GridLayoutManager(context, columnCount);
                imageGrid.setLayoutManager(gridManager);
                // Chooses the FeedImageAdapter constructor with the extra true argument only when
                // the adapter's public playingPosition equals this row.
                FeedImageAdapter adapter = playingPosition == position ? new FeedImageAdapter(context, feed.getImglist(), feedBean, 2, true) :
                        new FeedImageAdapter(context, feed.getImglist(), feedBean, 2);

                imageGrid.setAdapter(adapter);
            } else {
                imageGrid.setVisibility(View.GONE);
            }

            // Only the first video of the feed is shown; a feed without videos hides the whole
            // card.
            if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                card.setVisibility(View.VISIBLE);
                // New layout params are built on every bind, so margins left over from a previous
                // mode do not carry over.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 7dp margins on each side add up to the 14dp that the constructor subtracted
                // from itemWidth in inset mode.
                if (!isFullWidthVideo) {
                    params.setMargins(ScreenUtils.dp2px(context, 7), 0, ScreenUtils.dp2px(context, 7), 0);
                }
                card.setLayoutParams(params);
                FeedListBean.VideoInfo video = feedBean.getVideos().get(0);
                playCountText.setText(StringUtils.getString(R.string.video_play_count, new Object[]{NumberUtils.formatCount(video.getPlaytimes())}));
                // An empty duration string counts as 0.
                playTimeText.setText(TimeUtils.formatDuration(TextUtils.isEmpty(video.getTime()) ? 0 : Long.parseLong(video.getTime())));
                //这里根据视频宽高比不同，计算归一化尺寸
                albumImage.getLayoutParams().width = itemWidth;
                // A landscape video (width greater than height) gets its box scaled to itemWidth.
                // Square, portrait and unknown (0x0) sizes go through adjustVideoSize, which may
                // also widen the cover and show the blur layer.
                if (video.getWidth() > video.getHeight()) {
                    //图片尺寸高宽相对原始宽高比计算
                    adjustImageSize(this, video.getWidth(), video.getHeight()); //设置图片
                } else {
                    adjustVideoSize(this, video.getWidth(), video.getHeight(), isFullWidthVideo, video);
                }

                // The cover comes from the first-frame picture when there is one, and otherwise
                // falls back to loading the video URL itself.
                if (!ActivityUtils.isActivityDestroyed(context)) {                        //显示视频封面
                    if (TextUtils.isEmpty(video.getFirstpic())) {
                        Glide.with(context)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED)
                                        .placeholder(R.color.color_EDECED))
                                .load(video.getVideourl())
                                .into(albumImage);
                    } else {
                        Glide.with(context)
                                .setDefaultRequestOptions(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .error(R.color.color_EDECED)
                                        .placeholder(R.color.color_EDECED))
                                .load(video.getFirstpic())
                                .into(albumImage);
                    }
                }

                // Clears any child views left in the container by a previous bind of this holder.
                container.removeAllViews();
                playCounterLayout.setVisibility(View.VISIBLE);
                // Tapping the cover starts inline playback for this row.
                albumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The feed is cached under "feed_bean" before playback starts.
                        Preferences.putObject("feed_bean", feed);
                        setPlayingPosition(position);
                        // When the video's dimensions are unknown, the container background is set
                        // to black.
                        if (video.getWidth() == 0 || video.getHeight() == 0) {
                            container.setBackgroundColor(0xff000000);
                        }
                        // The row is marked as playing first, then playLogic plays it, and the
                        // play count and play icon are hidden while it plays.
                        playLogic.playAt(position);
                        playCounterLayout.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                        // The callback receives the first video's id as a string.
                        callback.onFeedsRequested(feedBean.getVideos().get(0).getId() + "");
                    }
                });

            } else {
                card.setVisibility(View.GONE);
            }

            // The featured comment list gets a new vertical layout manager and adapter on each
            // bind. The adapter is given "2" and this row's position, and this holder is
            // registered as its callback.
            if (feedBean.getComments() != null && feedBean.getComments().size() > 0) {
                godCommentLayout.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                godCommentList.setLayoutManager(linearLayoutManager);
                GodCommentAdapter adapter = new GodCommentAdapter(context, feedBean.getComments(), feedBean,
                        "2", position);
                godCommentList.setAdapter(adapter);
                adapter.setCallBack(this);
            } else {
                godCommentLayout.setVisibility(View.GONE);
            }
            // Listeners are attached last, so they capture this bind's bean and position.
            bindItemClick(feedBean, position);
        }

        /**
         * Same row click rule as the chain row: only a category 1 feed that has a video marks this
         * row as playing before the feed click is reported.
         */
        private void bindItemClick(final FeedListBean feedBean, final int i) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedBean.getCategory() == 1) {
                        if (feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                            setPlayingPosition(i);
                        }
                    }
                    callback.onFeedClick(feed);
                }
            });
            praiseLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            userIcon.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
        }

        /**
         * Handles the author, comment, like and share areas registered in bindItemClick, telling
         * them apart by view id.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //点击头像或昵称，进入个人中心
                case R.id.iv_user_icon:
                case R.id.tv_user_nickname:
                    // Playback is stopped even for an anonymous author. In that case a toast is
                    // shown and no page is opened.
                    if (feed.getUserInfo() != null) {
                        if (getPlayLogic().getPlayingPosition() != -1) {
                            AssistPlayer.getInstance().stop();
                            notifyItemChanged(getPlayLogic().getPlayingPosition());
                            getPlayLogic().setPlayingPosition(-1);
                        }
                        if (feed.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                        } else {
                            PageJumpIn.jumpToPersonalCenter(context, feed.getUserInfo());
                        }
                    }
                    break;
                //点击评论，进入评论页
                case R.id.rl_comment:
                    // For a category 1 feed that has a video, this row is marked as playing before
                    // the comment page is requested.
                    if (feed.getCategory() == 1) {
                        if (feed.getVideos() != null && feed.getVideos().size() > 0) {
                            if (AssistPlayer.getInstance().getState() != 0 &&
                                    AssistPlayer.getInstance().getState() != 5) {
                                setPlayingPosition(position);
                            } else {
                                setPlayingPosition(position);
                            }
                        }
                    }
                    callback.onCommentClick(feed);
                    break;
                //点击点赞
                case R.id.rl_praise:
                    // isLiked is true when the feed was not yet liked, so true means this tap
                    // likes it.
                    boolean isLiked = feed.getIsLiked() == 0;
                    if (isLiked) {
                        // The tracking event is sent only when liking, with the feed id as its
                        // parameter.
                        AppTrackUpload.uploadEvent(context, "digg_post", "feed_id", feed.getId());
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        ((AnimationDrawable) praiseAnim.getDrawable()).start();
                    } else {
                        praiseCountText.setTextColor(context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }
                    // Updates the bean in place: the flag flips, and the string count is parsed
                    // and moved by one, for example "99" becomes "100" on a like.
                    feed.setIsLiked(isLiked ? 1 : 0);
                    feed.setLikecount(isLiked ? String.valueOf(Integer.parseInt(feed.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feed.getLikecount()) - 1));
                    praiseCountText.setText(NumberUtils.formatCount(feed.getLikecount()));
                    // A like goes to onPraiseClick and an unlike to onFeedAction, the same split
                    // as the chain row.
                    if (isLiked) {
                        callback.onPraiseClick(feed);
                    } else {
                        callback.onFeedAction(feed);
                    }
                    break;
                //点击分享
                case R.id.rl_share:
                    // Share does nothing in the row itself; the callback receives the current
                    // feed.
                    callback.onShareClick(feed);
                    break;
            }
        }

        /**
         * Forwarded unchanged to the adapter callback when a featured comment's like changes.
         */
        @Override
        public void onPraiseChanged(String userId, String feedId, Boolean isLiked) {
            callback.onCommentPraiseClick(userId, feedId, isLiked);
        }

        /**
         * The position comes from the featured comment adapter and shadows the holder's field. It
         * becomes the playing position before the interaction start is reported.
         */
        @Override
        public void onVideoItemClick(int position) {
            setPlayingPosition(position);
            callback.onInteractionStart();
        }
    }


    /**
     * Sizes the box for landscape video. With known dimensions it keeps the source aspect ratio at
     * itemWidth, for example 1920x1080 at itemWidth 1080 gives 1080*1080/1920 = 607 px tall.
     * Unknown dimensions fall back to 16:9, which gives the same 607 px.
     */
    private void adjustImageSize(PraiseViewHolder viewHolder, int width, int height) {
        ViewGroup.LayoutParams layoutParams = viewHolder.imageBox.getLayoutParams();
        //有宽高时按原始比例，否则按16:9
        if (width > 0 && height > 0) {
            // Multiplies before dividing so the integer result only loses the final fraction.
            layoutParams.height = itemWidth * height / width;
            layoutParams.width = itemWidth;
        } else {
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth * 9 / 16;
        }
        viewHolder.imageBox.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the box for square, portrait or unknown-size video, capping the height at 1.2 times
     * itemWidth. Flatter videos keep their ratio at full width. Taller ones are capped, and then
     * either centred at full width over a blurred copy of the cover, or boxed at the capped height
     * with a narrower width.
     */
    private void adjustVideoSize(PraiseViewHolder viewHolder, int width, int height, boolean isFullWidth, FeedListBean.VideoInfo videoInfo) {
        ViewGroup.LayoutParams layoutParams = viewHolder.imageBox.getLayoutParams();
        // Zero or negative dimensions skip to the fixed 10:16 fallback at the end.
        if (width > 0 && height > 0) {
            //竖长图片，长短视频按比例缩放，边长比1.2
            layoutParams.width = (int) (itemWidth * 1.2) * width / height;
            int carveWidth = itemWidth;
            int carveHeight = (int) (itemWidth * 1.2);
            // Ratios below 1.2 keep their true shape, for example a square 1080x1080 video at
            // itemWidth 1080 gets a 1080x1080 box.
            if ((double) height / width < 1.2) {
                layoutParams.height = carveWidth * height / width;
                layoutParams.width = carveWidth;
            } else {
                // A portrait 720x1280 video (ratio 1.78) at itemWidth 1080 gets a height capped at
                // (int)(1080*1.2) = 1296 px.
                layoutParams.height = carveHeight;
                // In full-width mode the box stays at itemWidth. The cover is narrowed to
                // 1296*720/1280 = 729 px so the video keeps its ratio, and the blurred layer fills
                // the sides.
                if (isFullWidth) {
                    layoutParams.width = carveWidth;
                    //显示背景模糊图层
                    viewHolder.vagueImage.setVisibility(View.VISIBLE);
                    //调整封面
                    viewHolder.albumImage.getLayoutParams().width = (int) (carveHeight * width / height);

                    // The blur source is the first-frame picture, or the video URL when there is
                    // none. It is downscaled to 100x100 and blurred with radius 20, since only a
                    // soft backdrop is needed.
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .override(100, 100)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.mipmap.default_icon)
                                    .placeholder(R.mipmap.default_icon))
                                    .load(videoInfo.getFirstpic() + "").apply(RequestOptions.bitmapTransform(new BlurTransformation(20))).into(viewHolder.vagueImage);
                        } else {
                            Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .error(R.mipmap.default_icon)
                                    .override(100, 100)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .placeholder(R.mipmap.default_icon))
                                    .load(videoInfo.getVideourl() + "").apply(RequestOptions.bitmapTransform(new BlurTransformation(20))).into(viewHolder.vagueImage);

                        }
                    }
                } else {
                    // In inset mode there is no blur layer; the box itself narrows, for example to
                    // 1296*720/1280 = 729 px for a 720x1280 video.
                    layoutParams.width = carveHeight * width / height;
                }
            }
        } else {
            // Unknown dimensions get a fixed 10:16 portrait box, for example 1296 px tall and
            // 1296*10/16 = 810 px wide at itemWidth 1080.
            layoutParams.height = (int) (itemWidth * 1.2);
            layoutParams.width = (int) (itemWidth * 1.2) * 10 / 16;
        }
        viewHolder.imageBox.setLayoutParams(layoutParams);
    }

    /**
     * Returns null for a null or empty list or for a position outside it, so callers can pass any
     * index without a range check.
     */
    public FeedListBean getFeedItem(int position) {
        if (feedList != null && feedList.size() > 0 && position >= 0 && position < feedList.size()) {
            return feedList.get(position);
        }
        return null;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels Glide loads for the cover and blur images when a card leaves the screen, so a
        // late load cannot land on the recycled holder and the bitmaps can be released. This is
        // skipped when the activity is destroyed, since Glide rejects that context.
        if (holder != null && holder instanceof PraiseViewHolder) {
            PraiseViewHolder viewHolder = (PraiseViewHolder) holder;
            ImageView currentAlbum = viewHolder.albumImage;
            ImageView currentVague = viewHolder.vagueImage;
            //Glide内存释放
            if (!ActivityUtils.isActivityDestroyed(context)) {
                if (currentAlbum != null) {
                    Glide.with(context).clear(currentAlbum);
                }
                if (currentVague != null) {
                    Glide.with(context).clear(currentVague);
                }
            }
        }
    }
}
