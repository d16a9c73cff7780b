// Stand-in for the GDT (Tencent ad) SDK's error: the real ad service is not rebuilt.
package com.qq.e.comm.util;

public class AdError {
    public AdError(int errorCode, String errorMsg) {
    }
}
