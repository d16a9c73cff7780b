package com.elnevan.lite.widget;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * A reward-video listener with empty methods, so a user overrides only the ones it needs.
 */
public class SimpleTTRewardAdInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
    @Override
    public void onVideoComplete() {
    }
}
