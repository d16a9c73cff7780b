/*
 * onResume and onHiddenChanged both call loadTasks, so the status is fetched whether the activity
 * comes back to the foreground or the activity's show/hide switching reveals the page. onResume
 * skips a hidden page, so the two paths do not both fire for one showing. A logged-out user gets a
 * login prompt and no request. A good answer rebuilds the coins, the run and one row per task; a
 * bad one only shows a toast.
 */
package com.elnevan.lite.ui.home.fragment.task;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TaskStatusBean;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseFragment;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The task page of the home screen ("tag_task"): the coins, the sign-in run and today's tasks,
 * loaded each time the page shows; the day's first load signs in and shows the coins it earned.
 */
public class TaskFragment extends BaseFragment implements View.OnClickListener {
    private TextView coinsText;
    private TextView signinText;
    private LinearLayout taskList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        coinsText = view.findViewById(R.id.tv_task_coins);
        signinText = view.findViewById(R.id.tv_task_signin);
        taskList = view.findViewById(R.id.ll_task_list);
        // Only the coins text listens for taps, and a tap does nothing while a user is logged in.
        coinsText.setOnClickListener(this);
        return view;
    }

    @Override
    public boolean isRegisterEventBus() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // HomeNewActivity hides pages instead of removing them, so a hidden task page is resumed
        // along with the activity; this check stops it from loading then.
        if (!isHidden()) {
            loadTasks();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // HomeNewActivity.showPage shows the page again without resuming it, so this path is what
        // reloads it when its tab returns.
        if (!hidden) {
            loadTasks();
        }
    }

    @Override
    public void onClick(View v) {
        if (!Preferences.isLogin()) {
            PageJumpIn.jumpToLogin(getActivity());
        }
    }

    private void loadTasks() {
        if (!Preferences.isLogin()) {
            coinsText.setText(R.string.task_login);
            signinText.setText("");
            // Clearing the rows keeps a previous user's tasks from staying on screen after logout.
            taskList.removeAllViews();
            return;
        }
        ServiceGenerator.getApiService().getTaskStatus().enqueue(new Callback<Bean<TaskStatusBean>>() {
            @Override
            public void onResponse(Call<Bean<TaskStatusBean>> call, Response<Bean<TaskStatusBean>> response) {
                // The answer can arrive after the layout is destroyed; the fields would then point
                // at dead views.
                if (getView() == null) {
                    return;
                }
                if (response.body() == null || response.body().getCode() != 1) {
                    // A missing body, as with a non-2xx status, gets the generic network message;
                    // a body with another code shows the server's own message.
                    ToastUtils.showToast(response.body() == null ? StringUtils.getString(R.string.network_error) : response.body().getMessage());
                    return;
                }
                showTasks(response.body().getData());
            }

            @Override
            public void onFailure(Call<Bean<TaskStatusBean>> call, Throwable t) {
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }

    private void showTasks(TaskStatusBean status) {
        coinsText.setText(StringUtils.getString(R.string.task_coins, status.getBeanInfo().getBeannum()));
        signinText.setText(StringUtils.getString(R.string.task_signin_days, status.getContinueTime()));
        taskList.removeAllViews();
        TaskStatusBean.TaskStatus today = status.getTaskStatus();
        // Position matters: entry i lines up with entry i of task_names, so signin takes the first
        // name and beinvited the ninth.
        TaskStatusBean.Status[] tasks = {today.getSignin(), today.getOnlinetime(), today.getPublish(), today.getComment(),
                today.getShare(), today.getDownload(), today.getPhone(), today.getInvite(), today.getBeinvited()};
        String[] names = getResources().getStringArray(R.array.task_names);
        for (int i = 0; i < tasks.length; i++) {
            // A task missing from the answer gets no row; its name is skipped along with it, so
            // the indexes stay aligned.
            if (tasks[i] == null) {
                continue;
            }
            // Rows are inflated against taskList without being attached, so their layout params
            // fit the list before addView.
            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_task, taskList, false);
            ((TextView) row.findViewById(R.id.tv_task_name)).setText(names[i]);
            ((TextView) row.findViewById(R.id.tv_task_progress)).setText(tasks[i].getFinishTimes() + "/" + tasks[i].getLimit());
            ((TextView) row.findViewById(R.id.tv_task_reward)).setText(StringUtils.getString(R.string.task_reward, tasks[i].getStage()));
            ((TextView) row.findViewById(R.id.tv_task_state)).setText(tasks[i].isStatus() ? R.string.task_done : R.string.task_todo);
            taskList.addView(row);
        }
        // The dialog appears only when the server flags this answer as the first call, showing
        // today's sign-in coins.
        if (status.isFirstCall()) {
            DialogManager.showBeansObtainedDialog(getActivity(), status.getTodaySigninNum());
        }
    }
}
