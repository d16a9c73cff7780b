// Stand-in server: lock-screen news and the users of a message.
package com.elnevan.lite.server;

final class LockRoutes {
    private LockRoutes() {
    }

    static void register(StandInServer s) {
    }
}
