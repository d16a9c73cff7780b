// Stand-in server: a user's page: other info, own posts, likes, collections, comments.
package com.elnevan.lite.server;

final class PersonalRoutes {
    private PersonalRoutes() {
    }

    static void register(StandInServer s) {
    }
}
