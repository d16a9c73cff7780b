/*
 * Binds a chain of ChainsBean.ChainsInfo entries into a vertical list of floor cards, optionally
 * followed by a closing row. The constructor maps view type 0 to the floor layout and type 1 to
 * the closing layout. convert casts each item and passes it to bindChainsItem, which switches on
 * the holder's view type. Floor cards read their own position and the type of the last entry to
 * decide which connector images to show, so the order of the list matters.
 */
package com.elnevan.lite.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.ChainsBean;
import com.elnevan.lite.utils.ImageLoaderUtils;
import com.elnevan.lite.utils.NumberUtils;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.TimeUtils;

import java.util.List;

public class ChainsAdpter extends BaseMultiItemQuickAdapter {

    /**
     * Registers the two view types; every entry must be a ChainsBean.ChainsInfo, since convert
     * casts each item to that class.
     */
    public ChainsAdpter(List data) {
        super(data);
        addItemType(0, R.layout.item_chains_detail);
        addItemType(1, R.layout.item_chains_detail_last);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindChainsItem(helper, (ChainsBean.ChainsInfo)item);
    }

    protected void bindChainsItem(final BaseViewHolder holder, ChainsBean.ChainsInfo item) {

        switch (holder.getItemViewType()) {
            case 0:
                // Child clicks registered here are delivered through the adapter's item-child
                // click listener rather than handled in this class.
                holder.addOnClickListener(R.id.ly_praise);
                // 头像
                holder.addOnClickListener(R.id.img_head);
                // 昵称
                holder.addOnClickListener(R.id.tv_name);

                // The top connectors link a card to the one above, so the first card hides them;
                // both branches set visibility because holders are recycled.
                if (holder.getLayoutPosition() == 0) {
                    holder.getView(R.id.ivTopLeft).setVisibility(View.GONE);
                    holder.getView(R.id.ivTopRight).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.ivTopLeft).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ivTopRight).setVisibility(View.VISIBLE);
                }

                ((TextView) holder.getView(R.id.tv_name)).setMaxWidth(ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 220f));

                // Without user info, the name and avatar are set from empty values, so a recycled
                // row does not keep the previous user's data.
                if (item.getUserInfo() != null) {
                    holder.setText(R.id.tv_name, item.getUserInfo().getNickname());
                    ImageLoaderUtils.loadImage(mContext, (ImageView) holder.getView(R.id.img_head),
                            item.getUserInfo().getAvatar());
                } else {
                    holder.setText(R.id.tv_name, "");
                    ImageLoaderUtils.loadImage(mContext, (ImageView) holder.getView(R.id.img_head),
                            "");
                }

                // Floor index "1" marks the host: it shows the host tag and hides the floor label
                // and divider; any other value, e.g. "3", shows "3楼" with the divider.
                if ("1".equals(item.getFloorindex())) {
                    holder.getView(R.id.tvHost).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tvLayer).setVisibility(View.GONE);
                    holder.getView(R.id.line).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.tvHost).setVisibility(View.GONE);
                    holder.getView(R.id.tvLayer).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tvLayer, item.getFloorindex() + "楼");
                }

                holder.setText(R.id.tv_content, item.getContent());
                // createtime holds a numeric timestamp string parsed with Long.valueOf; when it is
                // empty, a single space takes the place of the time.
                if (!TextUtils.isEmpty(item.getCreatetime())) {
                    holder.setText(R.id.tv_time, TimeUtils.formatTimestamp(Long.valueOf(item.getCreatetime()).longValue()));
                } else {
                    holder.setText(R.id.tv_time, " ");
                }

                // isLiked equal to "1" selects the pressed praise icon and red count; any other
                // value, including null, selects the normal style.
                if ("1".equals(item.getIsLiked())) {
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_pressed_comment_icon);
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_FF3333));
                } else {
                    holder.setImageResource(R.id.img_praise, R.mipmap.praise_normal_comment_icon);
                    holder.setTextColor(R.id.tv_num, ContextCompat.getColor(mContext, R.color.color_242424));
                }

                holder.setText(R.id.tv_num, NumberUtils.formatCount(item.getLikecount() + ""));


                // When the list ends with a type-1 closing row, the card just above it hides its
                // bottom connectors. For example, with five entries whose last is type 1, the card
                // at position 3 hides them and positions 0 to 2 keep them.
                if (((ChainsBean.ChainsInfo) getData().get(getData().size() - 1)).getType() == 1
                        && holder.getLayoutPosition() == getData().size() - 2) {
                    holder.getView(R.id.ivBottomLeft).setVisibility(View.GONE);
                    holder.getView(R.id.ivBottomRight).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.ivBottomLeft).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ivBottomRight).setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                // The closing row binds no data and only exposes a child click on its container.
                holder.addOnClickListener(R.id.rlLast);
                break;

            default:
                break;
        }

    }
}
