/*
 * Binds each UserInfo to an item_follow_user row showing name, introduction, VIP badge, circular
 * avatar and a follow button. convert hands the work to convertFollowUser, which resets every view
 * it touches because BaseQuickAdapter reuses rows. The follow button's look comes from two flags,
 * read in order: currentFollowTarget, then targetFollowCurrent. The button is hidden when the row
 * is the logged-in user, and taps on it go to the adapter's child-click listener.
 */
package com.elnevan.lite.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.Preferences;

/**
 * 关注的用户列表适配器
 */
public class FollowUserAdapter extends BaseQuickAdapter<UserInfo, BaseViewHolder> {

    public FollowUserAdapter() {
        super(R.layout.item_follow_user);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserInfo item) {
        convertFollowUser(helper, item);
    }

    /**
     * 设置关注用户条目值
     *
     * @param helper
     * @param item
     */
    protected void convertFollowUser(BaseViewHolder helper, UserInfo item) {
        helper.addOnClickListener(R.id.tvFollow);
        helper.setText(R.id.tvName, item.getNickname());
        helper.setText(R.id.tvIntroduce, item.getIntroduce());
        // setGone shows the badge only when isVip is exactly the string "1". Any other value, null
        // included, hides it.
        helper.setGone(R.id.iv_v_icon,"1".equals(item.getIsVip()));
        // The introduction set above is replaced by the no_signature text when it is null or
        // empty.
        if (TextUtils.isEmpty(item.getIntroduce())) {
            helper.setText(R.id.tvIntroduce, R.string.no_signature);
        }
        // When ActivityUtils.isActivityDestroyed(mContext) is true no load starts, and the recycled avatar view
        // keeps its previous image.
        if (!ActivityUtils.isActivityDestroyed(mContext)) {
            Glide.with(mContext)
                    .setDefaultRequestOptions(new RequestOptions()
                            .centerCrop()
                            .dontAnimate()
                            .circleCrop()
                            .error(R.mipmap.default_header_icon)
                            .placeholder(R.mipmap.default_header_icon)
                    )
                    .load(item.getAvatar())
                    .into((ImageView) helper.getView(R.id.imgHead));
        }
        TextView tvAction = helper.getView(R.id.tvFollow);
        // The button is made visible first because a reused row may have been hidden as the user's
        // own entry.
        tvAction.setVisibility(View.VISIBLE);
        // A value of 0 gives the white-on-coloured follow style, and 1 hands the choice to the
        // reverse flag. For any other value no branch runs, so the button keeps the text and
        // colours of whatever row last used this view.
        if (item.getCurrentFollowTarget() == 0) {//未关注
            tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            tvAction.setBackgroundResource(R.drawable.personal_button_background);
            tvAction.setText("关注");
        } else if (item.getCurrentFollowTarget() == 1) {//已关注
            // With currentFollowTarget at 1, a reverse flag of 0 shows "已关注" and 1 shows "相互关注",
            // both in the grey style.
            if (item.getTargetFollowCurrent() == 0) {
                tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
                tvAction.setBackgroundResource(R.drawable.personal_button_grey_background);
                tvAction.setText("已关注");
            } else if (item.getTargetFollowCurrent() == 1) {//相互关注
                tvAction.setTextColor(ContextCompat.getColor(mContext, R.color.color_9c9c9c));
                tvAction.setBackgroundResource(R.drawable.personal_button_grey_background);
                tvAction.setText("相互关注");
            }
        }
        // This runs last so it overrides the visibility set above. It needs the stored user id to
        // be non-empty and equal to the item id.
        if (!TextUtils.isEmpty(Preferences.getUserId()) && Preferences.getUserId().equals(item.getId())) {
            //自己的隐藏按钮
            tvAction.setVisibility(View.GONE);
        }
    }
}
