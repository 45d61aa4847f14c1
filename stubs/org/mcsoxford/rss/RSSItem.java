/*
 * Stand-in for RSSItem of the RSS library org.mcsoxford.rss (no registry serves it). Written from its
 * caller (rssfeeds.RSS): one <item> of an RSS document, filled by RSSParser.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.util.Date;

public class RSSItem {
    String title;
    String description;
    Uri link;
    Date pubDate;

    public String getDescription() {
        return description;
    }

    public Uri getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getTitle() {
        return title;
    }
}
