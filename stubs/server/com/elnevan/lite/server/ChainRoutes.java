// Stand-in server: chains (接龙): floors, likes, publishing.
package com.elnevan.lite.server;

final class ChainRoutes {
    private ChainRoutes() {
    }

    static void register(StandInServer s) {
    }
}
