package com.elnevan.lite.ui.publish;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.ui.base.BaseModel;
import com.elnevan.lite.utils.OssUploadHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads a post's media to OSS and publishes the post; also fetches the suggested topic.
 * Results reach the listener on the main thread; failures carry code 600.
 */
public class PublishModel implements BaseModel {
    public void publishFeed(String userId, String content, String pictures, String videoUrl, String category,
                            String topicId, String isAnonymous, final OnLoadListener listener) {
        apiService.publishFeed(userId, content, pictures, videoUrl, category, topicId, isAnonymous)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 1) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFailure(null, 600);
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {
                        listener.onFailure(t, 600);
                    }
                });
    }

    public void loadTopic(final OnLoadListener listener) {
        apiService.getPublishTopic().enqueue(new Callback<Bean<TopicBean.TopicInfo>>() {
            @Override
            public void onResponse(Call<Bean<TopicBean.TopicInfo>> call, Response<Bean<TopicBean.TopicInfo>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    listener.onSuccess(response.body());
                } else {
                    listener.onFailure(null, 600);
                }
            }

            @Override
            public void onFailure(Call<Bean<TopicBean.TopicInfo>> call, Throwable t) {
                listener.onFailure(t, 600);
            }
        });
    }

    /**
     * The data of the answer is the video's URL.
     */
    public void uploadVideo(String path, OnLoadListener listener) {
        OssUploadHelper.uploadVideo(path, listener);
    }

    /**
     * The data of the answer is a Vector of the pictures' URLs in the order of the paths.
     */
    public void uploadImages(List<String> paths, OnLoadListener listener) {
        OssUploadHelper.uploadImages(paths, listener);
    }
}
