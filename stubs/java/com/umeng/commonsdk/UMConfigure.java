// Stand-in for Umeng's common SDK configuration: the analytics service is not rebuilt.
package com.umeng.commonsdk;

public class UMConfigure {
    public static void setLogEnabled(boolean enabled) {
    }
}
