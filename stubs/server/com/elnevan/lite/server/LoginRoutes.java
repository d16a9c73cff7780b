// Stand-in server: login by SMS code, third-party login, binding a phone.
package com.elnevan.lite.server;

final class LoginRoutes {
    private LoginRoutes() {
    }

    static void register(StandInServer s) {
    }
}
