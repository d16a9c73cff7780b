/*
 * Lays out the images of one feed entry as a grid and loads each cell with Glide. The cell size
 * depends on how many images there are, and cells are tagged when the image is a GIF or would be
 * taller than the screen at full width. With GIF autoplay on, playingGifIndex picks the one grid
 * cell that plays. playVideoItem plays that GIF's mp4 through the shared GifAssistPlayer or
 * decodes the GIF itself. When playback ends, the next GIF index is chosen and
 * notifyDataSetChanged rebinds the cells so the new one plays. A lone image goes through
 * bindSingleImage, which sizes its container from the image's aspect ratio. Tapping any cell opens
 * the image preview at that position.
 */
package com.elnevan.lite.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.elnevan.ijkplayer.IjkPlayer;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.video.play.GifAssistPlayer;
import com.elnevan.lite.video.utils.PUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

/**
 * 动态图片
 */
public class FeedImageAdapter extends RecyclerView.Adapter {
    /**
     * All three widths subtract ScreenUtils.dp2px(context, 16.0F) from PUtil.getScreenWidth. For example, 1080
     * minus 48 leaves 1032, which gives cells of 344, 516 and 1032.
     */
    private Context context;
    /**
     * The size of this list chooses the layout in bindItem, so every cell of one adapter shares
     * the same sizing rule.
     */
    private List<FeedListBean.ImageInfo> imageInfos;
    private int gridItemWidth;  //三列宫格的每一格的宽度
    private int twoColumnWidth;  //两列
    private int singleImageWidth;
    /**
     * Its id is used for the click tracking event and to resume the GIF index that GifAssistPlayer
     * last recorded for this feed.
     */
    private FeedListBean feedBean;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Only the value 1 has an effect here: it makes a cell click upload a tracking event.
     */
    private int sourceType;
    private String sourceTag;
    private FeedListAdapter.FeedViewHolder parentHolder;
    private FeedListAdapter parentAdapter;
    /**
     * -1 means no GIF has been picked yet. After the first pick, only the completion callbacks in
     * playVideoItem move it, followed by a full rebind.
     */
    private int playingGifIndex = -1;
    /**
     * When false, GIFs show only their thumbnail and nothing is handed to GifAssistPlayer.
     */
    private boolean gifAutoPlay = false;
    /**
     * Gates the top-anchored crop for long images. It stays true when no init info is cached, and
     * is cleared only when cached info has a display type other than "1".
     */
    private boolean cropEnabled = true;


    public FeedImageAdapter(Context context, List<FeedListBean.ImageInfo> imageInfos,FeedListBean feedbean,int sourceType) {
        this.context = context;
        this.imageInfos = imageInfos;
        this.feedBean = feedbean;
        this.sourceType = sourceType;

        gridItemWidth = (PUtil.getScreenWidth(this.context) - ScreenUtils.dp2px(this.context, 16.0F)) / 3;
        twoColumnWidth = (PUtil.getScreenWidth(this.context) - ScreenUtils.dp2px(this.context, 16.0F)) / 2;
        singleImageWidth = PUtil.getScreenWidth(this.context) - ScreenUtils.dp2px(this.context, 16.0F);

        // Full screen size is used, not the cell width, to decide whether an image counts as long.
        screenWidth = PUtil.getScreenWidth(context);
        screenHeight = PUtil.getScreenHeight(context) ;

        // Read once per adapter, so a change to the cached init info only applies to adapters
        // created afterwards.
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        if (initInfo != null && !"1".equals(initInfo.getImageDisplayType())) {
            cropEnabled = false;
        }
    }

    /**
     * Same as the base constructor, but also sets whether GIFs start playing on their own.
     */
    public FeedImageAdapter(Context context, List<FeedListBean.ImageInfo> imageInfos, FeedListBean feedbean, int sourceType, boolean gifAutoPlay){
        this(context, imageInfos, feedbean, sourceType);
        this.gifAutoPlay = gifAutoPlay;
    }

    /**
     * Chains through the GIF autoplay constructor and then stores the extra parent references.
     */
    public FeedImageAdapter(Context context, List<FeedListBean.ImageInfo> imageInfos, FeedListBean feedbean, int sourceType, boolean gifAutoPlay,
                            String sourceTag, FeedListAdapter.FeedViewHolder parentHolder, FeedListAdapter parentAdapter){
        this(context, imageInfos, feedbean, sourceType, gifAutoPlay);
        this.sourceTag = sourceTag;
        this.parentHolder = parentHolder;
        this.parentAdapter = parentAdapter;

    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns an ImageViewHolder.
        bindItem((ImageViewHolder)holder, position);
    }

    @NonNull
    public ImageViewHolder createImageViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_item, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Sets the cell size and tags, then picks how to load the image: a static thumbnail, a top
     * crop, an autoplaying GIF, or bindSingleImage. It also installs the click handler. An empty
     * or null list returns early, so no listener is set.
     */
    public void bindItem(@NonNull ImageViewHolder holder, final int position) {
        if (imageInfos == null || imageInfos.size() <= 0) return;
        final FeedListBean.ImageInfo imageInfo = imageInfos.get(position);
        if (imageInfo != null) {
            // 1 image gets a full-width 16:9 box (1032 wide gives 1032x580). 2 or 4 images get
            // two-column squares. 3 images and 5 or more use three-column squares.
            switch (imageInfos.size()) {
                case 1:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(singleImageWidth, singleImageWidth * 9 / 16));
                    break;
                case 2:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(twoColumnWidth, twoColumnWidth));
                    break;
                case 4:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(twoColumnWidth, twoColumnWidth));
                    break;
                default:
                    holder.topLayout.setLayoutParams(new RelativeLayout.LayoutParams(gridItemWidth, gridItemWidth));
                    break;
            }

            // Resets the scale settings on every bind, because holders are recycled.
            holder.coverImage.setAdjustViewBounds(false);
            holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Clears any view the player attached to this container during an earlier bind of the
            // same recycled holder.
            holder.videoContainer.removeAllViews();
            // Both dimensions must be non-zero because the ratio tests below divide by the width.
            if (imageInfo.getHeight() != 0 && imageInfo.getWidth() != 0) {
                // Example: a 1080x1920 screen and a 500x1000 image give 1080*1000/500 = 2160 >
                // 1920, so the image counts as long.
                if (screenWidth * imageInfo.getHeight() / imageInfo.getWidth() > screenHeight) {
                    // A single image uses the larger long-tag layout, while grid cells use the
                    // small text tag.
                    if(imageInfos.size() == 1){
                        holder.longTagLayout.setVisibility(View.VISIBLE);
                        holder.longTag.setVisibility(View.GONE);
                    }else if(imageInfos.size() > 1){
                        holder.longTag.setVisibility(View.VISIBLE);
                        holder.longTagLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.longTag.setVisibility(View.GONE);
                    holder.longTagLayout.setVisibility(View.GONE);
                }

                // GIF detection is a case-sensitive ".gif" suffix on the url. The GIF tag
                // overrides both long tags.
                if (imageInfo.getUrl() != null && imageInfo.getUrl().endsWith(".gif")) {
                    holder.gifTag.setVisibility(View.VISIBLE);
                    holder.longTag.setVisibility(View.GONE);
                    holder.longTagLayout.setVisibility(View.GONE);
                } else {
                    holder.gifTag.setVisibility(View.GONE);
                }

                if (imageInfos.size() > 1) {
                    if (imageInfo.getUrl() != null && imageInfo.getUrl().endsWith(".gif")) {
                        if (gifAutoPlay) {
                            // With -1, no GIF has been chosen yet, so the first GIF bound claims
                            // the slot. If the feed id equals GifAssistPlayer.getInstance().getPlayingFeedId(), the index
                            // from getPlayingIndex() replaces it.
                            if (playingGifIndex == -1) {
                                // The first GIF bound takes the slot, unless GifAssistPlayer
                                // already holds a playing index for this same feed id.
                                playingGifIndex = position;
                                if(feedBean != null && feedBean.getId() != null && feedBean.getId().equals(GifAssistPlayer.getInstance().getPlayingFeedId())){
                                    playingGifIndex = GifAssistPlayer.getInstance().getPlayingIndex();
                                }
                            }

                            // Only the chosen cell plays. Other GIF cells keep a static thumbnail
                            // until a completion callback moves the index to them and rebinds.
                            if (playingGifIndex == position) {
                                playVideoItem(holder, position, imageInfo);
                            } else {
                                loadImage(holder, imageInfo.getThumbnail());
                            }
                        } else{
                            loadImage(holder, imageInfo.getThumbnail());
                        }
                    } else if (screenWidth * imageInfo.getHeight() / imageInfo.getWidth() > screenHeight && cropEnabled) {
                        // Long non-GIF grid images are cropped to a 150dp square anchored at the
                        // top, so the start of the tall image stays visible.
                        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon)).asBitmap()
                                .apply(RequestOptions.bitmapTransform(new CropTransformation(ScreenUtils.dp2px(context, 150.0F), ScreenUtils.dp2px(context, 150.0F),
                                        CropTransformation.CropType.TOP)))
                                .load(imageInfo.getThumbnail()).into(holder.coverImage);
                    } else {
                        loadImage(holder, imageInfo.getThumbnail());
                    }
                } else if(imageInfos.size() == 1){
                    // A single image is sized by bindSingleImage, which overrides the 16:9 box set
                    // above.
                    bindSingleImage(holder, context, holder.coverImage, holder.topLayout, imageInfo, position);
                }

            } else {
                // Without dimensions there is no long test, and the full url is used when the
                // thumbnail is empty.
                holder.longTag.setVisibility(View.GONE);
                if (imageInfo.getUrl() != null && imageInfo.getUrl().endsWith(".gif")) {
                    holder.gifTag.setVisibility(View.VISIBLE);
                } else {
                    holder.gifTag.setVisibility(View.GONE);
                }
                loadImage(holder, TextUtils.isEmpty(imageInfo.getThumbnail()) ? imageInfo.getUrl() : imageInfo.getThumbnail());
            }
        }

        // A new listener is set on every bind, so the captured position always matches the current
        // binding.
        holder.outerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the feed id, or an empty string when there is no feed, only for sourceType
                // 1.
                switch (sourceType){
                    case 1:
                        AppTrackUpload.uploadEvent(context, "click_pic_blacklight", "feed_id", feedBean == null ? "" : feedBean.getId());
                        break;
                }

                if (imageInfos != null && imageInfos.size() > 0) {
                    // The cast requires the list given to the constructor to be an ArrayList at
                    // runtime.
                    PageJumpIn.jumpToImagePreview(context, position, (ArrayList) imageInfos, feedBean, null);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return imageInfos == null ? 0 : imageInfos.size();
    }

    /**
     * Holds the views of one image_item cell. The player draws into videoContainer, on top of
     * coverImage.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage; //当前显示的图片或封面
        TextView gifTag;
        TextView longTag;
        RelativeLayout longTagLayout;

        FrameLayout videoContainer;
        View outerView;
        RelativeLayout topLayout;

        public ImageViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_first);
            gifTag = itemView.findViewById(R.id.tv_tag_gif);
            longTag = itemView.findViewById(R.id.tv_tag_long);
            longTagLayout = itemView.findViewById(R.id.rl_long_tag);
            videoContainer = itemView.findViewById(R.id.flVideo);
            outerView = itemView.findViewById(R.id.vwOuter);
            topLayout = itemView.findViewById(R.id.rlTop);
        }
    }


    /**
     * Sizes the container to the image's aspect ratio within containerWidth. Example with a width
     * of 1032: an 800x600 image gives 1032x774; a 600x900 image gives 688x1032; a ratio of 2 or
     * more gives 516x1032. An image that is long by the screen test, with crop on, becomes a 1032
     * square instead. It then either plays the GIF or loads a static image.
     */
    private void bindSingleImage(ImageViewHolder holder, final Context context, final ImageView imageView, final RelativeLayout rlTop, FeedListBean.ImageInfo image, final int position) {
        int containerWidth = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 16.0F);
        int height = image.getHeight();
        int width = image.getWidth();
        // Computed as a double so that ratios such as 1.5 are not truncated. It is only read
        // inside the positive-size branch.
        double ratio = image.getHeight() / (double)image.getWidth();
        ViewGroup.LayoutParams lp = rlTop.getLayoutParams();

        if (height > 0 && width > 0) {
            if (ratio < 2) {
                if (ratio < 1) {
                    lp.width = containerWidth;
                    lp.height = (containerWidth * height) / width;
                } else {
                    lp.height = containerWidth;
                    lp.width = (containerWidth * width) / height;
                }

                rlTop.setLayoutParams(lp);
            } else {
                lp.height = containerWidth;
                lp.width = (containerWidth * 1) / 2;
                rlTop.setLayoutParams(lp);
            }

            // This screen-based test runs after the ratio sizing and replaces it with a square.
            if (screenWidth * height / width > screenHeight && cropEnabled) {
                lp.width = containerWidth;
                lp.height = containerWidth;
                rlTop.setLayoutParams(lp);
            }
        } else {
            // Falls back to a fixed 540-pixel square when the image has no dimensions.
            lp.height = 540;
            lp.width = 540;
            rlTop.setLayoutParams(lp);
        }

        // When called from bindItem, the small long tag is already hidden for a single image, so
        // any GIF url passes this check.
        if (image.getUrl() != null && image.getUrl().endsWith(".gif") && holder.longTag.getVisibility() == View.GONE) {
            if (gifAutoPlay) {
                playVideoOrGif(holder, context, imageView, image, position);
            } else {
                loadImage(holder, image.getThumbnail());
            }
        } else if (screenWidth * height / width > screenHeight && cropEnabled) {
            // Crops from the top to the container square. It reads the thumbnail of imageInfos at
            // position, which is the same item as image when called from bindItem.
            Glide.with(this.context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon)).asBitmap()
                    .apply(RequestOptions.bitmapTransform(new CropTransformation(containerWidth, containerWidth,
                            CropTransformation.CropType.TOP))).load(imageInfos.get(position).getThumbnail()).into(holder.coverImage);
        } else {
            loadImage(holder, image.getThumbnail());
        }
    }

    /**
     * Autoplay for a single GIF. With an mp4 url, the thumbnail is shown as the cover and the mp4
     * plays in the holder's container through the proxy cache, set to loop. Without one, Glide
     * animates the GIF from its full url.
     */
    private void playVideoOrGif(ImageViewHolder holder, Context context, final ImageView imageView, FeedListBean.ImageInfo image, int position) {
        if (!TextUtils.isEmpty(image.getMp4url())) {
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon)
            ).asBitmap().load(image.getThumbnail()).into(imageView);
            GifAssistPlayer.getInstance().getCache().clear();
            // A new listener is added on every call. It replays into this holder's container and
            // hides the GIF tag once frames render.
            GifAssistPlayer.getInstance().addOnPlayerEventListener(new OnPlayerEventListener() {
                @Override
                public void onPlayerEvent(int eventCode, Bundle bundle) {
                    switch (eventCode) {
                        case -99016: // 播放完成后重新播放
                            DataSource ds = new DataSource(GifAssistPlayer.getInstance().getDataSource().a());
                            GifAssistPlayer.getInstance().play(holder.videoContainer, ds, "play_normal");
                            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
                            break;
                        case -99015: // 开始渲染画面
                            holder.gifTag.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            // Reads the mp4 url from imageInfos at position rather than from image. Both refer to
            // the same item when called from bindSingleImage.
            String proxyUrl = KuPiApplication.getProxyCacheServer(this.context).a(imageInfos.get(position).getMp4url());
            DataSource dataSource = new DataSource(proxyUrl);
            GifAssistPlayer.getInstance().play(holder.videoContainer, dataSource, "play_normal");
            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
            BaseInternalPlayer basePlayer = GifAssistPlayer.getInstance().getAssist().getPlayer().getmInternalPlayer();
            // 设置循环播放
            if (basePlayer != null && basePlayer instanceof IjkPlayer) {
                // Looping is set on IjkPlayer's media player only when that player is the active
                // internal one and already has a media player.
                IjkPlayer ijkPlayer = (IjkPlayer) basePlayer;
                if (ijkPlayer.getmMediaPlayer() != null) {
                    ijkPlayer.getmMediaPlayer().setLooping(true);
                }
            }
        } else {
            // Without an mp4, the GIF's full url is animated with Glide.
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon))
                    .asGif().load(image.getUrl()).into(imageView);
        }
    }

    /**
     * Plays the chosen grid GIF, either as mp4 through GifAssistPlayer or as a decoded GIF. It
     * records the feed id and position with setPlaying so a later bind of the same feed resumes at
     * this index. Both paths, on finishing, move playingGifIndex to the next GIF and rebind.
     */
    private void playVideoItem(@NonNull final ImageViewHolder holder, final int position, final FeedListBean.ImageInfo imageInfo) {
        if (!TextUtils.isEmpty(imageInfo.getMp4url())) {
            Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon)).asBitmap().load(imageInfo.getThumbnail()).into(holder.coverImage);
            GifAssistPlayer.getInstance().getCache().clear();
            GifAssistPlayer.getInstance().addOnPlayerEventListener(new OnPlayerEventListener() {
                @Override
                public void onPlayerEvent(int eventCode, Bundle bundle) {
                    switch (eventCode) {
                        case -99016: // 播放完成后切到下一个gif
                            // Looks ahead for the next ".gif", then wraps from the start. Example
                            // with [gif, jpg, gif, jpg]: from 0 the next GIF is 2; from 2 the scan
                            // passes the end, then the wrap finds 0. A lone GIF finds itself, so
                            // it replays.
                            int index = position;

                            do {
                                index++;
                                if (index >= imageInfos.size()) {
                                    index = -1;
                                    break;
                                }
                            }
                            while (imageInfos.get(index) == null || imageInfos.get(index).getUrl() == null || !imageInfos.get(index).getUrl().endsWith(".gif"));

                            if (index == -1) {
                                for (int i = 0; i <= position; i++) {
                                    if (imageInfos.get(i) != null && imageInfos.get(i).getUrl() != null && imageInfos.get(i).getUrl().endsWith(".gif")) {
                                        index = i;
                                        break;
                                    }
                                }
                            }

                            playingGifIndex = index;
                            // The rebind lets bindItem start the new index, since playingGifIndex
                            // is no longer -1.
                            notifyDataSetChanged();
                            break;
                        case -99015: // 开始渲染画面
                            holder.gifTag.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            String proxyUrl = KuPiApplication.getProxyCacheServer(context).a(imageInfo.getMp4url());
            DataSource dataSource = new DataSource(proxyUrl);
            GifAssistPlayer.getInstance().play(holder.videoContainer, dataSource, "play_normal");
            GifAssistPlayer.getInstance().getAssist().getRender().updateAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
            // Records the playing feed and position only after play starts.
            GifAssistPlayer.getInstance().setPlaying(feedBean!=null?feedBean.getId():null, position);
        } else {
            GifAssistPlayer.getInstance().setPlaying(feedBean==null?null:feedBean.getId(), position);

            holder.coverImage.setImageBitmap(null);
            // The bitmap is cleared so the previous cell content does not show while the GIF
            // loads. A fixed query suffix is appended to the url.
            loadGifWithCallback(context, imageInfo.getUrl() + "?x-oss-process=style/gif-compress-to-gif-10", holder.coverImage, new GifListener() {
                @Override
                public void onGifComplete() {
                    // Uses the same next-GIF search and wrap as the mp4 completion above.
                    int index = position;

                    do {
                        index++;
                        if (index >= imageInfos.size()) {
                            index = -1;
                            break;
                        }
                    }
                    while (imageInfos.get(index) == null || imageInfos.get(index).getUrl() == null || !imageInfos.get(index).getUrl().endsWith(".gif"));

                    if (index == -1) {
                        for (int i = 0; i <= position; i++) {
                            if (imageInfos.get(i) != null && imageInfos.get(i).getUrl() != null && imageInfos.get(i).getUrl().endsWith(".gif")) {
                                index = i;
                                break;
                            }
                        }
                    }

                    playingGifIndex = index;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Loads a GIF without the memory cache, limits it to a single loop, and posts onGifComplete
     * after the GIF's total frame time. The total comes from summing each frame's delay, read by
     * reflection from Glide's internal decoder. If any reflective step throws, the trace is
     * printed and no callback is posted.
     */
    private void loadGifWithCallback(final Context context, Object url, final ImageView imageView, final GifListener listener) {
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).centerCrop())
                .asGif().load(url).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // Returning false leaves error handling to Glide, so the error drawable shows and
                // no callback fires.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                try {

                    GifDrawable gifDrawable = (GifDrawable) resource;
                    // A null resource still posts the callback after 10 ms, so the cycle moves on.
                    if (gifDrawable == null) {
                        imageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onGifComplete();
                            }
                        }, (long) 10);
                        return false;
                    }

                    /*反射拿到gifState*/
                    Field gifState = GifDrawable.class.getDeclaredField("state");
                    gifState.setAccessible(true);
                    /*反射拿到frameLoader*/
                    Field frameLoader = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState").getDeclaredField("frameLoader");
                    frameLoader.setAccessible(true);
                    /*反射拿到Decoder*/
                    Field decoder = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredField("gifDecoder");
                    decoder.setAccessible(true);
                    // Walks GifDrawable.state, then frameLoader, then gifDecoder to reach the
                    // decoder that holds per-frame delays.
                    Class gifDecoder = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
                    Object object = gifState.get(gifDrawable);
                    Object frameLoad = frameLoader.get(object);
                    Object decodes = decoder.get(frameLoad);
                    /*反射拿到GifDecoder的getDelay方法*/
                    Method getDelayMethod = gifDecoder.getDeclaredMethod("getDelay", int.class);
                    getDelayMethod.setAccessible(true);
                    /*gif循环次数*/
                    gifDrawable.setLoopCount(1);
                    /*最终获取的gif总时长*/
                    int delay = 0;
                    // The loop count is set to 1 before summing, so the computed delay covers
                    // exactly one pass.
                    int numberOfFrames = gifDrawable.getFrameCount();

                    // Example: frames with delays of 100, 100 and 200 ms give 400 ms.
                    for (int index = 0; index < numberOfFrames; index++) {
                        delay = delay + (int) getDelayMethod.invoke(decodes, index);
                    }

                    // postDelayed runs the callback on the UI thread, timed from when the resource
                    // became ready.
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onGifComplete();
                        }
                    }, delay);

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false lets Glide still set the GIF on the target.
                return false;
            }
        }).into(imageView);
    }

    /**
     * asBitmap means a GIF url shows only a still frame. Results are disk-cached, with the default
     * icon as placeholder and error image.
     */
    private void loadImage(ImageViewHolder holder, String url) {
        Glide.with(context).setDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon)).asBitmap().load(url).into(holder.coverImage);
    }

    /**
     * Receives the end of one timed GIF pass from loadGifWithCallback.
     */
    public interface GifListener {
        void onGifComplete();
    }
}
