/*
 * Stand-in for RSSFeed of the RSS library org.mcsoxford.rss (no registry serves it). Written from its
 * caller (rssfeeds.RSS): the channel of one RSS document, filled by RSSParser.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {
    private final List<RSSItem> items = new ArrayList<>();
    String title;
    String description;
    Uri link;

    public String getDescription() {
        return description;
    }

    public List<RSSItem> getItems() {
        return items;
    }

    public Uri getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
