// Stand-in server: a post's detail and its comments.
package com.elnevan.lite.server;

final class DetailRoutes {
    private DetailRoutes() {
    }

    static void register(StandInServer s) {
    }
}
