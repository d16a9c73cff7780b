// Stand-in for PlayerBase's DataSource (the library is not served): the media a player plays, as
// its URL or file path plus a title for the covers.
package com.kk.taurus.playerbase.entity;

public class DataSource {
    private String data;
    private String title;

    public DataSource(String data) {
        this.data = data;
    }

    /**
     * The URL or file path to play.
     */
    public String a() {
        return data;
    }

    /**
     * Sets the title the controller shows.
     */
    public void b(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
