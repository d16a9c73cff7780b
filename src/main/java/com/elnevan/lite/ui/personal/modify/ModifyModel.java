/*
 * Network side of profile editing. modifyProfile sends the fields through apiService and turns
 * each Retrofit outcome into exactly one OnLoadListener call. uploadAvatar puts a local file into
 * an OSS bucket under a time-based key and reports an address built from that key. Both methods
 * return at once and report later through the listener, which may be null, in which case results
 * are dropped.
 */
package com.elnevan.lite.ui.personal.modify;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyModel implements BaseModel {
    public void modifyProfile(String id, String nickname, String sign, String sex
            , String birthday, String province, String city, String avatar, final OnLoadListener listener) {
        apiService.modifyProfile(id, nickname, sign, sex, birthday, province, city, avatar).enqueue(new Callback<Bean<UserInfo>>() {
            @Override
            public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
                if (listener != null) {
                    // Only a successful status with a body reaches onSuccess. Any other
                    // response reaches onFailure with the HTTP status code.
                    if (response.body() != null && response.isSuccessful()) {
                        listener.onSuccess(response.body());
                    } else {
                        listener.onFailure(null, response.code());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
                if (listener != null) {
                    // 600 is the code used here for failures with no HTTP response, such as a
                    // network error; the throwable is passed on with it.
                    listener.onFailure(t, 600);
                }
            }
        });
    }

    public void uploadAvatar(final String path, final OnLoadListener listener) {
        // 构造上传请求。
        File file = new File(path);
        // The suffix keeps the file's own extension when the last dot has something after it:
        // "a.png" gives ".png", while "a" or "a." falls back to ".jpg".
        String suffix = ".jpg";
        if (file != null) {
            String filename = file.getName();
            if (!TextUtils.isEmpty(filename)) {
                int index = filename.lastIndexOf(".");
                if (index > -1 && index < filename.length() - 1)
                    suffix = filename.substring(index);
                if (TextUtils.isEmpty(suffix) || suffix.length() <= 1) suffix = ".jpg";
            }
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives 1 to 12. Numbers are not zero-padded: hour
        // 9 becomes "9/".
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String yearStr = year + "/";
        String monthStr = month + "/";
        String dateStr = date + "/";
        String hourStr = hour + "/";
        // A random UUID without dashes is 32 hex characters, which keeps names in the same hour
        // folder apart.
        String fileName = UUID.randomUUID().toString().replace("-", "") + suffix;

        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {

            @Override
            public String signContent(String content) {
                // Each request is signed on the device with values read through StringUtils.getString.
                return OSSUtils.sign(StringUtils.getString(R.string.accessKeyId)
                        , StringUtils.getString(R.string.accessKeySecret), content);
            }
        };
        // A new client is built for every upload, with the endpoint read from string resources.
        OSS oss = new OSSClient(KuPiApplication.getInstance(), StringUtils.getString(R.string.endpoint), credentialProvider);
        // The object key is pic/year/month/day/hour/name, for example "pic/<year>/3/7/9/<32
        // hex>.png", uploaded from the given local path.
        PutObjectRequest put = new PutObjectRequest(StringUtils.getString(R.string.bucketName)
                , "pic/" + (yearStr + monthStr + dateStr + hourStr + fileName), path);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; the listener is not told about it.
                Log.d("PutObject", "位置%%%%%currentSize==========: " + currentSize + " totalSize===============:= " + totalSize);
            }
        });

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", result.getETag() + "====================UploadSuccess===============================================");
                if (listener != null) {
                    Bean<String> b = new Bean<>();
                    // The caller gets a new Bean whose data is the aliyun_url string with the
                    // object key appended directly after it.
                    b.setData(StringUtils.getString(R.string.aliyun_url)
                            + request.getObjectKey());
                    listener.onSuccess(b);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // Both exception kinds are only logged. A non-null listener gets code 600 with a
                // null throwable, so callers cannot tell a local failure from a service error.
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
                if (listener != null) {
                    listener.onFailure(null, 600);
                }
            }
        });
    }
}
