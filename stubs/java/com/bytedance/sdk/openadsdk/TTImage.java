// Stand-in for the CSJ (Pangle) ad SDK's ad image; the stand-in never loads an ad that has one.
package com.bytedance.sdk.openadsdk;

public interface TTImage {
    boolean isValid();

    String getImageUrl();
}
