// Stand-in server: search of posts, users and topics.
package com.elnevan.lite.server;

final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(StandInServer s) {
    }
}
