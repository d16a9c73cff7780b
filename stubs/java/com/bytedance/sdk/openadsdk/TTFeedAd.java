// Stand-in for the CSJ (Pangle) ad SDK's feed ad; the stand-in never loads one.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTFeedAd extends TTNativeAd {
    int getImageMode();

    List<TTImage> getImageList();

    TTImage getIcon();

    View getAdView();

    String getTitle();

    String getDescription();

    int getInteractionType();

    List<FilterWord> getFilterWords();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    void setActivityForDownloadApp(Activity activity);

    void setDownloadListener(TTAppDownloadListener listener);

    void getDislikeDialog(TTDislikeDialogAbstract dialog);
}
