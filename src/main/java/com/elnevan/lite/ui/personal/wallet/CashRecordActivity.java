/*
 * Shows the user's cash withdrawal history as a pull-to-refresh list. On creation it wires up the
 * list and the back button, then asks the presenter for records. The presenter answers through
 * showRecords or showError, and both of them stop the refresh animation. Each record group is
 * flattened into one list as its group entry followed by its items. An empty CashRecord entry
 * stands in when there is nothing to show, and pulling down repeats the same presenter call.
 */
package com.elnevan.lite.ui.personal.wallet;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.elnevan.lite.R;
import com.elnevan.lite.adapter.CashRecordAdapter;
import com.elnevan.lite.bean.CashRecord;
import com.elnevan.lite.bean.CashRecordsBean;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.ui.base.BasePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金提现记录
 */

public class CashRecordActivity extends BaseCommonTitleActivity implements CashRecordContract.ICashRecordView,
        OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private CashRecordAdapter adapter;
    private RecyclerView recyclerView;

    protected BasePresenter createPresenter2() {
        return createPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_record);
        // 初始化视图
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_content);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new CashRecordAdapter();
        recyclerView.setAdapter(adapter);
        // set status bar color int version 5.0 and higher
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar color.
            window.setStatusBarColor(getResources().getColor(R.color.color_3D97FF));
        }

        // Registering this activity as the listener routes pull-down gestures to onRefresh, which
        // repeats the same load as below.
        refreshLayout.setOnRefreshListener(this);
        ((CashRecordPresenter) presenter).loadCashRecords();
    }


    protected CashRecordPresenter createPresenter() {
        return new CashRecordPresenter();
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void showRecords(List<CashRecordsBean> bean) {
        // The animation is ended before either branch runs, so every result closes it, including
        // the first load that no pull started.
        refreshLayout.finishRefresh();
        // This is a raw list because it mixes CashRecordsBean group entries, CashRecordBean items
        // and the CashRecord placeholder, in display order.
        List data = new ArrayList<>();
        if (bean == null || bean.isEmpty()) {//获取到的数据为空，要添加一个空数据Item
            data.add(new CashRecord());
        } else {
            // Example: group A with two items and group B with none give [A, A1, A2]. B and any
            // null group are skipped, so no group entry appears without rows. The placeholder
            // above is added only when the list itself is null or empty, not when every group is
            // skipped.
            for (CashRecordsBean cashRecords : bean) {
                if (cashRecords == null) continue;
                List<CashRecordsBean.CashRecordBean> list = cashRecords.getList();
                if (list == null || list.isEmpty()) continue;
                data.add(cashRecords);
                data.addAll(list);
            }
        }
        // The adapter gets the whole list each time, replacing earlier content, and
        // notifyDataSetChanged redraws all rows.
        adapter.setRecords(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        refreshLayout.finishRefresh();
        // Only an empty list gets the placeholder, so records from an earlier successful load stay
        // on screen when a refresh fails.
        if (adapter.getItemCount() <= 0) {
            List<CashRecord> data = new ArrayList<>();
            data.add(new CashRecord());
            adapter.setRecords(data);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Without a presenter there is nothing to load, so the animation is simply closed after a
        // 2000 ms delay. Otherwise the presenter's callbacks close it.
        if (presenter == null) refreshLayout.finishRefresh(2000);
        else ((CashRecordPresenter) presenter).loadCashRecords();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

}
