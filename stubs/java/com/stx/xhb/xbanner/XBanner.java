// Stand-in for XBanner (not served), a working replacement: a banner pager whose pages are made
// from one layout and bound by the XBannerAdapter, looping and, when auto play is on, turning every
// few seconds (paused while touched); a tap on a page is reported to the OnItemClickListener. In
// clip-children mode the neighbouring pages show at the sides.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page per model, each inflated from one layout, on a ViewPager. When there are two or
 * more models it loops by starting midway through a long run of copies. Auto play restarts on
 * attach, when a touch is released and when new data is set. This stub draws no page indicator and
 * no tip text, both of which the real XBanner can show.
 */
public class XBanner extends FrameLayout {
    private static final int PLAY_INTERVAL = 3000;
    /** Copies of the pages on each side of the start, so the banner seems endless. */
    private static final int LOOP_COPIES = 500;

    private final ViewPager viewPager;
    private final List<Object> models = new ArrayList<>();
    private int layoutResId;
    private XBannerAdapter bannerAdapter;
    private OnItemClickListener itemClickListener;
    private boolean autoPlayAble = true;
    private boolean clipChildrenMode;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            postDelayed(this, PLAY_INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadImage(XBannerAdapter adapter) {
        bannerAdapter = adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        startAutoPlay();
    }

    /** Narrower pages with the neighbours showing at the sides. */
    public void setIsClipChildrenMode(boolean clipChildrenMode) {
        this.clipChildrenMode = clipChildrenMode;
        int side = clipChildrenMode ? (int) (30 * getResources().getDisplayMetrics().density) : 0;
        setClipChildren(!clipChildrenMode);
        viewPager.setClipChildren(!clipChildrenMode);
        viewPager.setClipToPadding(!clipChildrenMode);
        viewPager.setPadding(side, 0, side, 0);
        viewPager.setPageMargin(side / 3);
    }

    /** Shows one page of the given layout per model. */
    public void setBannerData(int layoutResId, List<?> data) {
        this.layoutResId = layoutResId;
        models.clear();
        if (data != null) {
            models.addAll(data);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        viewPager.setOffscreenPageLimit(clipChildrenMode ? 2 : 1);
        viewPager.setCurrentItem(models.size() > 1 ? LOOP_COPIES * models.size() : 0, false);
        startAutoPlay();
    }

    /** Plays on from now (a play already waiting is dropped). */
    private void startAutoPlay() {
        stopAutoPlay();
        if (autoPlayAble && models.size() > 1) {
            postDelayed(playTask, PLAY_INTERVAL);
        }
    }

    private void stopAutoPlay() {
        removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoPlay();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size() > 1 ? models.size() * LOOP_COPIES * 2 : models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pagerPosition) {
            final int position = pagerPosition % models.size();
            final Object model = models.get(position);
            final View page = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
            if (bannerAdapter != null) {
                bannerAdapter.loadBanner(XBanner.this, model, page, position);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(XBanner.this, model, page, position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }
}
