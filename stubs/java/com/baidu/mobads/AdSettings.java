// Stand-in for the Baidu ad SDK's settings: nothing to set without the ad service.
package com.baidu.mobads;

public class AdSettings {
    public static void a(boolean enabled) {
    }
}
