/*
 * modifyProfile shows the loading view and branches on the avatar path. For a non-empty path it
 * waits for ModifyModel's upload before calling saveProfile with the returned address; with no
 * path it calls saveProfile directly with null. Every outcome that reaches a listener hides the
 * loading view again: an upload failure, a save answer or a save failure.
 */
package com.elnevan.lite.ui.personal.modify;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.utils.StringUtils;

/**
 * Saves the edited profile: a newly picked avatar (a local file) is uploaded first, then the
 * profile is sent with the avatar's uploaded address.
 */
public class ModifyPresenter implements ModifyContract.IModifyPresenter {
    private ModifyContract.IModifyView view;
    private ModifyModel model;

    /**
     * Hands itself to the view through setPresenter, which is how the view gets a presenter to
     * call.
     */
    public ModifyPresenter(ModifyContract.IModifyView view) {
        this.view = view;
        model = new ModifyModel();
        this.view.setPresenter(this);
    }

    @Override
    public void modifyProfile(final String id, final String nickname, final String sign, final String sex,
                              final String birthday, final String province, final String city, String avatar) {
        view.showLoading();
        // An empty or null path means no new picture, so the profile is saved with a null avatar
        // and nothing is uploaded.
        if (TextUtils.isEmpty(avatar)) {
            saveProfile(id, nickname, sign, sex, birthday, province, city, null);
            return;
        }
        model.uploadAvatar(avatar, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                // The upload's data is cast to String, the address stored in the profile.
                saveProfile(id, nickname, sign, sex, birthday, province, city, (String) bean.getData());
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                // The upload answers on its own thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        view.showToast(StringUtils.getString(R.string.upload_avatar_failed));
                    }
                });
            }
        });
    }

    private void saveProfile(String id, String nickname, String sign, String sex,
                             String birthday, String province, String city, String avatar) {
        model.modifyProfile(id, nickname, sign, sex, birthday, province, city, avatar, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                // Code 1 is success. Any other code shows the server's message; with an empty
                // message the loading view just closes and nothing is shown.
                if (bean.getCode() == 1) {
                    view.onModifySuccess(bean);
                } else if (!TextUtils.isEmpty(bean.getMessage())) {
                    view.showToast(bean.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                view.hideLoading();
                view.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }
}
