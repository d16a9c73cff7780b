// Stand-in server: lottery tickets.
package com.elnevan.lite.server;

final class LotteryRoutes {
    private LotteryRoutes() {
    }

    static void register(StandInServer s) {
    }
}
