/*
 * Shows a list of picture strings as rounded, center-cropped thumbnails. Taps on the image and on
 * the delete view are registered as item child clicks for the host to handle. setPictures replaces
 * the list and decides whether every row shows the video icon.
 */
package com.elnevan.lite.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.ScreenUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CommentPictureAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    /**
     * Read on every bind. setPictures sets it before the new data, so rebound rows use the new
     * value.
     */
    public boolean hideVideoIcon = true;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindPicture(helper, item);
    }

    public CommentPictureAdapter() {
        super(R.layout.item_comment_picture);
    }

    protected void bindPicture(BaseViewHolder helper, String item) {

        helper.addOnClickListener(R.id.img);
        helper.addOnClickListener(R.id.img_delete);
        // Glide will not start a load for a destroyed activity, so the load is skipped in that
        // case and the ImageView keeps whatever it last showed.
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext).
                    setDefaultRequestOptions(new RequestOptions()
                            .centerCrop())
                    .asBitmap()
                    .load(item)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtils.dp2px(mContext, 2), 0,  RoundedCornersTransformation.CornerType.ALL))))
                    .into((ImageView) helper.getView(R.id.img));
        }

        if (hideVideoIcon) {
            helper.getView(R.id.ivVideo).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.ivVideo).setVisibility(View.VISIBLE);
        }
    }

    public void setPictures(List<String> pictures,boolean hideVideoIcon) {
        this.hideVideoIcon = hideVideoIcon;
        setNewData(pictures);
    }

}
