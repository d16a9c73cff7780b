// Stand-in for the Tuia ad SDK's in-feed ad view: it loads as FoxAdView does ("no ad").
package com.lechuan.midunovel.view;

import android.content.Context;
import android.util.AttributeSet;

public class FoxInfoStreamView extends FoxAdView {
    public FoxInfoStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
