/*
 * Shows a comment's media in a grid RecyclerView: either every image, or one cover row for the
 * first video when there are no images. The constructor does all setup in one pass: it picks image
 * or video mode, sizes the cells, chooses the column count and the RecyclerView's width from the
 * item count, replaces the spacing decoration, wires clicks and loads the data. bindImage, reached
 * through convert for each row, sizes each cell from the mode, the item count and the media's own
 * width and height, then loads the picture with Glide. setCompact changes a flag that later binds
 * read.
 */
package com.elnevan.lite.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CommentImageAdapter extends BaseQuickAdapter<FeedListBean.ImageInfo,BaseViewHolder> {
    /**
     * True when at least one image was passed. It selects the image or the video branch both in
     * bindImage and in the click listener.
     */
    private boolean imageMode;

    private List<FeedListBean.VideoInfo> videos;
    private int singleSize;
    private int tallSize;
    /**
     * Side of the square cell used when two or more images are shown, or whenever compact is set.
     */
    private int gridItemSize;
    private int spacing;

    /**
     * Set only through setCompact. When true, a lone image or the video cover is forced to the
     * square gridItemSize. It is read at bind time, so it must be set before the rows are bound.
     */
    private boolean compact;

    @Override
    protected void convert(BaseViewHolder helper, FeedListBean.ImageInfo item) {
        bindImage(helper,item);
    }

    public CommentImageAdapter(RecyclerView recyclerViewImg, final List<FeedListBean.ImageInfo> images,final List<FeedListBean.VideoInfo> videoList,boolean feedCompact) {
        super(R.layout.item_comment_image);

        this.videos = videoList;
        int count;
        if (images != null && images.size()>0){
            imageMode = true;
            count = images.size();
        }else {
            // With no images, videoList must be non-null and non-empty for bindImage and
            // clicks, which read its first entry. Only one cover row is shown.
            count = 1;
        }

        singleSize = ScreenUtils.dp2px(recyclerViewImg.getContext(),126);
        // At a density of 3, singleSize is 378 px and tallSize truncates 415.8 to 415.
        tallSize = (int) (1.1 * singleSize);

        //每个网格宽度
        if(feedCompact) {
            // Caps cells so that three fit in the screen width minus 160dp. On a 1080 px screen at
            // density 3, realWidth is 1080 - 480 = 600 and itemWidth is 200, so the 219 px of 73dp
            // is cut to 200.
            int screenWidth = ScreenUtils.getScreenWidth(recyclerViewImg.getContext());
            int realWidth =screenWidth-ScreenUtils.dp2px(recyclerViewImg.getContext(),160);
            int itemWidth = realWidth/3;
            gridItemSize = ScreenUtils.dp2px(recyclerViewImg.getContext(),73);
            if (gridItemSize>itemWidth) {
                gridItemSize = itemWidth;
            }
        }else {
            gridItemSize = ScreenUtils.dp2px(recyclerViewImg.getContext(), 73);
        }
        spacing = ScreenUtils.dp2px(recyclerViewImg.getContext(), 2);
        //列数
        int numColumns = 2;
        // One item gives one column at singleSize; two or four give two columns; three, or five
        // and more, give three. With gridItemSize 200 and spacing 6, four images make the view
        // 2*200+6 = 406 px wide and six make it 612.
        if (count == 1) {
            numColumns = 1;
            recyclerViewImg.getLayoutParams().width = singleSize;
        } else if (count == 2 || count == 4) {
            numColumns = 2;
            recyclerViewImg.getLayoutParams().width = (2 * gridItemSize + 1 * spacing);
        } else {
            numColumns = 3;
            recyclerViewImg.getLayoutParams().width = (3 * gridItemSize + 2 * spacing);
        }

        recyclerViewImg.setLayoutManager(new GridLayoutManager(recyclerViewImg.getContext(), numColumns));
        // Turned off so the grid does not take part in nested scrolling with its parent list.
        recyclerViewImg.setNestedScrollingEnabled(false);

        int spacing = ScreenUtils.dp2px(recyclerViewImg.getContext(), 2);
        // Existing decorations are removed before one is added, so reusing the same RecyclerView
        // does not stack spacing from earlier adapters.
        if (recyclerViewImg.getItemDecorationCount()>0){
            for (int i = 0; i < recyclerViewImg.getItemDecorationCount(); i++) {
                recyclerViewImg.removeItemDecorationAt(i);
            }
        }
        recyclerViewImg.addItemDecoration(new GridSpacingItemDecoration(numColumns,spacing,false));

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Image mode opens the preview at the tapped position with the whole list; the
                // cast needs the data list to be an ArrayList. Video mode always opens the first
                // video.
                if (imageMode){
                    PageJumpIn.jumpToImagePreview(mContext,position, (ArrayList<FeedListBean.ImageInfo>) getData(),null,null);
                }else {
                    PageJumpIn.jumpToCommentVideo(mContext,videoList.get(0));
                }
            }
        });
        if (imageMode){
            setNewData(images);
        }else {
            // 视频模式下只显示一个占位项
            List<FeedListBean.ImageInfo> onceData = new ArrayList<>();
            onceData.add(new FeedListBean.ImageInfo());
            setNewData(onceData);
        }
    }

    protected void bindImage(BaseViewHolder helper, FeedListBean.ImageInfo item) {
        if (imageMode){
            // Both overlays are hidden first because rows are recycled; later steps show tvTag
            // again for long images and GIFs.
            helper.getView(R.id.ivVideo).setVisibility(View.GONE);
            helper.getView(R.id.tvTag).setVisibility(View.GONE);
            // Only a lone image keeps its own shape; with two or more images every cell is a
            // gridItemSize square. A width or height of 0 falls back to a singleSize square.
            if (getData().size()==1){
                if (item.getWidth() != 0 && item.getHeight() != 0) {
                    //高度宽度比>1.1,则高度填充,宽度自适应

                    double itemRatio = (item.getHeight() + .0) / (item.getWidth() + .0);
                    // With singleSize 378 and tallSize 415, a 500x1000 image (ratio 2) becomes 207
                    // wide and 415 high, and a 1000x500 image (ratio 0.5) becomes 378 wide and 189
                    // high.
                    if (itemRatio > 1.1) {
                        //>3 则显示长图,宽高比为1：3
                        if (itemRatio>3){
                            helper.getView(R.id.rl).getLayoutParams().height = tallSize;
                            // Above ratio 3 the box is fixed at one third of tallSize wide (415/3
                            // = 138), whatever the real ratio, and centerCrop fills it.
                            helper.getView(R.id.rl).getLayoutParams().width = tallSize/3;
                            helper.getView(R.id.tvTag).setVisibility(View.VISIBLE);
                            helper.setText(R.id.tvTag,"长图");
                        }else {
                            helper.getView(R.id.rl).getLayoutParams().height = tallSize;
                            helper.getView(R.id.rl).getLayoutParams().width = tallSize * item.getWidth() / item.getHeight();
                        }
                    } else {
                        //宽度填充,高度自适应
                        helper.getView(R.id.rl).getLayoutParams().height = (singleSize * item.getHeight() / item.getWidth());
                        helper.getView(R.id.rl).getLayoutParams().width = singleSize;
                    }
                } else {
                    helper.getView(R.id.rl).getLayoutParams().height = singleSize;
                    helper.getView(R.id.rl).getLayoutParams().width = singleSize;
                }

                // compact overrides the shape just computed, so a lone image becomes a
                // gridItemSize square.
                if (compact) {
                    helper.getView(R.id.rl).getLayoutParams().height = gridItemSize;
                    helper.getView(R.id.rl).getLayoutParams().width = gridItemSize;
                }
            }else {
                helper.getView(R.id.rl).getLayoutParams().height = gridItemSize;
                helper.getView(R.id.rl).getLayoutParams().width = gridItemSize;
            }


            // The match on the URL's end is case-sensitive. asBitmap below decodes a still frame,
            // so this tag is what marks the image as a GIF.
            if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().endsWith(".gif")){
                helper.getView(R.id.tvTag).setVisibility(View.VISIBLE);
                helper.setText(R.id.tvTag,"GIF");
            }
            Glide.with(mContext).
                    setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.default_icon)
                            .placeholder(R.mipmap.default_icon))
                    .asBitmap()
                    .load(item.getThumbnail())
                    .into((ImageView) helper.getView(R.id.img));
        }else {
            helper.getView(R.id.ivVideo).setVisibility(View.VISIBLE);
            helper.getView(R.id.tvTag).setVisibility(View.GONE);

            // The cover is sized from the first video's width and height by the same rules as a
            // lone image, but with no long-image case above ratio 3.
            FeedListBean.VideoInfo videoInfo = videos.get(0);
            if (videoInfo != null) {
                if (videoInfo.getWidth() != 0 && videoInfo.getHeight() != 0) {
                    //高度宽度比>1.1,则高度填充,宽度自适应

                    double itemRatio = (videoInfo.getHeight() + .0) / (videoInfo.getWidth() + .0);
                    if (itemRatio > 1.1) {
                        helper.getView(R.id.rl).getLayoutParams().height = tallSize;
                        helper.getView(R.id.rl).getLayoutParams().width = tallSize * videoInfo.getWidth() / videoInfo.getHeight();
                    } else {
                        //宽度填充,高度自适应
                        helper.getView(R.id.rl).getLayoutParams().height = (singleSize * videoInfo.getHeight() / videoInfo.getWidth());
                        helper.getView(R.id.rl).getLayoutParams().width = singleSize;
                    }
                } else {
                    helper.getView(R.id.rl).getLayoutParams().height = singleSize;
                    helper.getView(R.id.rl).getLayoutParams().width = singleSize;
                }
            }

            if (compact) {
                helper.getView(R.id.rl).getLayoutParams().height = gridItemSize;
                helper.getView(R.id.rl).getLayoutParams().width = gridItemSize;
            }

            // The first-frame picture is preferred; when it is empty, the video URL itself is
            // passed to Glide.
            String pic;
            if (!TextUtils.isEmpty(videoInfo.getFirstpic())) {
                pic = videoInfo.getFirstpic();
            } else {
                pic = videoInfo.getVideourl();
            }
            Glide.with(mContext).
                    setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.default_icon)
                            .placeholder(R.mipmap.default_icon))
                    .load(pic)
                    .into((ImageView) helper.getView(R.id.img));
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

}
