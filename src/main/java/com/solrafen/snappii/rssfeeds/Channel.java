package com.solrafen.snappii.rssfeeds;

// The channel of a feed with its items, as RSS reads it
public class Channel {

    private String title;
    private String link;
    private String description;
    private RssItem[] items = new RssItem[0];

    public RssItem[] getItems() {
        return items;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItems(RssItem[] items) {
        this.items = items;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
