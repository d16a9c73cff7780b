/*
 * Renders each reply as one line of text, "name 回复 [replied name]：[media tag] content". The names
 * are blue and open the user's personal center when tapped. bindComment builds the SpannableString
 * once and stores it on the bean in spannableContent, so later binds of the same bean reuse it.
 */
package com.elnevan.lite.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.CommentBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.utils.ToastUtils;

public class CommentSubAdapter extends BaseQuickAdapter<CommentBean,BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item) {
        bindComment(helper,item);
    }

    public CommentSubAdapter() {
        super(R.layout.item_sub_comment);
    }

    protected void bindComment(BaseViewHolder helper, final CommentBean item){
        TextView tvContent = (TextView) helper.getView(R.id.tv_content);
        // 设置TextView可点击
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        String sourceContent;

        // Because the result is cached, changes to the bean's names or content after the first
        // bind are not shown unless spannableContent is set back to null.
        if (item.spannableContent==null) {
            final String userName = item.getUserNickname();
            // userName_1 holds the replied user's id, which the second span's click uses.
            final String userName_1 = item.getReplyUserId();
            String userName_2 =  "";

            String sourceContent_2 = item.getContent();
            if (!TextUtils.isEmpty(item.getReplyUserNickname())){
                userName_2 = item.getReplyUserNickname();
            }
            final String userId = item.getUserid();
            String image2Text;
            // Videos take precedence over images. Every tag carries the full-width colon that ends
            // the name part.
            if (item.getVideos() != null && !item.getVideos().isEmpty()) {
                image2Text = "：[视频] ";
            }else if (item.getImages() != null && !item.getImages().isEmpty()) {
                image2Text ="：[图片] ";
            }else {
                image2Text = "：";
            }
            // A direct reply leaves out the replied name, giving "name 回复 ：content", and only the
            // first name gets spans.
            if (item.isReplyDirectly()){
                sourceContent = userName + " 回复 " + image2Text + sourceContent_2;
            }
            else {
                sourceContent = userName + " 回复 " + userName_2 + image2Text + sourceContent_2;
            }


            // 设置部分文字点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                // Created on the first tap and reused after that. An anonymous author (isAnonymous
                // 1) gets a toast instead of the jump.
                UserInfo userInfo;
                @Override
                public void onClick(View widget) {
                    if (1 == item.getIsAnonymous()){
                        ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                    }else {
                        if (userInfo == null) {
                            userInfo = new UserInfo();
                            userInfo.setId(userId);
                        }
                        PageJumpIn.jumpToPersonalCenter(widget.getContext(), userInfo);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Only the underline is switched off here. Because super is not called, the
                    // link color is not applied either, so the ForegroundColorSpan is what colors
                    // the names.
                    ds.setUnderlineText(false);
                }
            };

            SpannableString spannableString = new SpannableString(sourceContent);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A93D3")), 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickableSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!item.isReplyDirectly()){
                if (!TextUtils.isEmpty(userName_2)){
                    // " 回复 " is 4 characters long, so for "A 回复 B：hi", s2 = 1 + 4 = 5 and e2 = 6,
                    // which covers B.
                    int s2 = userName.length() + " 回复 ".length();
                    int e2 = s2 + userName_2.length();
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4A93D3")), s2, e2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // 设置部分文字点击事件
                    ClickableSpan clickableSpan_1 = new ClickableSpan() {
                        UserInfo userInfo;
                        @Override
                        public void onClick(View widget) {
                            if (1 == item.getReplyUserAnonymous()){
                                ToastUtils.showToast(R.string.no_jump_personal_center_tip);
                            }else {
                                if (userInfo == null) {
                                    userInfo = new UserInfo();
                                    userInfo.setId(userName_1);
                                }
                                PageJumpIn.jumpToPersonalCenter(widget.getContext(), userInfo);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    };
                    //s2 被回复昵称开始位置  e2 被回复昵称结束位置
                    spannableString.setSpan(clickableSpan_1, s2, e2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // Cached on the bean, so recycled rows showing the same bean skip the building above.
            item.spannableContent = spannableString;
        }

        tvContent.setText(item.spannableContent);
    }

}
