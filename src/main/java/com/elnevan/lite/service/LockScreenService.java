/*
 * Keeps a list of lock-screen items fetched from the server, and keeps LockScreenReceiver
 * registered for screen events while the service lives. Each start command fetches the list again.
 * A successful response with code 1 replaces the static lockList, which the receiver reads to
 * decide whether to show the lock screen activity.
 */
package com.elnevan.lite.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.LockBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.receiver.LockScreenReceiver;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LockScreenService extends Service {
    /**
     * Shared with LockScreenReceiver; it starts empty, so nothing is shown until a fetch succeeds,
     * and a failed fetch keeps the previous list.
     */
    public static List<LockBean> lockList = new ArrayList<>();

    LockScreenReceiver screenReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenReceiver = new LockScreenReceiver();
        // Screen-on broadcasts reach only receivers registered at runtime, so registration lives
        // here and is undone in onDestroy.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        fetchLockList();
        return super.onStartCommand(intent, flags, startId);
    }

    void fetchLockList() {
        ServiceGenerator.getApiService().getScreen().enqueue(new Callback<Bean<List<LockBean>>>() {
            @Override
            public void onResponse(Call<Bean<List<LockBean>>> call, Response<Bean<List<LockBean>>> response) {
                if (response.body() != null && response.isSuccessful()) {
                    // Only code 1 counts as success; any other code or a failed response leaves
                    // the old list in place.
                    if (response.body().getCode() == 1) {
                        lockList = response.body().getData();
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<List<LockBean>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }
}
