// Stand-in for the Tuia ad SDK's banner (streamer) ad view: it loads as FoxAdView does ("no ad").
package com.lechuan.midunovel.view;

import android.content.Context;
import android.util.AttributeSet;

public class FoxStreamerView extends FoxAdView {
    public FoxStreamerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
