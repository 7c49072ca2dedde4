/*
 * Mutable holder for one search result: title, artist, album, URL, a list of ActionButton items
 * and a duration, all set by the constructor.
 */
package app.core;

import java.util.ArrayList;

public final class SearchResultData {
    /**
     * The constructor does not set labels, so it stays null until it is assigned.
     */
    public ArrayList<String> labels;
    public String title;
    public String artist;
    public String album;
    public String url;
    public ArrayList<ActionButton> items;
    public long duration;
    SearchResultData(String title, String artist, String album, String url, ArrayList<ActionButton> items, long duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.url = url;
        this.items = items;
        this.duration = duration;
    }
}
