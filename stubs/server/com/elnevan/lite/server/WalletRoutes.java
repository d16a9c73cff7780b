// Stand-in server: wallet, coin and cash records, withdrawal.
package com.elnevan.lite.server;

final class WalletRoutes {
    private WalletRoutes() {
    }

    static void register(StandInServer s) {
    }
}
