// Stand-in server: invited friends and the invitation calls of the web pages.
package com.elnevan.lite.server;

final class WebRoutes {
    private WebRoutes() {
    }

    static void register(StandInServer s) {
    }
}
