/*
 * Pages through the records the server returns for one page type. It starts at page 0 on create
 * and asks for the next page each time the adapter's load-more fires. Page 0 replaces the
 * adapter's data and shows the no-data text when empty; later pages are appended. The page field
 * is moved forward before each load-more request and moved back when that request fails, so both
 * callbacks and onLoadFailed share it.
 */
package com.elnevan.lite.ui.personal.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.GoldCashRecordAdapter;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.GoldCashRecordBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The full list of the user's coin (or cash) records, in pages, newest first. The page type
 * ("PAGE_GOLD" for coins) tells the server which records to send.
 */
public class GoldCashRecordActivity extends BaseCommonTitleActivity {
    private static final String KEY_PAGE_TYPE = "PAGE_TYPE";
    private GoldCashRecordAdapter adapter;
    private TextView noDataText;
    /**
     * Taken from the intent as given, so it is null when the activity is started without start().
     * It is sent to the server unchanged.
     */
    private String pageType;
    /**
     * Zero-based index of the last page asked for, sent to the server as a string.
     */
    private int page = 0;

    public static void start(Context context, String pageType) {
        Intent intent = new Intent(context, GoldCashRecordActivity.class);
        intent.putExtra(KEY_PAGE_TYPE, pageType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_cash_record);
        pageType = getIntent().getStringExtra(KEY_PAGE_TYPE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noDataText = (TextView) findViewById(R.id.tvNoData);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoldCashRecordAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request so loadRecords sends the next page, e.g. 0 to 1 on
                // the first load-more.
                page++;
                loadRecords();
            }
        }, recyclerView);
        loadRecords();
    }

    private void loadRecords() {
        ServiceGenerator.getApiService().getGoldCashRecord(pageType, String.valueOf(page)).enqueue(new Callback<Bean<List<GoldCashRecordBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<GoldCashRecordBean>>> call, Response<Bean<List<GoldCashRecordBean>>> response) {
                Bean<List<GoldCashRecordBean>> bean = response.body();
                // A missing body or any code but 1 is handled like a transport failure.
                if (bean == null || bean.getCode() != 1) {
                    onLoadFailed();
                    return;
                }
                List<GoldCashRecordBean> records = bean.getData();
                boolean empty = records == null || records.isEmpty();
                if (page == 0) {
                    adapter.setNewData(records);
                    noDataText.setVisibility(empty ? View.VISIBLE : View.GONE);
                } else if (!empty) {
                    adapter.addData(records);
                }
                // An empty or null page, e.g. page 4 coming back with no records, tells the
                // adapter there is no more data and leaves page at 4. Otherwise load-more is
                // re-armed for the next page.
                if (empty) {
                    adapter.loadMoreEnd(true);
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFailure(Call<Bean<List<GoldCashRecordBean>>> call, Throwable t) {
                onLoadFailed();
            }
        });
    }

    /** A failed page is asked for again on the next load-more. */
    private void onLoadFailed() {
        // E.g. when page 2 fails, page returns to 1 and the adapter shows its load-more failure
        // state; the next load-more moves it to 2 again. A failed page 0 only shows a toast.
        if (page > 0) {
            page--;
            adapter.loadMoreFail();
        } else {
            ToastUtils.showToast(StringUtils.getString(R.string.network_error));
        }
    }
}
