// Stand-in server: profile edits, version check, blacklist.
package com.elnevan.lite.server;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(StandInServer s) {
    }
}
