/*
 * Contract for profile editing: the presenter takes every editable field in one modifyProfile
 * call, and the view shows loading, results and messages and receives its presenter.
 */
package com.elnevan.lite.ui.personal.modify;

import com.elnevan.lite.bean.Bean;

public interface ModifyContract {
    interface IModifyPresenter {
        void modifyProfile(String id, String nickname, String sign, String sex
                , String birthday, String province, String city, String avatar);
    }

    interface IModifyView {
        void showLoading();

        void hideLoading();

        void onModifySuccess(Bean data);

        void showToast(String delete_failed);

        void setPresenter(IModifyPresenter presenter);
    }
}
