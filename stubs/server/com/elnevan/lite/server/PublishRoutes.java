// Stand-in server: publishing a post and the suggested topic.
package com.elnevan.lite.server;

final class PublishRoutes {
    private PublishRoutes() {
    }

    static void register(StandInServer s) {
    }
}
