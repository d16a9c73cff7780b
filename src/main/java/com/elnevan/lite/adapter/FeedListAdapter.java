/*
 * Binds a RecyclerView feed that mixes user posts, chain posts, placeholder rows (loading, search
 * header, empty) and several kinds of native ad rows. getItemViewType turns each FeedListBean into
 * a view-type code, onCreateViewHolder inflates the holder for that code, and onBindViewHolder
 * fills it. Clicks on likes, steps, dislikes, comments, shares and follows change the bean and its
 * views at once, then report through the FeedCallBack given to setCallBack. Video playback goes
 * through VideoPlayLogic and the shared AssistPlayer; removeItem and stopCurrentVideo both stop
 * that player. The adapter removes rows from the list it was given, and it keeps per-position
 * FoxInfoStreamView and per-holder download-listener maps.
 */
package com.elnevan.lite.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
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
import com.androidquery.AQuery;
import com.baidu.mobad.feeds.NativeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.impl.FeedCallBack;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.TimeUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.utils.TouchableSpan;
import com.elnevan.lite.video.VideoPlayLogic;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.utils.PUtil;
import com.elnevan.lite.widget.CustomProgressBar;
import com.elnevan.lite.widget.DislikeDialog;
import com.elnevan.lite.widget.SlantedTextView;
import com.elnevan.lite.widget.SpanTouchFixTextView;
import com.lechuan.midunovel.view.FoxInfoStreamView;
import com.lechuan.midunovel.view.FoxListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import kr.co.namee.permissiongen.PermissionGen;

public class FeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, not copied, so removeItem also shrinks the caller's list. Every position
     * the adapter hands out indexes into this list.
     */
    private List<FeedListBean> feedList;

    // 当前播放位置
    public int playingPosition = -1;

    // 提交请求的点击事件
    private FeedCallBack feedCallBack;

    // 记录点击不喜欢的positions
    public List<String> dislikedPositions = new ArrayList<>();

    // 视频播放逻辑
    private VideoPlayLogic videoPlayLogic;

    /**
     * Read as a string code: "10" turns on the follow tip and follow button in
     * FeedViewHolder.bind, and "3" turns on the emoji-share guide. It is also passed to every
     * FeedImageAdapter.
     */
    private String tabType;
    private String channelId;


    //true：全宽 false：半宽
    private boolean useFullWidth = true;
    /**
     * Pixel width that video covers are sized against: the full screen width, or the screen width
     * minus 14dp in half-width mode. Those 14dp match the 7dp left and right margins that bind
     * puts on the video card in that mode. For example, a 1080px screen at density 3 gives 1080 -
     * 42 = 1038.
     */
    private int cardWidth;
    private int titleWidth;

    /**
     * Set through setIsSelf and read only in FeedViewHolder.bind on tab "10". There it picks the
     * follow-tip text and picks the uninterested icon or the follow button. Rows already on screen
     * change only when they are bound again.
     */
    private boolean isSelf;

    /**
     * Keyed by the adapter position at bind time. Only the first view seen for a position is
     * stored. An entry is removed when its ad's close button is clicked, and destroyFoxViews
     * destroys every view still stored.
     */
    private HashMap<Integer, FoxInfoStreamView> foxViews = new HashMap<>();

    /**
     * Maps each ad holder to the download listener most recently registered for it. The weak keys
     * let a holder be collected without this map keeping it alive, and listeners compare
     * themselves with this entry to tell whether they are still current.
     */
    private Map<AdViewHolder, TTAppDownloadListener> downloadListeners = new WeakHashMap<>();

    /**
     * Builds the VideoPlayLogic with this adapter and the RecyclerView, so both share the
     * adapter's positions. The display mode comes from the cached InitInfo, and the card width is
     * worked out once here.
     */
    public FeedListAdapter(Context context, RecyclerView recyclerView, List<FeedListBean> feedList, String tabType, String channelId) {
        this.context = context;
        this.feedList = feedList;
        this.videoPlayLogic = new VideoPlayLogic(context, recyclerView, this);
        this.tabType = tabType;
        this.channelId = channelId;

        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        // Half-width mode is used only when a cached InitInfo exists and its video display type is
        // not "1". When nothing is cached, the adapter keeps full width and the full screen width.
        if (null != initInfo && !"1".equals(initInfo.getVideoDisplayType())) {
            useFullWidth = false;
            this.cardWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 14);
        } else {
            this.cardWidth = ScreenUtils.getScreenWidth(context);
        }
        this.titleWidth = ScreenUtils.getScreenWidth(null) - ScreenUtils.dp2px(this.context, 25) - ScreenUtils.dp2px(this.context, 130.5f);
    }

    /**
     * Click handlers in the holders call feedCallBack without a null check. Set it before any row
     * can be clicked.
     */
    public void setCallBack(FeedCallBack feedCallBack) {
        this.feedCallBack = feedCallBack;
    }

    /**
     * 获取视频播放管理实例。
     */
    public VideoPlayLogic getVideoPlayLogic() {
        return this.videoPlayLogic;
    }

    /**
     * The checks run in this order and the first match wins. A TTFeedAd's image mode maps 2→2,
     * 3→3, 4→1 and 5→4; any other mode falls through to the bean checks. After that, type -4→5,
     * type -6→7, category -1→1000, category 4→1003, position 0→1001, category -2→1004, type -5→6,
     * and everything else gives 1002. Because position 0 is tested before category -2 and type -5,
     * an empty-view or type -5 item at index 0 becomes the search header.
     */
    @Override
    public int getItemViewType(int position) {
        final TTFeedAd ad = feedList.get(position).getTtFeedAd();
        if (ad != null) {
            if (ad.getImageMode() == 2) {
                return 2;
            } else if (ad.getImageMode() == 3) {
                return 3;
            } else if (ad.getImageMode() == 4) {
                return 1;
            } else if (ad.getImageMode() == 5) {
                return 4;
            }
        }
        if (feedList.get(position).getType() == -4) {
            return 5;
        }
        if (feedList.get(position).getType() == -6) {
            return 7;
        }

        if (feedList.get(position).getCategory() == -1) {
            return 1000;
        }
        if (feedList.get(position).getCategory() == 4) {
            return 1003;
        }

        if (position == 0) {
            return 1001;
        }
        if (feedList.get(position).getCategory() == -2) {
            return 1004;
        }
        if (feedList.get(position).getType() == -5) {
            return 6;
        }
        return 1002;
    }

    /**
     * The first switch covers the ad codes 1 to 7 and returns from inside it. Any other code
     * reaches the second switch. The codes 1002 and anything unrecognised fall to the default and
     * get a FeedViewHolder inflated from feed_list_item.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        switch (viewType) {
            case 1:
                return new GroupAdViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, parent, false));
            case 2:
                return new SmallAdViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, parent, false));
            case 3:
                return new LargeAdViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, parent, false));
            case 4:
                return new VideoAdViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_video, parent, false));
            case 5:
                return new GDTViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_gdt_ad, parent, false));
            case 6:
                return new TuiAViewHolder(LayoutInflater.from(context).inflate(R.layout.tuia_ad_item, parent, false));
            case 7:
                return new BAIDUViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_native_listview_ad_row, parent, false));
        }

        switch (viewType) {
            case 1000:
                return new LoadViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_load_background, parent, false));
            case 1001:
                return new SearchViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_search, parent, false));
            case 1003:
                return new ChainsViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_chains, parent, false));
            case 1004:
                return new EmptyViewViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_empty_view, parent, false));
            default:
                return new FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.feed_list_item, parent, false));
        }

    }

    /**
     * RecyclerView only passes a holder whose view type equals getItemViewType(position). That is
     * why the TT ad branches can assume getTtFeedAd() is non-null, and the GDT and BAIDU branches
     * can assume their ad objects are present. The two if-chains test disjoint holder classes, so
     * at most one branch in the whole method does work. Search, load and empty holders are left as
     * inflated.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FeedViewHolder) {
            FeedViewHolder h = (FeedViewHolder) holder;
            if (null != feedList) {
                // Elevation is set again on every bind, so a reused card always has a 3dp shadow
                // whatever state it came from.
                ViewCompat.setElevation(h.card, PUtil.dp2px(context, 3));
                h.bind(feedList.get(position), position);
            }
        } else if (holder instanceof ChainsViewHolder) {
            ChainsViewHolder h = (ChainsViewHolder) holder;
            if (null != feedList) {
                FeedListBean bean = feedList.get(position);
                h.bind(bean, position);
            }
        } else if (holder instanceof SearchViewHolder) {

        } else if (holder instanceof TuiAViewHolder) {
            TuiAViewHolder adViewHolder = (TuiAViewHolder) holder;
            // The ad slot id comes from a string resource and is parsed as an int. A non-numeric
            // value would throw NumberFormatException here. A new ad load is started on every bind
            // of this row.
            String adId = StringUtils.getString(R.string.tuia_ad_feed_codeid);
            adViewHolder.adView.loadAd(Integer.parseInt(adId));

            // A rebind of the same position keeps the view stored the first time. A view stored
            // under one position is destroyed only by that position's close click or by
            // destroyFoxViews.
            if (!foxViews.containsKey(position)) {
                foxViews.put(position, adViewHolder.adView);
            }

            // A fresh listener replaces the previous one on each bind and captures this bind's
            // position. Only the close callback does anything.
            adViewHolder.adView.setAdListener(new FoxListener() {
                @Override
                public void onReceiveAd() {
                }

                @Override
                public void onFailedToReceiveAd() {
                }

                @Override
                public void onLoadFailed() {
                }

                @Override
                public void onCloseClick() {
                    // The row is removed first, which stops any playing video and rebinds the
                    // list. Then the stored view for the same position is taken out of the map and
                    // destroyed.
                    removeItem(position);

                    FoxInfoStreamView view = foxViews.get(position);
                    foxViews.remove(position);
                    if (null != view) {
                        view.destroy();
                    }
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdExposure() {
                }
            });
        }

        // Small and large TT ads show only the first image of the ad, and only when that TTImage
        // reports itself valid. Glide shows the grey colour as both placeholder and error image.
        if (holder instanceof SmallAdViewHolder) {
            TTFeedAd ad = feedList.get(position).getTtFeedAd();
            SmallAdViewHolder adViewHolder = (SmallAdViewHolder) holder;
            bindAdCommon(adViewHolder, ad, position);
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                TTImage img = ad.getImageList().get(0);
                if (img != null && img.isValid()) {
                    Glide.with(adViewHolder.image)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED))
                            .load(img.getImageUrl())
                            .into(adViewHolder.image);
                }
            }
        } else if (holder instanceof LargeAdViewHolder) {
            TTFeedAd ad = feedList.get(position).getTtFeedAd();
            LargeAdViewHolder adViewHolder = (LargeAdViewHolder) holder;
            bindAdCommon(adViewHolder, ad, position);
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                TTImage img = ad.getImageList().get(0);
                if (img != null && img.isValid()) {
                    Glide.with(adViewHolder.image)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED))
                            .load(img.getImageUrl())
                            .into(adViewHolder.image);
                }
            }
        } else if (holder instanceof GroupAdViewHolder) {
            TTFeedAd ad = feedList.get(position).getTtFeedAd();
            GroupAdViewHolder adViewHolder = (GroupAdViewHolder) holder;
            bindAdCommon(adViewHolder, ad, position);
            // Group ads need at least three images. With fewer, no image is loaded at all. Each of
            // the three slots is loaded on its own, so one invalid image does not stop the other
            // two.
            if (ad.getImageList() != null && ad.getImageList().size() >= 3) {
                TTImage img1 = ad.getImageList().get(0);
                TTImage img2 = ad.getImageList().get(1);
                TTImage img3 = ad.getImageList().get(2);

                if (img1 != null && img1.isValid()) {
                    Glide.with(adViewHolder.firstImage)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED))
                            .load(img1.getImageUrl())
                            .into(adViewHolder.firstImage);
                }
                if (img2 != null && img2.isValid()) {
                    Glide.with(adViewHolder.secondImage)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED))
                            .load(img2.getImageUrl())
                            .into(adViewHolder.secondImage);
                }
                if (img3 != null && img3.isValid()) {
                    Glide.with(adViewHolder.thirdImage)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .error(R.color.color_EDECED)
                                    .placeholder(R.color.color_EDECED))
                            .load(img3.getImageUrl())
                            .into(adViewHolder.thirdImage);
                }
            }
        } else if (holder instanceof VideoAdViewHolder) {
            TTFeedAd ad = feedList.get(position).getTtFeedAd();
            VideoAdViewHolder adViewHolder = (VideoAdViewHolder) holder;
            bindAdCommon(adViewHolder, ad, position);
            // The SDK's own video view is moved into the container only when it has no parent. If
            // it is still attached somewhere, the container is left as it is and the view is not
            // taken from its current parent.
            if (null != adViewHolder.videoContainer) {
                View adView = ad.getAdView();
                if (null != adView && adView.getParent() == null) {
                    adViewHolder.videoContainer.removeAllViews();
                    adViewHolder.videoContainer.addView(adView);
                }
            }
        } else if (holder instanceof GDTViewHolder) {
            // The ad object is cast to NativeExpressADView, so items of type -4 must carry that
            // class. If the container already shows this exact view, the whole method returns
            // early and the ad is not rendered again.
            GDTViewHolder h = (GDTViewHolder) holder;
            NativeExpressADView gdtAdView = (NativeExpressADView) feedList.get(position).getGdtFeedAd();
            if (h.adContainer.getChildCount() > 0 && h.adContainer.getChildAt(0) == gdtAdView) {
                return;
            }

            if (h.adContainer.getChildCount() > 0) {
                h.adContainer.removeAllViews();
            }

            // A view can have only one parent, and the ad view may still sit in another holder's
            // container. It is detached before being added here, and render() is called after it
            // is attached.
            if (null != gdtAdView.getParent()) {
                ((ViewGroup) gdtAdView.getParent()).removeView(gdtAdView);
            }

            h.adContainer.addView(gdtAdView);
            gdtAdView.render();
        } else if (holder instanceof BAIDUViewHolder) {
            // Images and text are filled by view id through AQuery. An impression is recorded on
            // every bind of this row. Clicks on the row go to the ad's own handleClick, and the
            // dislike icon removes the row at the position captured in this bind.
            final NativeResponse nrAd = feedList.get(position).getBaiduFeedAd();
            AQuery aqAd = new AQuery(holder.itemView);
            aqAd.id(R.id.native_main_image).image(nrAd.getImageUrl(), false, true);
            aqAd.id(R.id.native_text).text(nrAd.getDesc());
            aqAd.id(R.id.native_title).text(nrAd.getTitle());
            aqAd.id(R.id.native_brand_name).text(nrAd.getBrandName());
            aqAd.id(R.id.native_adlogo).image(nrAd.getAdLogoUrl(), false, true);
            aqAd.id(R.id.native_baidulogo).image(nrAd.getBaiduLogoUrl(), false, true);

            nrAd.recordImpression(holder.itemView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 点击事件处理
                    nrAd.handleClick(holder.itemView);
                }
            });

            holder.itemView.findViewById(R.id.iv_listitem_dislike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(position);
                }
            });

            ImageView nativeIconImage = holder.itemView.findViewById(R.id.native_icon_image);
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                    .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(nrAd.getIconUrl()).into(nativeIconImage);
        }

    }

    /**
     * Only passes the position to VideoPlayLogic.setCurrentPosition. Actual playback of a feed row
     * starts from playItem in the album click handler.
     */
    public void playVideo(int position) {
        this.videoPlayLogic.setCurrentPosition(position);
    }

    /**
     * Used for landscape videos. The box always takes cardWidth, and the height keeps the video's
     * aspect ratio in integer math. For example, a 1920×1080 video with cardWidth 1080 gives 1080
     * × 1080 / 1920 = 607. When either size is zero or negative, the box falls back to 16:9: 1080
     * × 9 / 16 = 607.
     */
    private void updateCoverSize(FeedViewHolder holder, int width, int height) {
        ViewGroup.LayoutParams layoutParams = holder.imageBox.getLayoutParams();

        if (width > 0 && height > 0) {
            layoutParams.height = cardWidth * height / width;
            layoutParams.width = cardWidth;
        } else {
            layoutParams.width = cardWidth;
            layoutParams.height = cardWidth * 9 / 16;
        }

        holder.imageBox.setLayoutParams(layoutParams);
    }

    /**
     * 动态更新视频框的尺寸；
     */
    private void updateVideoSize(FeedViewHolder holder, int width, int height, boolean useFullWidth, FeedListBean.VideoInfo info) {
        // bind sends portrait and square videos here (width not greater than height), including
        // videos whose size is unknown at 0×0. The box height is capped at 1.2 × cardWidth.
        ViewGroup.LayoutParams layoutParams = holder.imageBox.getLayoutParams();

        if (width > 0 && height > 0) {
            int fixWidth = this.cardWidth;
            int fixHeight = (int) (this.cardWidth * 1.2);
            // When height/width is below 1.2, the box is full card width and scaled to the video.
            // For example, 1080×1200 (ratio 1.11) with cardWidth 1000 gives 1000×1111. Taller
            // videos are clamped to the cap height. With cardWidth 1000, a 720×1280 video gets a
            // 1200-high box.
            if (((double) height / (double) width) < 1.2) {
                layoutParams.height = height * fixWidth / width;
                layoutParams.width = fixWidth;
            } else {
                layoutParams.height = fixHeight;
                // In full-width mode the box stays full width, and the album image narrows to keep
                // the video's ratio. For 720×1280 that is 1200 × 720 / 1280 = 675. A blurred copy
                // of the cover fills the space on both sides.
                if (useFullWidth) {
                    layoutParams.width = fixWidth;
                    holder.blurImage.setVisibility(View.VISIBLE);

                    holder.albumImage.getLayoutParams().width = fixHeight * width / height;
                    if (!ActivityUtils.isActivityDestroyed(context)) {
                        // The blur source is the first-frame picture, or the video URL when no
                        // picture is given. It is loaded small at 100×100 and blurred with radius
                        // 20, since only a soft backdrop is needed. Loading is skipped once the
                        // activity is destroyed.
                        if (!TextUtils.isEmpty(info.getFirstpic())) {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)
                                    )
                                    .load("" + info.getFirstpic())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.blurImage);
                        } else {
                            Glide.with(context)
                                    .setDefaultRequestOptions(new RequestOptions()
                                            .centerCrop()
                                            .override(100, 100)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .error(R.mipmap.default_icon)
                                            .placeholder(R.mipmap.default_icon)
                                    )
                                    .load("" + info.getVideourl())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20)))
                                    .into(holder.blurImage);
                        }
                    }

                } else {
                    // In half-width mode there is no blurred backdrop. The box itself shrinks to
                    // the video's width at the capped height, for example 675 wide for a 720×1280
                    // video at cardWidth 1000.
                    layoutParams.width = fixHeight * width / height;
                }
            }
        } else {
            // Unknown sizes get a 10:16 portrait box at the cap height. With cardWidth 1000 that
            // is 1200 high and 1200 × 10 / 16 = 750 wide.
            layoutParams.height = (int) (this.cardWidth * 1.2);
            layoutParams.width = (int) (this.cardWidth * 1.2) * 10 / 16;
        }
        holder.imageBox.setLayoutParams(layoutParams);
    }

    /**
     * 获取FeedItem
     */
    public FeedListBean getFeedItem(int position) {

        // Returns null instead of throwing when the list is empty or the position is out of range,
        // so callers can pass a stale or -1 position.
        if (feedList == null || feedList.size() <= 0) {
            return null;
        }

        if (position < 0 || position >= feedList.size()) {
            return null;
        }

        return feedList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls bind for it.
        return (feedList == null) ? 0 : feedList.size();
    }

    /**
     * 单条Feed项View:
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, GodCommentAdapter.GodCommentCallBack {

        //区域1
        ImageView userIcon;                 //用户头像
        TextView nicknameText;              //用户昵称
        ImageView vIcon;                    //V图标

        //区域2
        SpanTouchFixTextView contentText;   //帖子内容
        /**
         * Left public, together with the other public views below, so code outside the holder can
         * reach them through the holder.
         */
        public FrameLayout videoContainer;
        public RelativeLayout imageBox;
        public FrameLayout mediaBox;
        public LinearLayout topLayout;

        View albumLayout;
        ImageView albumImage;
        public RelativeLayout playCounter;
        TextView playCountText;
        TextView playTimeText;

        //不喜欢
        ImageView uninterestedIcon;
        //神评列表
        RelativeLayout godCommentLayout;
        RecyclerView godCommentList;

        LinearLayout recordsLayout;
        public RelativeLayout topBar;
        LinearLayout dislikeLayout;
        ImageView dislikeIcon;
        ImageView reduceIcon;


        RecyclerView imageList;             //图片列表
        View card;

        //操作区
        ImageView praiseIcon;               //赞图标
        ImageView stepIcon;                 //踩图标
        TextView praiseCount;               //赞数目
        TextView stepCount;                 //踩数目
        RelativeLayout praiseLayout;        //赞
        RelativeLayout stepLayout;          //踩
        LinearLayout commentLayout;         //评论
        LinearLayout shareLayout;           //分享
        ImageView commentIcon;              //评论图标
        TextView commentCount;              //评论数目
        ImageView shareIcon;                //分享图标
        ImageView emojiGuideIcon;           //能否发送表情引导
        TextView shareCount;                //分享数目
        LottieAnimationView praiseAnim;     //赞效果
        LottieAnimationView stepAnim;       //踩效果

        ImageView blurImage;               //视频模糊背景图

        public ImageView playIcon;         //播放icon

        //标签
        SlantedTextView tagView;
        /**
         * Holds the position from the last bind. onClick reads it when removing the row or
         * recording dislikes, so it is only as current as the last rebind.
         */
        int position;

        View divider;
        LinearLayout noFollowLayout;
        ImageView noFollowIcon;
        TextView followTipText;
        TextView attentionButton;

        View lineView;
        // ======== 数据 =========//
        FeedListBean feedBean;

        /**
         * Set only on tab "3" for the row at position 1. It is the image that the emoji guide
         * shares.
         */
        FeedListBean.ImageInfo firstImageInfo;

        /**
         * Looks up every view from feed_list_item once, so bind only changes state. The dislike
         * choice starts hidden behind the uninterested icon, and the follow button starts hidden
         * until bind decides whether to show it.
         */
        public FeedViewHolder(View itemView) {

            super(itemView);

            userIcon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_user_nickname);
            vIcon = (ImageView) itemView.findViewById(R.id.iv_v_icon);

            contentText = (SpanTouchFixTextView) itemView.findViewById(R.id.tv_content);
            praiseIcon = (ImageView) itemView.findViewById(R.id.iv_b_praise_icon);
            stepIcon = (ImageView) itemView.findViewById(R.id.iv_b_step_icon);
            praiseCount = (TextView) itemView.findViewById(R.id.tv_b_praise_count);
            stepCount = (TextView) itemView.findViewById(R.id.tv_b_step_count);
            commentIcon = (ImageView) itemView.findViewById(R.id.iv_comment_icon);
            commentCount = (TextView) itemView.findViewById(R.id.tv_comment_count);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_share_icon);
            shareCount = (TextView) itemView.findViewById(R.id.tv_share_count);

            imageList = (RecyclerView) itemView.findViewById(R.id.gv_image);
            card = (View) itemView.findViewById(R.id.card);
            videoContainer = (FrameLayout) itemView.findViewById(R.id.layoutContainer);
            imageBox = (RelativeLayout) itemView.findViewById(R.id.layBox);
            mediaBox = (FrameLayout) itemView.findViewById(R.id.flImgVideoBox);
            topLayout = (LinearLayout) itemView.findViewById(R.id.llTop);

            albumLayout = (View) itemView.findViewById(R.id.album_layout);

            albumImage = itemView.findViewById(R.id.albumImage);

            playCounter = itemView.findViewById(R.id.rl_play_counter);

            playCountText = itemView.findViewById(R.id.tv_video_play_count);

            playTimeText = itemView.findViewById(R.id.tv_video_play_time);

            uninterestedIcon = (ImageView) itemView.findViewById(R.id.tv_uninterested);

            godCommentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_god_comment);
            godCommentList = (RecyclerView) itemView.findViewById(R.id.recycler_god_comment_list);
            recordsLayout = (LinearLayout) itemView.findViewById(R.id.ly_records);

            topBar = (RelativeLayout) itemView.findViewById(R.id.ly_top);

            dislikeLayout = (LinearLayout) itemView.findViewById(R.id.ll_dislike);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.iv_dislike);
            reduceIcon = (ImageView) itemView.findViewById(R.id.iv_reduce);

            uninterestedIcon.setVisibility(View.VISIBLE);
            dislikeLayout.setVisibility(View.GONE);

            praiseLayout = (RelativeLayout) itemView.findViewById(R.id.ll_praise);
            stepLayout = (RelativeLayout) itemView.findViewById(R.id.ll_step);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.ll_comment);
            shareLayout = (LinearLayout) itemView.findViewById(R.id.ll_share);
            praiseAnim = (LottieAnimationView) itemView.findViewById(R.id.iv_b_praise_icon_anim);
            stepAnim = (LottieAnimationView) itemView.findViewById(R.id.iv_step_anim);
            blurImage = (ImageView) itemView.findViewById(R.id.imgVague);
            playIcon = (ImageView) itemView.findViewById(R.id.imgPlay);

            tagView = (SlantedTextView) itemView.findViewById(R.id.feed_tag);


            emojiGuideIcon = (ImageView) itemView.findViewById(R.id.iv_wechat_emoji_guidance);

            divider = itemView.findViewById(R.id.divider);

            noFollowLayout = itemView.findViewById(R.id.ll_no_follow);
            noFollowIcon = itemView.findViewById(R.id.iv_no_follow_tip);
            followTipText = itemView.findViewById(R.id.tv_follow_tip);
            attentionButton = itemView.findViewById(R.id.tv_attention_btn);
            attentionButton.setVisibility(View.GONE);

            lineView = itemView.findViewById(R.id.line);
        }

        /**
         * Holders are reused, so bind first resets the state a video row may have left: blur
         * hidden, play icon shown, container background cleared. A type -1 bean is a refresh bar.
         * Only the records layout is shown, its click goes to onTitleRefresh, and bind returns
         * before any other field is filled or listeners are set.
         */
        public void bind(final FeedListBean bean, int position) {
            if (bean == null) {
                return;
            }

            this.feedBean = bean;
            this.position = position;
            blurImage.setVisibility(View.GONE);
            playIcon.setVisibility(View.VISIBLE);
            videoContainer.setBackground(null);
            if (bean.getType() == -1) {
                topBar.setVisibility(View.GONE);
                recordsLayout.setVisibility(View.VISIBLE);
                recordsLayout.setOnClickListener(this);
                tagView.setVisibility(View.GONE);
                return;
            } else {
                topBar.setVisibility(View.VISIBLE);
                recordsLayout.setVisibility(View.GONE);
            }

            if (feedBean == null) {
                return;
            }
            // The hot flag wins over the high-quality flag. When neither is "1", the tag is
            // hidden, which also clears a tag left from an earlier bind.
            if ("1".equals(feedBean.getIshot())) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText("热门");
                tagView.setSlantedBackgroundColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_F25168));
                tagView.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.white));
            } else if ("1".equals(feedBean.getHighquality())) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText("精选");
                tagView.setSlantedBackgroundColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_FED743));
                tagView.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_242424));
            } else {
                tagView.setVisibility(View.GONE);
            }
            uninterestedIcon.setVisibility(View.VISIBLE);
            dislikeLayout.setVisibility(View.GONE);

            // On tab "10" only position 1 carries the follow tip. Its text depends on isSelf. For
            // someone else's feed, the follow button replaces the uninterested icon, and its look
            // comes from the author's current follow target (1 means already followed). On other
            // tabs both follow views are hidden.
            if ("10".equals(tabType)) {
                if (position == 1) {
                    noFollowLayout.setVisibility(View.VISIBLE);
                    if (isSelf) {
                        noFollowIcon.setVisibility(View.GONE);
                        followTipText.setText(StringUtils.getString(R.string.your_follower));
                        lineView.setVisibility(View.GONE);
                    } else {
                        noFollowIcon.setVisibility(View.VISIBLE);
                        followTipText.setText(StringUtils.getString(R.string.go_follow));
                        lineView.setVisibility(View.VISIBLE);
                    }
                } else {
                    noFollowLayout.setVisibility(View.GONE);
                }

                if (isSelf) {
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    attentionButton.setVisibility(View.GONE);
                } else {
                    uninterestedIcon.setVisibility(View.GONE);
                    attentionButton.setVisibility(View.VISIBLE);
                    if (feedBean.getUserInfo().getCurrentFollowTarget() == 1) {
                        attentionButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                        attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_9c9c9c));
                        attentionButton.setText(StringUtils.getString(R.string.followed));
                    } else {
                        attentionButton.setBackgroundResource(R.drawable.personal_button_background);
                        attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_242424));
                        attentionButton.setText(StringUtils.getString(R.string.follow));
                    }
                }
            } else {
                uninterestedIcon.setVisibility(View.VISIBLE);
                noFollowLayout.setVisibility(View.GONE);
                attentionButton.setVisibility(View.GONE);
            }

            // 头像右下角的大V标志
            if (feedBean.getUserInfo() != null && "1".equals(feedBean.getUserInfo().getIsVip())) {
                vIcon.setVisibility(View.VISIBLE);
            } else {
                vIcon.setVisibility(View.GONE);
            }

            // The text is hidden only when both the content and the topic name are empty. With a
            // topic, "#name#" is put in front of the content and only that prefix is clickable. A
            // topic "abc" gives "#abc#", and the span covers characters 0 to 5. The click stops
            // the current video before opening the topic page.
            if (TextUtils.isEmpty(feedBean.getContent()) && (feedBean.getTopicInfo() == null || TextUtils.isEmpty(feedBean.getTopicInfo().getName()))) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                if (feedBean.getTopicInfo() != null && !TextUtils.isEmpty(feedBean.getTopicInfo().getName())) {
                    String topicString = "#" + feedBean.getTopicInfo().getName() + "#";
                    String content = feedBean.getContent() == null ? "" : feedBean.getContent();
                    Context context = this.contentText.getContext();
                    SpannableString spannableString = new SpannableString(topicString + content);
                    TouchableSpan normalSpan = new TouchableSpan(ContextCompat.getColor(context, R.color.color_2871D1), ContextCompat.getColor(context, R.color.color_2871D1), 0, 0) {
                        @Override
                        public void onSpanClick(View widget) {
                            FeedListAdapter.this.stopCurrentVideo();
                            PageJumpIn.jumpToTopicDetail(FeedListAdapter.this.context, feedBean.getTopicInfo());
                        }
                    };
                    spannableString.setSpan(normalSpan, 0, topicString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentText.setNeedForceEventToParent(true);
                    contentText.setMovementMethodDefault();
                    contentText.setText(spannableString);
                } else {
                    contentText.setText(feedBean.getContent());
                }
            }

            // Counts are stored on the bean as strings and formatted by NumberUtils for display.
            // The click handlers parse the same strings back to numbers.
            praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
            commentCount.setText(NumberUtils.formatCount(feedBean.getCommentcount()));
            shareCount.setText(NumberUtils.formatCount(feedBean.getSharecount()));

            //赞状态
            praiseIcon.setImageResource(feedBean.getIsLiked() == 0 ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
            // The icon and colour follow isLiked: 0 is normal, and any other value is the pressed
            // state. The animation views are hidden so a finished animation from an earlier bind
            // does not stay on screen.
            praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(feedBean.getIsLiked() == 0 ? R.color.color_333333 : R.color.color_F25168));

            praiseAnim.setVisibility(View.INVISIBLE);
            praiseIcon.setVisibility(View.VISIBLE);

            stepIcon.setVisibility(View.VISIBLE);

            // A null unlike count is stored back as "0". That lets the step handlers always parse
            // it with Long.valueOf.
            if (feedBean.getUnlikecount() == null) {
                feedBean.setUnlikecount("0");
            }

            //踩状态
            stepIcon.setImageResource(feedBean.getIsUnlike() == 0 ? R.mipmap.b_trample_normal_icon : R.mipmap.b_trample_pressed_icon);
            stepCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(feedBean.getIsUnlike() == 0 ? R.color.color_333333 : R.color.color_F25168));

            stepAnim.setVisibility(View.INVISIBLE);

            //用户icon和昵称;
            if (bean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(FeedListAdapter.this.context)) {
                // The avatar and nickname are set only when the user info exists and the activity
                // is alive. Otherwise the views keep what they showed before.
                Glide.with(FeedListAdapter.this.context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                        .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(feedBean.getUserInfo().getAvatar()).into(userIcon);
                nicknameText.setText(feedBean.getUserInfo().getNickname());
            }

            //展示单图或多图
            emojiGuideIcon.setVisibility(View.GONE);
            // The grid column count comes from the image count: 1 image gives 1 column, 2 or 4
            // give 2 columns, and any other count gives 3. For example, 4 images give a 2×2 grid
            // and 5 images give 3 then 2. Nested scrolling is turned off so the grid scrolls with
            // the outer list.
            if (feedBean.getImglist() != null && feedBean.getImglist().size() > 0) {
                imageList.setVisibility(View.VISIBLE);
                imageList.setNestedScrollingEnabled(false);

                int spanCount = 1;

                if (bean.getImglist().size() == 1) {
                    spanCount = 1;
                } else if (feedBean.getImglist().size() == 2 || feedBean.getImglist().size() == 4) {
                    spanCount = 2;
                } else {
                    spanCount = 3;
                }

                GridLayoutManager gridLayoutManager = new GridLayoutManager(FeedListAdapter.this.context, spanCount);
                imageList.setLayoutManager(gridLayoutManager);
                FeedImageAdapter adapter;
                // The flag passed to FeedImageAdapter is true only when this row's position equals
                // the adapter's public playingPosition field. A new adapter and layout manager are
                // built on every bind.
                if (FeedListAdapter.this.playingPosition == position) {
                    adapter = new FeedImageAdapter(FeedListAdapter.this.context, feedBean.getImglist(), bean, 1, true, tabType, this, FeedListAdapter.this);
                } else {
                    adapter = new FeedImageAdapter(FeedListAdapter.this.context, feedBean.getImglist(), bean, 1, false, tabType, this, FeedListAdapter.this);
                }
                imageList.setAdapter(adapter);
                // The first image is recorded only on tab "3" at position 1. Elsewhere
                // firstImageInfo keeps its previous value or null, and shareEmoji returns early on
                // null. The emoji guide shows on that row until it has been used once.
                if ("3".equals(FeedListAdapter.this.tabType) && position == 1) {
                    if (feedBean.getImglist() != null && feedBean.getImglist().size() > 0) {
                        firstImageInfo = feedBean.getImglist().get(0);
                        emojiGuideIcon.setVisibility(Preferences.getObject("is_used_emoji_feed", Boolean.class) == null ? View.VISIBLE : View.GONE);
                    }
                }
            } else {
                imageList.setVisibility(View.GONE);
            }

            //展示视频信息
            if (bean.getVideos() != null && bean.getVideos().size() > 0) {
                // Only the first video is shown. In half-width mode the card gets 7dp side
                // margins, which matches the 14dp taken off cardWidth in the constructor.
                card.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (!useFullWidth) {
                    layoutParams.setMargins(ScreenUtils.dp2px(FeedListAdapter.this.context, 7), 0, ScreenUtils.dp2px(FeedListAdapter.this.context, 7), 0);
                }
                card.setLayoutParams(layoutParams);
                final FeedListBean.VideoInfo videoInfo = bean.getVideos().get(0);
                playCountText.setText(StringUtils.getString(R.string.video_play_count,
                        new Object[]{NumberUtils.formatCount(videoInfo.getPlaytimes())}));

                // The duration string is parsed as a long and formatted. An empty string counts as
                // 0, and a non-numeric value would throw NumberFormatException.
                playTimeText.setText(TimeUtils.formatDuration(TextUtils.isEmpty(videoInfo.getTime()) ? 0 : Long.parseLong(videoInfo.getTime())));

                // Resets the album image to the card width before sizing, because updateVideoSize
                // may have narrowed it for a tall video on an earlier bind.
                albumImage.getLayoutParams().width = cardWidth;

                // Videos wider than tall go to updateCoverSize. Square, tall and 0×0 videos go to
                // updateVideoSize, which also handles the unknown-size case.
                if (videoInfo.getWidth() > videoInfo.getHeight()) {
                    updateCoverSize(this, videoInfo.getWidth(), videoInfo.getHeight());
                } else {
                    updateVideoSize(this, videoInfo.getWidth(), videoInfo.getHeight(), useFullWidth, videoInfo);
                }

                if (!ActivityUtils.isActivityDestroyed(FeedListAdapter.this.context)) {
                    // Without a first-frame picture, the cover is loaded from the video URL
                    // itself. The load is skipped once the activity is destroyed.
                    if (TextUtils.isEmpty(videoInfo.getFirstpic())) {
                        Glide.with(FeedListAdapter.this.context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED)).load(videoInfo.getVideourl()).into(albumImage);
                    } else {
                        Glide.with(FeedListAdapter.this.context).setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.color.color_EDECED).placeholder(R.color.color_EDECED)).load(videoInfo.getFirstpic()).into(albumImage);
                    }
                }

                // Removing any player view and showing the play counter returns a reused holder to
                // the cover state before the user taps play.
                videoContainer.removeAllViews();
                playCounter.setVisibility(View.VISIBLE);
                // The tap stores the bean under "feed_bean" in Preferences, sets the current
                // position, and then asks VideoPlayLogic to play this row. A video of unknown size
                // gets a black background first. The cover overlays are hidden, and onKeepPlayer
                // is reported last.
                albumLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Preferences.putObject("feed_bean", feedBean);
                        FeedListAdapter.this.playVideo(position);

                        if (videoInfo.getWidth() == 0 || videoInfo.getHeight() == 0) {
                            videoContainer.setBackgroundColor(0xff000000);
                        }

                        getVideoPlayLogic().playItem(position);

                        playCounter.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);

                        feedCallBack.onKeepPlayer();
                    }
                });
            } else {
                card.setVisibility(View.GONE);
            }

            //展示神评列表
            if (bean.getComments() != null && bean.getComments().size() > 0) {
                // A new vertical list and GodCommentAdapter are built on every bind. This holder
                // is the adapter's callback, so comment likes and video taps come back through
                // onPraiseChanged and onVideoItemClick.
                godCommentLayout.setVisibility(View.VISIBLE);
                //初始化评论List布局
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FeedListAdapter.this.context, LinearLayoutManager.VERTICAL, false);
                godCommentList.setLayoutManager(linearLayoutManager);
                GodCommentAdapter adapter = new GodCommentAdapter(FeedListAdapter.this.context, bean.getComments(), bean, "1", position);
                godCommentList.setAdapter(adapter);
                adapter.setCallBack(this);
            } else {
                godCommentLayout.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so the item click captures this bind's bean
            // and position.
            bindClickListeners(bean, position);
        }

        /**
         * Tapping the row starts video handling for category 1 posts that have videos, and stops
         * the current video for category 2 posts. Then onFeedClick always gets the bean. bean and
         * feedBean are the same object here, because bind stores bean before calling this.
         */
        private void bindClickListeners(final FeedListBean bean, final int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getCategory() == 1 && bean.getVideos() != null && bean.getVideos().size() > 0) {
                        FeedListAdapter.this.playVideo(index);
                    } else if (feedBean.getCategory() == 2) {
                        FeedListAdapter.this.stopCurrentVideo();
                    }
                    FeedListAdapter.this.feedCallBack.onFeedClick(feedBean);
                }
            });

            uninterestedIcon.setOnClickListener(this);
            userIcon.setOnClickListener(this);
            dislikeIcon.setOnClickListener(this);
            reduceIcon.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
            stepLayout.setOnClickListener(this);
            commentLayout.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            emojiGuideIcon.setOnClickListener(this);
            attentionButton.setOnClickListener(this);
            noFollowLayout.setOnClickListener(this);
        }

        /**
         * Every branch acts on feedBean and position as set by the last bind. Branches that change
         * counts edit the bean in place, so the change survives a rebind.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opening the profile first stops any playing video. Anonymous posts (isAnonymous
                // 1) show a toast instead, and nothing happens when the user info is missing.
                case R.id.iv_user_icon:
                case R.id.tv_user_nickname:
                    if (feedBean.getUserInfo() != null) {
                        FeedListAdapter.this.stopCurrentVideo();
                        if (feedBean.getIsAnonymous() == 1) {
                            ToastUtils.showToast(StringUtils.getString(R.string.no_jump_personal_center_tip));
                        } else {
                            PageJumpIn.jumpToPersonalCenter(FeedListAdapter.this.context, feedBean.getUserInfo());
                        }
                    }
                    break;
                // Swaps the uninterested icon for the dislike and reduce choices. The position is
                // recorded as a string in dislikedPositions.
                case R.id.tv_uninterested:
                    uninterestedIcon.setVisibility(View.GONE);
                    dislikeLayout.setVisibility(View.VISIBLE);
                    FeedListAdapter.this.dislikedPositions.add("" + position);
                    break;
                // The analytics type comes from the category: 0 is text, 1 is video and 2 is pic.
                // Other categories send the event without a type.
                case R.id.iv_dislike:
                    RequestHashMap hashMap = new RequestHashMap();
                    hashMap.addParam("feed_id", feedBean.getId());
                    if (feedBean.getCategory() == 0) {
                        hashMap.addParam("type", "text");
                    } else if (feedBean.getCategory() == 1) {
                        hashMap.addParam("type", "video");
                    } else if (feedBean.getCategory() == 2) {
                        hashMap.addParam("type", "pic");
                    }
                    AppTrackUpload.uploadEvent(context, "click_dislike", hashMap);
                    // The row is removed first. The home fragment is told when the host is
                    // HomeNewActivity, then the callback gets the feed. feedBean is not changed by
                    // the list removal, so it still holds the removed item.
                    FeedListAdapter.this.removeItem(position);
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    if (null != FeedListAdapter.this.context && FeedListAdapter.this.context instanceof HomeNewActivity) {
                        HomeNewActivity homeActivity = (HomeNewActivity) FeedListAdapter.this.context;
                        if (null != homeActivity.homeFragment) {
                            homeActivity.homeFragment.showDislikeToast();
                        }
                    }
                    feedCallBack.onFeedDislike(feedBean);
                    break;
                // Closes the choice again and drops this position from dislikedPositions. remove
                // is given a String, so it removes the matching element rather than an index.
                case R.id.iv_reduce:
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    if (FeedListAdapter.this.dislikedPositions.contains("" + position)) {
                        FeedListAdapter.this.dislikedPositions.remove("" + position);
                    }
                    break;
                // The old like state is read before anything changes. Liking plays the press
                // animation, and on a stepped post it also clears the step and lowers the unlike
                // count by one. Unliking puts back the normal icon. The like count is then moved
                // by one using Integer.parseInt, so "12" becomes "13" or "11", and a non-numeric
                // count would throw. The callback is onFeedPraise for a like and
                // onFeedPraiseToggle(false) for an unlike.
                case R.id.ll_praise:
                    int praiseStatus = feedBean.getIsLiked();
                    if (feedBean.getIsLiked() == 0) {

                        RequestHashMap map = new RequestHashMap();
                        map.addParam("feed_id", this.feedBean.getId());
                        map.addParam("page_from", "feed");
                        AppTrackUpload.uploadEvent(context, "digg_post", map);

                        praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnim.setVisibility(View.VISIBLE);
                        //设置点赞状态效果
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnim.setImageResource(R.drawable.praise_animation_list);
                        ((AnimationDrawable) praiseAnim.getDrawable()).start();

                        //是否处于踩的状态
                        if (feedBean.getIsUnlike() == 1) {
                            stepIcon.setVisibility(View.VISIBLE);
                            stepAnim.setVisibility(View.INVISIBLE);
                            //取消当前踩的状态
                            stepIcon.setImageResource(R.mipmap.b_trample_normal_icon);
                            stepCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_333333));
                            feedBean.setIsUnlike(0);
                            feedBean.setUnlikecount(String.valueOf(Long.valueOf(feedBean.getUnlikecount()) - 1));
                        }
                    } else {
                        //取消点赞状态效果
                        praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseAnim.setVisibility(View.INVISIBLE);
                        praiseIcon.setVisibility(View.VISIBLE);
                    }

                    //更新状态
                    feedBean.setIsLiked(praiseStatus == 0 ? 1 : 0);
                    feedBean.setLikecount(praiseStatus == 0 ? String.valueOf(Integer.parseInt(feedBean.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feedBean.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));

                    //提交请求,点赞或取消赞
                    if (praiseStatus == 0) {
                        feedCallBack.onFeedPraise(feedBean);
                    } else {
                        feedCallBack.onFeedPraiseToggle(feedBean, false);
                    }

                    break;
                case R.id.ll_step:
                    //是否点过踩
                    if (feedBean.getIsUnlike() == 0) {
                        stepIcon.setVisibility(View.INVISIBLE);
                        stepIcon.setImageResource(R.mipmap.b_trample_pressed_icon);
                        stepCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_F25168));
                        stepAnim.setVisibility(View.VISIBLE);
                        stepAnim.setImageResource(R.drawable.trample_animation_list);
                        ((AnimationDrawable) stepAnim.getDrawable()).start();
                        // Stepping on a liked post clears the like, lowers the like count by
                        // one and takes the like back on the server.
                        if (feedBean.getIsLiked() == 1) {
                            feedBean.setIsLiked(0);
                            feedBean.setLikecount(String.valueOf(Integer.parseInt(feedBean.getLikecount()) - 1));
                            praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                            praiseAnim.setVisibility(View.INVISIBLE);
                            praiseIcon.setVisibility(View.VISIBLE);
                            praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                            praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_333333));
                            feedCallBack.onFeedPraiseToggle(feedBean, false);
                        }

                        feedBean.setIsUnlike(1);
                        feedBean.setUnlikecount(String.valueOf(Long.valueOf(feedBean.getUnlikecount()) + 1));
                    } else {
                        stepIcon.setVisibility(View.VISIBLE);
                        stepAnim.setVisibility(View.INVISIBLE);
                        stepIcon.setImageResource(R.mipmap.b_trample_normal_icon);
                        stepCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_333333));

                        feedBean.setIsUnlike(0);
                        feedBean.setUnlikecount(String.valueOf(Long.valueOf(feedBean.getUnlikecount()) - 1));
                    }

                    break;
                case R.id.ll_comment:
                    // Same video rule as a row tap: category 1 posts with videos go to playVideo,
                    // and category 2 posts stop the current video. Then onFeedComment is reported.
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        FeedListAdapter.this.playVideo(position);
                    } else if (feedBean.getCategory() == 2) {
                        FeedListAdapter.this.stopCurrentVideo();
                    }
                    FeedListAdapter.this.feedCallBack.onFeedComment(feedBean);
                    break;
                case R.id.ll_share:
                    FeedListAdapter.this.feedCallBack.onFeedShare(feedBean);
                    break;
                case R.id.iv_wechat_emoji_guidance:
                    // The flag saved in Preferences makes later binds hide the guide. The share
                    // uses the first image recorded on tab "3", and shareEmoji returns early when
                    // that image is null.
                    Preferences.putObject("is_used_emoji_feed", Boolean.valueOf(true));
                    emojiGuideIcon.setVisibility(View.GONE);
                    shareEmoji(feedBean, firstImageInfo, FeedListAdapter.this.context);
                    break;
                case R.id.ly_records:
                    FeedListAdapter.this.feedCallBack.onTitleRefresh();
                    break;
                case R.id.tv_attention_btn:
                    // Following needs a login; without one the user is sent to the login page. A
                    // follow target of 1 means already followed: the tap then shows the follow
                    // style, reports onUserUnfollow and stores 0. Otherwise it shows the followed
                    // style, reports onUserFollow and stores 1. The change is written to the
                    // bean's user info, so a rebind keeps it.
                    if (Preferences.isLogin()) {
                        UserInfo userInfo = feedBean.getUserInfo();
                        if (userInfo != null) {
                            if (userInfo.getCurrentFollowTarget() == 1) {
                                attentionButton.setBackgroundResource(R.drawable.personal_button_background);
                                attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_242424));
                                attentionButton.setText(StringUtils.getString(R.string.follow));
                                FeedListAdapter.this.feedCallBack.onUserUnfollow(userInfo.getId());
                                userInfo.setCurrentFollowTarget(0);
                            } else {
                                attentionButton.setBackgroundResource(R.drawable.personal_button_grey_background);
                                attentionButton.setTextColor(ContextCompat.getColor(context, R.color.color_9c9c9c));
                                attentionButton.setText(StringUtils.getString(R.string.followed));
                                FeedListAdapter.this.feedCallBack.onUserFollow(userInfo.getId());
                                userInfo.setCurrentFollowTarget(1);
                            }
                        }
                    } else {
                        PageJumpIn.jumpToLogin(context);
                    }
                    break;
            }
        }

        /**
         * Forwards a like on a comment in the nested list to the feed callback without changing
         * anything.
         */
        @Override
        public void onPraiseChanged(String commentId, String type, Boolean isLiked) {
            FeedListAdapter.this.feedCallBack.onCommentPraise(commentId, type, isLiked);
        }

        /**
         * Called by the nested comment list. It uses the same video rule as a row tap, with the
         * position it is given, and then always reports onKeepPlayer when a bean is bound.
         */
        @Override
        public void onVideoItemClick(int position) {
            if (feedBean != null) {
                if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                    FeedListAdapter.this.playVideo(position);
                } else if (feedBean.getCategory() == 2) {
                    FeedListAdapter.this.stopCurrentVideo();
                }
                feedCallBack.onKeepPlayer();
            }
        }
    }

    /**
     * Only stored here. Rows already bound show the new value after the adapter is notified and
     * they are bound again.
     */
    public void setIsSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public boolean getIsSelf() {
        return this.isSelf;
    }

    /**
     * 从数据源删除该条Item
     *
     * @param position 位置
     */
    public void removeItem(int position) {
        // Any playing video is stopped first. Removing a row moves every later row, so a stored
        // playing position would then point at another row. notifyDataSetChanged rebinds all rows,
        // and each holder's captured position is renewed. An out-of-range position changes nothing
        // in the list, but the video is still stopped.
        if (this.videoPlayLogic.getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            this.videoPlayLogic.setPlayingPosition(-1);
        }

        if (position >= 0 && position < feedList.size()) {
            feedList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 停止当前播放视频。
     */
    private void stopCurrentVideo() {
        // The playing row is notified before the position is reset, so it is bound again into its
        // cover state with the play icon shown and the container cleared. Nothing happens when no
        // video is playing (-1).
        if (getVideoPlayLogic().getPlayingPosition() != -1) {
            AssistPlayer.getInstance().stop();
            notifyItemChanged(getVideoPlayLogic().getPlayingPosition());
            getVideoPlayLogic().setCurrentPosition(-1);
        }
    }

    /**
     * 回收ViewHolder并释放Glide资源。
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Clears pending and finished Glide loads on the cover and blur images, so a late load
        // cannot land in a reused view and the bitmaps can be freed. The clear is skipped when the
        // activity is destroyed, because Glide.with refuses a destroyed activity.
        super.onViewRecycled(holder);
        if (holder != null) {
            if (holder instanceof FeedViewHolder) {
                FeedViewHolder h = (FeedViewHolder) holder;
                ImageView albumImage = h.albumImage;
                ImageView blurImage = h.blurImage;
                if (null != albumImage && !ActivityUtils.isActivityDestroyed(this.context)) {
                    Glide.with(this.context).clear(albumImage);
                }
                if (null != blurImage && !ActivityUtils.isActivityDestroyed(this.context)) {
                    Glide.with(this.context).clear(blurImage);
                }
            }
        }
    }

    /**
     * When a permission request had to be sent, the share waits in the home activity until the
     * permission is granted. With permission, a null image or context is a no-op. The context
     * must be an Activity for ShareAction, and a missing thumbnail falls back to the default share
     * icon.
     */
    private void shareEmoji(final FeedListBean feedItem, final FeedListBean.ImageInfo imageInfo, final Context context) {
        // true here means storage permissions were missing and a request was just sent, not that
        // they are granted. The context is cast to HomeNewActivity, so this path needs that host.
        boolean checkPermissionFlag = checkStoragePermission();
        if (checkPermissionFlag) {
            ((HomeNewActivity) context).pendingEmojiShare = new Runnable() {
                @Override
                public void run() {
                    // The queued retry runs the whole method again, so the permission check
                    // repeats. If access is still denied, it requests again and queues itself once
                    // more.
                    shareEmoji(feedItem, imageInfo, context);
                }
            };
            return;
        }
        if (imageInfo == null || context == null) {
            return;
        }

        // An empty image URL shares nothing. The emoji goes to SHARE_MEDIA.WEIXIN through
        // ShareAction.
        if (!TextUtils.isEmpty(imageInfo.getUrl())) {
            UMEmoji umEmoji = new UMEmoji(context, imageInfo.getUrl());
            umEmoji.setThumb(!TextUtils.isEmpty(imageInfo.getThumbnail()) ?
                    new UMImage(context, imageInfo.getThumbnail()) :
                    new UMImage(context, R.mipmap.share_default_icon));

            new ShareAction((Activity) context)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(umEmoji)
                    .share();
        }
    }

    /**
     * Below API 23 there are no runtime permissions, so it returns false and the share goes ahead.
     * From API 23 on, it asks HomeNewActivity which of the read and write storage permissions are
     * denied. If any are, it requests both under request code 103 and returns true.
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = ((HomeNewActivity) context).getDeniedPermissions((HomeNewActivity) context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (mPermissionList.size() > 0) {
                PermissionGen.with((HomeNewActivity) context)
                        .addRequestCode(103)
                        .permissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .request();
                return true;
            } else
                return false;
        } else
            return false;
    }

    /**
     * Shared by the four TT ad holders. It sets up dislike and registers the whole row as the
     * click area and the download layout as the creative area; the interaction callbacks are
     * empty. It then fills title, description and icon, and sets the action button for the ad's
     * interaction type. All of this runs on every bind.
     */
    private void bindAdCommon(final AdViewHolder holder, TTFeedAd ad, int position) {

        setupDislike(holder.dislikeIcon, ad, position);

        List<View> clickListener = new ArrayList();
        clickListener.add(holder.itemView);
        List<View> creativeListener = new ArrayList();
        creativeListener.add(holder.downloadLayout);

        ad.registerViewForInteraction((ViewGroup) holder.itemView, clickListener, creativeListener, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdShow(TTNativeAd ad) {
            }
        });

        holder.titleText.setText(ad.getTitle());
        holder.descText.setText(ad.getDescription());

        TTImage icon = ad.getIcon();
        if (icon != null && icon.isValid()) {
            Glide.with(this.context).setDefaultRequestOptions(new RequestOptions().centerCrop().circleCrop()
                    .error(R.mipmap.default_header_icon).placeholder(R.mipmap.default_header_icon)).load(icon.getImageUrl()).into(holder.avatarIcon);
        }

        // The layout is made visible first, and only the default branch hides it. Types 2, 3 and 5
        // show a text button. Type 4 shows the progress bar and a new download listener. If that
        // bar is still in state 0, it is moved to 101.
        holder.downloadLayout.setVisibility(View.VISIBLE);
        // 交互类型：2、3 浏览器/落地页，4 下载，5 拨打电话
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                holder.progressBar.setVisibility(View.GONE);
                holder.otherLayout.setVisibility(View.VISIBLE);
                holder.otherText.setText("查看详情");
                break;
            case 4:
                if (context instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) context);
                }

                setupDownloadListener(holder, ad);

                holder.progressBar.setVisibility(View.VISIBLE);
                holder.otherLayout.setVisibility(View.GONE);

                if (holder.progressBar.getState() == 0) {
                    holder.progressBar.setState(101);
                }
                break;
            case 5:
                holder.progressBar.setVisibility(View.GONE);
                holder.otherLayout.setVisibility(View.VISIBLE);
                holder.otherText.setText("立即拨打");
                break;
            default:
                holder.downloadLayout.setVisibility(View.GONE);
                ToastUtils.showToast("交互类型异常");
                break;
        }
    }

    private void setupDownloadListener(final AdViewHolder holder, TTFeedAd ad) {

        // A new listener is made for every bind and registered on the ad. It is then recorded as
        // the holder's current listener. Each callback first checks that it is still that current
        // listener, so a download running for an ad bound earlier cannot change a holder that now
        // shows another ad. Callbacks set the bar to 101 when idle and still at 0, 102 while
        // active, 103 when paused, 104 when finished and 105 when installed.
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                if (!isActiveListener()) {
                    return;
                }
                holder.progressBar.setProgress(0);
                if (holder.progressBar.getState() == 0) {
                    holder.progressBar.setState(101);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currentBytes, String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
                // Progress is worked out in long math before the int cast. 5,000,000 of 20,000,000
                // bytes gives 25. A total of zero or below leaves 0, which avoids dividing by
                // zero.
                int curProgress = 0;
                if (totalBytes > 0) {
                    curProgress = (int) (currentBytes * 100 / totalBytes);
                }

                // The state is set only when it is not already 102, so each progress tick just
                // updates the percentage.
                if (holder.progressBar.getState() != 102) {
                    holder.progressBar.setState(102);
                }

                holder.progressBar.setProgress(curProgress);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currentBytes, String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
                // Uses the same percentage math as the active callback, and then moves the bar to
                // state 103.
                int curProgress = 0;
                if (totalBytes > 0) {
                    curProgress = (int) (currentBytes * 100 / totalBytes);
                }

                holder.progressBar.setProgress(curProgress);
                holder.progressBar.setState(103);
            }

            // A failed download changes nothing on screen after the check.
            @Override
            public void onDownloadFailed(long totalBytes, long currentBytes, String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
                // Install and finish events force the progress bar visible and the text button
                // hidden before setting their state. They do this because the holder may have been
                // showing another interaction type.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.otherLayout.setVisibility(View.GONE);
                holder.progressBar.setState(105);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (!isActiveListener()) {
                    return;
                }
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.otherLayout.setVisibility(View.GONE);
                holder.progressBar.setState(104);
            }

            // 复用的holder可能已绑定了新的监听器
            private boolean isActiveListener() {
                return downloadListeners.get(holder) == this;
            }
        };
        ad.setDownloadListener(downloadListener);
        downloadListeners.put(holder, downloadListener);
    }

    private void setupDislike(View dislikeView, TTFeedAd ad, final int position) {

        // Without filter words, no dialog is built and no listener is set here. Otherwise a new
        // dialog is made on every bind, handed to the ad through getDislikeDialog, and opened from
        // the dislike icon. Choosing any word removes the row at the position captured in this
        // bind.
        final List<FilterWord> filterWords = ad.getFilterWords();
        if (filterWords == null || filterWords.isEmpty()) {
            return;
        }
        final DislikeDialog dislikeDialog = new DislikeDialog(this.context, filterWords);
        dislikeDialog.setItemClickListener(new DislikeDialog.OnDislikeItemClick() {
            @Override
            public void onItemDisliked(FilterWord filterWord) {
                FeedListAdapter.this.removeItem(position);
            }
        });

        ad.getDislikeDialog(dislikeDialog);
        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislikeDialog.show();
            }
        });
    }

    /**
     * The superclass constructor assigns no fields, so this constructor fills every shared
     * AdViewHolder field plus the three image slots used for group ads.
     */
    private static class GroupAdViewHolder extends AdViewHolder {

        ImageView firstImage;
        ImageView secondImage;
        ImageView thirdImage;

        public GroupAdViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_title);
            descText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_desc);
            firstImage = (ImageView) itemView.findViewById(R.id.iv_listitem_image1);
            secondImage = (ImageView) itemView.findViewById(R.id.iv_listitem_image2);
            thirdImage = (ImageView) itemView.findViewById(R.id.iv_listitem_image3);
            avatarIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_icon);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_dislike);

            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.rl_download);

            progressBar = itemView.findViewById(R.id.id_progress);

            otherText = itemView.findViewById(R.id.tv_other);

            otherLayout = itemView.findViewById(R.id.rl_other);
        }
    }

    /**
     * Fills every shared field plus the single image used by large-picture ads.
     */
    private static class LargeAdViewHolder extends AdViewHolder {

        ImageView image;

        public LargeAdViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_title);
            descText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_desc);
            image = (ImageView) itemView.findViewById(R.id.iv_listitem_image);
            avatarIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_icon);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_dislike);

            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.rl_download);

            progressBar = itemView.findViewById(R.id.id_progress);

            otherText = itemView.findViewById(R.id.tv_other);

            otherLayout = itemView.findViewById(R.id.rl_other);
        }
    }

    /**
     * Fills every shared field plus the single image used by small-picture ads.
     */
    private static class SmallAdViewHolder extends AdViewHolder {

        ImageView image;

        public SmallAdViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_title);
            descText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_desc);
            image = (ImageView) itemView.findViewById(R.id.iv_listitem_image);
            avatarIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_icon);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_dislike);

            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.rl_download);

            progressBar = itemView.findViewById(R.id.id_progress);

            otherText = itemView.findViewById(R.id.tv_other);

            otherLayout = itemView.findViewById(R.id.rl_other);
        }
    }

    /**
     * Fills every shared field plus the container that takes the SDK's own video view.
     */
    private static class VideoAdViewHolder extends AdViewHolder {

        FrameLayout videoContainer;

        public VideoAdViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_title);
            descText = (TextView) itemView.findViewById(R.id.tv_listitem_ad_desc);
            videoContainer = (FrameLayout) itemView.findViewById(R.id.iv_listitem_video);
            avatarIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_icon);
            dislikeIcon = (ImageView) itemView.findViewById(R.id.iv_listitem_dislike);

            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.rl_download);

            progressBar = itemView.findViewById(R.id.id_progress);

            otherText = itemView.findViewById(R.id.tv_other);

            otherLayout = itemView.findViewById(R.id.rl_other);
        }
    }

    /**
     * Fields shared by the TT ad holders. bindAdCommon and the download listener read all of them,
     * so each subclass must assign every one from its layout.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        TextView descText;

        ImageView avatarIcon;

        ImageView dislikeIcon;

        RelativeLayout downloadLayout;

        CustomProgressBar progressBar;

        TextView otherText;

        RelativeLayout otherLayout;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Shown for category -1 items. onBindViewHolder binds nothing to it.
     */
    public class LoadViewHolder extends RecyclerView.ViewHolder {

        public LoadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Shown for category -2 items that are not at position 0. onBindViewHolder binds nothing to
     * it.
     */
    public class EmptyViewViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the row at position 0. The search layout is found here, but onBindViewHolder does
     * nothing with it.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout searchLayout;

        public SearchViewHolder(View itemView) {
            super(itemView);
            searchLayout = (RelativeLayout) itemView.findViewById(R.id.rl_search);
        }
    }

    /**
     * 接力圈帖子；
     */
    public class ChainsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Holder for category 4 posts, with title, content, a floor count and like handling, but
         * with no step, share, comment or media views.
         */
        ImageView userIcon;
        TextView nicknameText;

        TextView titleText;
        TextView contentText;

        ImageView praiseIcon;
        TextView praiseCount;
        TextView floorCountText;

        ImageView uninterestedIcon;
        LinearLayout dislikeLayout;
        ImageView dislikeIcon;
        ImageView reduceIcon;
        RelativeLayout praiseLayout;
        ImageView praiseAnimView;

        /**
         * position and feedBean come from the last bind, and every click handler in this holder
         * reads them.
         */
        int position;
        FeedListBean feedBean;

        public ChainsViewHolder(View itemView) {
            super(itemView);

            userIcon = itemView.findViewById(R.id.iv_chains_user_icon);
            nicknameText = itemView.findViewById(R.id.tv_chains_user_nickname);

            titleText = itemView.findViewById(R.id.tv_chains_title);
            contentText = itemView.findViewById(R.id.tv_chains_content);

            praiseIcon = itemView.findViewById(R.id.iv_chains_praise);
            praiseCount = itemView.findViewById(R.id.tv_chains_praise_count);
            floorCountText = itemView.findViewById(R.id.tv_chains_floor_count);

            uninterestedIcon = itemView.findViewById(R.id.tv_chains_uninterested);

            dislikeLayout = itemView.findViewById(R.id.ll_chains_dislike);
            dislikeIcon = itemView.findViewById(R.id.iv_chains_dislike);
            reduceIcon = itemView.findViewById(R.id.iv_chains_reduce);
            praiseLayout = itemView.findViewById(R.id.ll_chains_praise);
            praiseAnimView = itemView.findViewById(R.id.iv_AnimationView);
        }

        /**
         * A null bean leaves the views as they were, but listeners are still bound. For a real
         * bean, the avatar loads only while the activity is alive, the like state follows isLiked
         * in the same way as feed rows, and the dislike choice is closed again.
         */
        public void bind(final FeedListBean feedBean, int position) {
            if (feedBean != null) {
                this.feedBean = feedBean;
                this.position = position;

                if (feedBean.getUserInfo() != null && !ActivityUtils.isActivityDestroyed(FeedListAdapter.this.context)) {
                    Glide.with(FeedListAdapter.this.context)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .circleCrop()
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .load(feedBean.getUserInfo().getAvatar())
                            .into(userIcon);
                    nicknameText.setText(feedBean.getUserInfo().getNickname());
                }

                titleText.setText(feedBean.getTitle());
                contentText.setText(feedBean.getContent());
                //赞状态
                praiseIcon.setImageResource((this.feedBean.getIsLiked() == 0) ? R.mipmap.b_praise_normal_icon : R.mipmap.b_praise_pressed_icon);
                praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor((this.feedBean.getIsLiked() == 0) ? R.color.color_333333 : R.color.color_F25168));
                praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));
                floorCountText.setText(StringUtils.getString(R.string.update_floor, new Object[]{this.feedBean.getFloorcount()}));


                dislikeLayout.setVisibility(View.GONE);
                uninterestedIcon.setVisibility(View.VISIBLE);
            }

            bindClickListeners(feedBean, position);
        }

        /**
         * A row tap goes to playVideo for category 1 posts with videos. Unlike feed rows, there is
         * no stop for category 2. onFeedClick then gets the holder's current bean.
         */
        private void bindClickListeners(final FeedListBean feedBean, final int index) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (feedBean.getCategory() == 1 && feedBean.getVideos() != null && feedBean.getVideos().size() > 0) {
                        FeedListAdapter.this.playVideo(index);
                    }

                    feedCallBack.onFeedClick(ChainsViewHolder.this.feedBean);
                }
            });

            userIcon.setOnClickListener(this);
            nicknameText.setOnClickListener(this);
            uninterestedIcon.setOnClickListener(this);
            dislikeIcon.setOnClickListener(this);
            reduceIcon.setOnClickListener(this);
            praiseLayout.setOnClickListener(this);
        }

        /**
         * Works like FeedViewHolder.onClick with fewer cases. Profiles open without an anonymous
         * check. Dislike removes the row and reports onFeedDislike, with no analytics event.
         * Reduce closes the choice but does not remove the position from dislikedPositions.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_chains_user_icon:
                case R.id.tv_chains_user_nickname:
                    if (feedBean.getUserInfo() != null) {
                        FeedListAdapter.this.stopCurrentVideo();
                        PageJumpIn.jumpToPersonalCenter(FeedListAdapter.this.context, feedBean.getUserInfo());
                    }
                    break;
                case R.id.tv_chains_uninterested:
                    uninterestedIcon.setVisibility(View.GONE);
                    dislikeLayout.setVisibility(View.VISIBLE);
                    FeedListAdapter.this.dislikedPositions.add("" + position);
                    break;
                case R.id.iv_chains_dislike:
                    FeedListAdapter.this.removeItem(position);
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    if (null != FeedListAdapter.this.context && FeedListAdapter.this.context instanceof HomeNewActivity) {
                        HomeNewActivity homeActivity = (HomeNewActivity) FeedListAdapter.this.context;
                        if (null != homeActivity.homeFragment) {
                            homeActivity.homeFragment.showDislikeToast();
                        }
                    }
                    feedCallBack.onFeedDislike(feedBean);
                    break;
                case R.id.iv_chains_reduce:
                    dislikeLayout.setVisibility(View.GONE);
                    uninterestedIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.ll_chains_praise:
                    // Same like toggle as feed rows, with the count changed by one through
                    // Integer.parseInt. There is no step state to clear, and no analytics event is
                    // sent.
                    int praiseStatus = feedBean.getIsLiked();
                    if (praiseStatus == 0) {
                        praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_F25168));
                        praiseIcon.setVisibility(View.INVISIBLE);
                        praiseAnimView.setVisibility(View.VISIBLE);
                        //设置点赞状态效果
                        praiseIcon.setImageResource(R.mipmap.b_praise_pressed_icon);
                        praiseAnimView.setImageResource(R.drawable.praise_animation_list);
                        ((AnimationDrawable) praiseAnimView.getDrawable()).start();
                    } else {
                        //取消点赞状态效果
                        praiseCount.setTextColor(FeedListAdapter.this.context.getResources().getColor(R.color.color_333333));
                        praiseIcon.setImageResource(R.mipmap.b_praise_normal_icon);
                        praiseIcon.setVisibility(View.VISIBLE);
                        praiseAnimView.setVisibility(View.INVISIBLE);
                    }

                    //更新状态
                    feedBean.setIsLiked(praiseStatus == 0 ? 1 : 0);
                    feedBean.setLikecount(praiseStatus == 0 ? String.valueOf(Integer.parseInt(feedBean.getLikecount()) + 1) : String.valueOf(Integer.parseInt(feedBean.getLikecount()) - 1));
                    praiseCount.setText(NumberUtils.formatCount(feedBean.getLikecount()));

                    //提交请求,点赞或取消赞
                    if (praiseStatus == 0) {
                        feedCallBack.onFeedPraise(feedBean);
                    } else {
                        feedCallBack.onFeedPraiseToggle(feedBean, false);
                    }
                    break;
            }
        }
    }

    /**
     * Has no fields. onBindViewHolder finds its views by id on each bind through AQuery and
     * findViewById.
     */
    class BAIDUViewHolder extends RecyclerView.ViewHolder {

        public BAIDUViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the ad view that onBindViewHolder loads on every bind and records in foxViews.
     */
    class TuiAViewHolder extends RecyclerView.ViewHolder {

        public FoxInfoStreamView adView;

        public TuiAViewHolder(View itemView) {
            super(itemView);

            adView = (FoxInfoStreamView) itemView.findViewById(R.id.TMNaView1);
        }
    }

    /**
     * Holds the container that takes the NativeExpressADView for type -4 items.
     */
    class GDTViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup adContainer;

        public GDTViewHolder(View itemView) {
            super(itemView);

            adContainer = (ViewGroup) itemView.findViewById(R.id.express_ad_container);
        }
    }

    /**
     * Destroys every view still recorded in foxViews, skipping null values. The map itself is not
     * cleared, so its entries stay after this call.
     */
    public void destroyFoxViews() {
        if (null != this.foxViews && this.foxViews.size() > 0) {
            for (Map.Entry<Integer, FoxInfoStreamView> entry : this.foxViews.entrySet()) {
                FoxInfoStreamView view = entry.getValue();
                if (null != view) {
                    view.destroy();
                }
            }
        }
    }
}
