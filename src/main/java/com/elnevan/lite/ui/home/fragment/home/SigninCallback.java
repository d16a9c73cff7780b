/*
 * Retrofit callback for the sign-in request, bound to a HomeFragment through the fragment field,
 * which must be set before use. Either way the request ends, it hides the fragment's loading
 * layout; a network failure shows an error toast.
 */
package com.elnevan.lite.ui.home.fragment.home;

import android.view.View;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.SigninBean;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SigninCallback implements Callback<Bean<SigninBean>> {
    HomeFragment fragment;

    @Override
    public void onResponse(Call<Bean<SigninBean>> call, Response<Bean<SigninBean>> response) {
        fragment.hideLoading();
        if (response.body() != null && response.isSuccessful()) {
            // Only response code 1 shows the dialog. An earlier dialog is dismissed first, so at
            // most one sign-in dialog is tracked, and its cancel button dismisses it.
            if (response.body().getCode() == 1) {
                if (fragment.signinDialog != null) {
                    fragment.signinDialog.dismiss();
                }
                fragment.signinDialog = DialogManager.showSigninDialog(fragment.getActivity(), response.body().getData(), new View.OnClickListener() {
                    public void onClick(View v) {
                        if (v.getId() == R.id.imgCancel) {
                            fragment.signinDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFailure(Call<Bean<SigninBean>> call, Throwable t) {
        fragment.hideLoading();
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }
}
