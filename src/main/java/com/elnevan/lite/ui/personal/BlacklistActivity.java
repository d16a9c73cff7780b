/*
 * Loads the list of blocked users into a BaseQuickAdapter that draws each row's name and avatar,
 * and shows an empty-state view when the list has no entries. Tapping a row's remove button sends
 * an unblock request; the row is removed only after the server confirms with code 1.
 */
package com.elnevan.lite.ui.personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.BlacklistBean;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.ImageLoaderUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The users the logged-in user has blocked; each can be taken off the list.
 */
public class BlacklistActivity extends BaseCommonTitleActivity {
    private View noDataView;
    private BaseQuickAdapter<UserInfo, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.blacklist));
        setContentView(R.layout.activity_blacklist);
        noDataView = findViewById(R.id.tvNoData);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_blacklist) {
            @Override
            protected void convert(BaseViewHolder helper, UserInfo item) {
                helper.setText(R.id.tvName, item.getNickname());
                // Registering tvRemove is what makes the child-click listener below receive taps
                // on it.
                helper.addOnClickListener(R.id.tvRemove);
                ImageLoaderUtils.loadImage(mContext, (ImageView) helper.getView(R.id.imgHead), item.getAvatar());
            }
        };
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // tvRemove is the only registered child view, so every child click here is a
                // removal.
                removeUser((UserInfo) adapter.getData().get(position));
            }
        });
        recyclerView.setAdapter(adapter);
        loadBlacklist();
    }

    private void loadBlacklist() {
        showLoadingDialog();
        ServiceGenerator.getApiService().getBlacklist().enqueue(new Callback<Bean<BlacklistBean>>() {
            @Override
            public void onResponse(Call<Bean<BlacklistBean>> call, Response<Bean<BlacklistBean>> response) {
                hideLoadingDialog();
                Bean<BlacklistBean> bean = response.body();
                // If the answer is not usable, the adapter keeps the data it already had, and the
                // empty view is set from that data.
                if (bean != null && bean.getCode() == 1 && bean.getData() != null) {
                    adapter.setNewData(bean.getData().getBlacklist());
                }
                noDataView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<Bean<BlacklistBean>> call, Throwable t) {
                // A failed request only shows a toast; the empty view keeps its current state.
                hideLoadingDialog();
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }

    private void removeUser(final UserInfo user) {
        ServiceGenerator.getApiService().unblockUser(user.getId()).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                Bean bean = response.body();
                if (bean != null && bean.getCode() == 1) {
                    // The user is removed from the list by object and not by position, so the
                    // removal still hits the right entry if the list has changed since the tap.
                    adapter.getData().remove(user);
                    adapter.notifyDataSetChanged();
                    noDataView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                } else if (bean != null) {
                    ToastUtils.showToast(bean.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }
}
