// Stand-in for the Baidu ad SDK's native ad error.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
