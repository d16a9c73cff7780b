// Stand-in server: the home feed (getHomeData), recommended users, blocking a user.
package com.elnevan.lite.server;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StandInServer s) {
    }
}
