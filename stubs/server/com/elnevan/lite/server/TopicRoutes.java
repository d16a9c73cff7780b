// Stand-in server: topics: recommended, followed, by type, a topic's detail, the banner.
package com.elnevan.lite.server;

final class TopicRoutes {
    private TopicRoutes() {
    }

    static void register(StandInServer s) {
    }
}
