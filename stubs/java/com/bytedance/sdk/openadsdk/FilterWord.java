// Stand-in for the CSJ (Pangle) ad SDK's dislike reason (a name with optional sub-reasons); the
// stand-in never loads an ad that has one.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface FilterWord {
    String getName();

    boolean hasSecondOptions();

    List<FilterWord> getOptions();
}
