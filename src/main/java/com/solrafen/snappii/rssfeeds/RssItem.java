package com.solrafen.snappii.rssfeeds;

// One item of a feed; link and description are "" when the feed gives none
public class RssItem {

    private String title;
    private String link = "";
    private String description = "";
    private String pubDate;
    private String mediaContent;

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    // The item's image URL; null shows the RSS icon
    public String getMediaContent() {
        return mediaContent;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
