// Stand-in for Alibaba's feedback SDK (not served): the feedback service is not rebuilt, so
// opening it does nothing.
package com.alibaba.sdk.android.feedback.impl;

public class FeedbackAPI {
    public static void setBackIcon(int resId) {
    }

    public static void openFeedbackActivity() {
    }
}
