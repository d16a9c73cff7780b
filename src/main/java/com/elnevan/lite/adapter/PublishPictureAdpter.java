package com.elnevan.lite.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the post editor: the chosen pictures, or one video, followed by an add cell while
 * fewer than the maximum are chosen.
 */
public class PublishPictureAdpter extends BaseQuickAdapter<String, BaseViewHolder> {
    public boolean hasAddItem;
    public boolean isPicture;

    public PublishPictureAdpter() {
        super(R.layout.item_publish_picture);
    }

    /**
     * The paths are copied, so the caller's list never holds the add cell.
     */
    public void setItems(ArrayList<String> paths, int max, boolean isPicture) {
        this.isPicture = isPicture;
        List<String> items = new ArrayList<>(paths);
        hasAddItem = items.size() < max;
        if (hasAddItem) {
            items.add("");
        }
        setNewData(items);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView img = (ImageView) helper.getView(R.id.img);
        helper.addOnClickListener(R.id.img);
        helper.addOnClickListener(R.id.img_delete);
        if (hasAddItem && helper.getLayoutPosition() == getData().size() - 1) {
            Glide.with(mContext).clear(img);
            img.setImageResource(R.mipmap.publish_add_icon);
            helper.setGone(R.id.img_delete, false);
        } else {
            // A video path shows its first frame.
            Glide.with(mContext).load(item).apply(new RequestOptions().centerCrop()
                    .placeholder(R.mipmap.default_icon).error(R.mipmap.default_icon)).into(img);
            helper.setGone(R.id.img_delete, true);
        }
    }
}
