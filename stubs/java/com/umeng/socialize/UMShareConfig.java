// Stand-in for Umeng share (not served): sign-in settings.
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
    }
}
