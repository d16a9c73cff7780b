/*
 * Shows recommended topics grouped by type in a pull-to-refresh list, with an ad banner carousel
 * as the list header whenever the server returns ads. onLazyLoad and pull-to-refresh both send two
 * independent requests, one for ads and one for topics. Only the first topic load shows the
 * full-screen loading layout. The ads list is kept in a field so a banner tap can find its ad:
 * type 1 opens a web page and type 2 opens a feed detail. A group's see-more button opens the
 * topic list for that group's type.
 */
package com.elnevan.lite.ui.home.fragment.topic.recommend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.SortTopicAdapter;
import com.elnevan.lite.bean.BannerBean;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.SortTopicBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseLazyFragment;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.GlideRoundTransform;
import com.elnevan.lite.utils.ProgressBarUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecommendTopicFragment extends BaseLazyFragment {

    private RecyclerView recyclerView;
    private XBanner banner;
    /**
     * Banner layout inflated once and reused; showBanner adds it as the adapter header or removes
     * it.
     */
    private View bannerView;
    /**
     * The last ads list given to the banner. Banner clicks index into it, so it must match the
     * banner's current data.
     */
    private List<BannerBean.AdsBean> ads;
    private SortTopicAdapter adapter;
    private View loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private ProgressBar loadingBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_recommend_topic, container, false);
        initView(view);
        initListeners();
        return view;
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.rv_topic_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new SortTopicAdapter();
        recyclerView.setAdapter(adapter);

        // Inflated with a null parent because it becomes an adapter header, not a child of the
        // fragment layout.
        bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
        banner = bannerView.findViewById(R.id.banner);
        loadingBar = view.findViewById(R.id.id_loading);
        loadingLayout = view.findViewById(R.id.layout_loading);
        ProgressBarUtils.setProgressColor(getActivity(), R.color.color_FFDD00, loadingBar);
        // Banner listeners are set once here; later loads only replace the banner data.
        initBannerListeners();
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The banner and topic requests run in parallel, and either can fail without affecting the
        // other.
        loadBanner();
        loadTopics(false);
    }

    private void initListeners() {
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the see-more child reacts, passing the row's topictype string to the type
                // page.
                if (view.getId() == R.id.tv_see_more) {
                    String topictype = ((SortTopicBean.TopicsBeanX) RecommendTopicFragment.this.adapter.getData().get(position)).getTopictype();
                    PageJumpIn.jumpToTopicType(getActivity(), topictype);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh reloads the banner too, but only the topic request closes the refresh
                // header.
                loadBanner();
                loadTopics(true);
            }
        });
    }

    private void initBannerListeners() {
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // Returns if no ads have arrived yet or the position is past the stored list. For
                // example, position 3 with three ads returns.
                if (ads == null || ads.size() <= 0 || position >= ads.size()) return;
                BannerBean.AdsBean item = ads.get(position);
                // Type 1 needs a non-empty H5 URL and type 2 uses the feed id. Any other type, or
                // a null item, does nothing.
                if (item != null && item.getType() == 1 && !TextUtils.isEmpty(item.getH5Url())) {
                    PageJumpIn.jumpToWebView(getActivity(), ads.get(position).getH5Url(), "");
                } else if (item != null && item.getType() == 2) {
                    PageJumpIn.jumpToFeedDetail(getActivity(), item.getFeedId());
                }
            }
        });
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // model is one element of the list passed to setBannerData, so it is cast back to
                // AdsBean.
                BannerBean.AdsBean url = (BannerBean.AdsBean) model;
                ImageView imageView = view.findViewById(R.id.iv_advertisement);
                //If you are using CustomTarget, calling Glide's clear here is the best choice, otherwise it will cause confusion in the pictures,
                //if it is ImageView, you can direct use into, make sure Glide auto-release
                if (ActivityUtils.isActivityDestroyed(getActivity())) {
                    return;
                }
                // The placeholder and the error image are the same default icon, and every image
                // gets the rounded transform.
                Glide.with(getActivity()).setDefaultRequestOptions(
                        new RequestOptions().error(R.mipmap.default_icon).placeholder(R.mipmap.default_icon).transform(new GlideRoundTransform(6))).load(url.getBannerurl()).into(imageView);
            }
        });
    }

    private void showBannerData(List<BannerBean.AdsBean> recommends) {
        // Autoplay is on only for two or more ads; for example, a size of 1 gives false and the
        // single ad stays still.
        banner.setAutoPlayAble(recommends.size() > 1);
        banner.setBannerData(R.layout.item_advertisement, recommends);
    }

    /**
     * 广告接口
     */
    private void loadBanner() {
        ServiceGenerator.getApiService().advertisementList().enqueue(new Callback<Bean<BannerBean>>() {
            @Override
            public void onResponse(Call<Bean<BannerBean>> call, Response<Bean<BannerBean>> response) {
                // Banner errors are silent: no toast is shown and the current banner stays as it
                // is.
                if (response.body() != null && response.isSuccessful() && response.body().getCode() == 1) {
                    showBanner(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<Bean<BannerBean>> call, Throwable t) {

            }
        });
    }

    public void showBanner(BannerBean banner) {
        // A null bean, a null list or an empty list removes the banner header if it is present,
        // and the stored ads are left as they were.
        if (banner == null || banner.getAds() == null || banner.getAds().size() <= 0) {
            // do not have advertisement
            if (adapter.getHeaderLayout() != null && adapter.getHeaderLayout().indexOfChild(bannerView) != -1) {
                adapter.removeHeaderView(bannerView);
            }
            return;
        }
        // The header is added only when it is missing, so repeated refreshes do not attach the
        // banner twice.
        if (adapter.getHeaderLayout() == null || adapter.getHeaderLayout().indexOfChild(bannerView) == -1) {
            adapter.setHeaderView(bannerView);
        }
        // Stored before the banner is fed, so click positions index the same list the banner
        // displays.
        ads = banner.getAds();
        List<BannerBean.AdsBean> recommends = ads;
        showBannerData(recommends);
    }

    /**
     * 话题接口
     */
    private void loadTopics(final boolean refresh) {
        // Only a non-refresh load shows the overlay, and the callbacks hide it under the same
        // flag.
        if (!refresh) {
            showLoading();
        }

        ServiceGenerator.getApiService().getTopicData().enqueue(new Callback<Bean<SortTopicBean>>() {
            @Override
            public void onResponse(Call<Bean<SortTopicBean>> call, Response<Bean<SortTopicBean>> response) {
                if (!refresh) {
                    hideLoading();
                }
                // An empty body, a non-2xx status or a code other than 1 closes the refresh header
                // and shows a toast; the current list is kept.
                if (response.body() == null || !response.isSuccessful() || response.body().getCode() != 1) {
                    refreshLayout.finishRefresh();
                    showErrorToast();
                    return;
                }
                // showTopics closes the refresh header on this success path.
                showTopics(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<SortTopicBean>> call, Throwable t) {
                if (!refresh) {
                    hideLoading();
                }
                // A transport failure closes the refresh header in both modes before showing the
                // toast.
                refreshLayout.finishRefresh();
                showErrorToast();
            }
        });
    }

    private void showErrorToast() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    private void showTopics(SortTopicBean topics) {
        // Closed first so a null payload still ends the refresh. Otherwise the topics list goes to
        // setNewData without an empty check.
        refreshLayout.finishRefresh();
        if (topics == null) {
            return;
        }

        adapter.setNewData(topics.getTopics());
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

}
