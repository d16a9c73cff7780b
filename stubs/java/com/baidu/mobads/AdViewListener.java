// Stand-in for the Baidu ad SDK's banner listener, with the names the app overrides.
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    /** The ad is ready. */
    void a(AdView adView);

    /** The ad was shown. */
    void a(JSONObject info);

    /** The ad was clicked. */
    void b(JSONObject info);

    /** The ad failed to load. */
    void a(String reason);

    /** The ad switched to another creative. */
    void a();

    /** The ad was closed. */
    void c(JSONObject info);
}
