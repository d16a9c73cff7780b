// Stand-in for the Baidu ad SDK's native ad; the stand-in never loads one.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getBrandName();

    String getImageUrl();

    String getIconUrl();

    String getAdLogoUrl();

    String getBaiduLogoUrl();

    void recordImpression(View view);

    void handleClick(View view);
}
