// Stand-in for PlayerBase's BundlePool (the library is not served): hands out the Bundle that an
// event or request carries.
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public class BundlePool {
    /**
     * A fresh, empty Bundle.
     */
    public static Bundle a() {
        return new Bundle();
    }
}
