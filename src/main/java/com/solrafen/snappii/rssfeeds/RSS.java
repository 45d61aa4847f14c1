/*
 * Reads an RSS stream through RssParser and copies the resulting feed into a Channel holding an
 * array of RssItem objects. getChannel returns null until parse has run, and each later parse
 * replaces the channel.
 */
package com.solrafen.snappii.rssfeeds;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSItem;

// Root class for handling RSS
public class RSS {

    private String url = "";
    private String rawRss = "";

    private Channel channel = null;

    private void parseFeed(RSSFeed feed) {

        channel = new Channel();
        String description = feed.getDescription();
        // A missing channel description becomes an empty string, while the link and title are
        // copied as given.
        channel.setDescription(description==null?"":description);
        channel.setLink(feed.getLink().toString());
        channel.setTitle(feed.getTitle());

        List<RSSItem> items = feed.getItems();
        // The array is sized to the feed's item count, so cItems[i] keeps the feed's order.
        RssItem[] cItems = new RssItem[feed.getItems().size()];
        for (int i = 0; i < items.size(); i++) {
            RSSItem item = items.get(i);
            RssItem cItem = new RssItem();
            cItem.setDescription(item.getDescription());

            // Items without a link or publication date keep RssItem's defaults for those fields.
            if (item.getLink() != null) {
                cItem.setLink(item.getLink().toString());
            }

            Date date = item.getPubDate();
            if (date != null) {
                // The date is stored as text in the device's locale format, not as a Date.
                cItem.setPubDate(date.toLocaleString());
            }
            cItem.setTitle(item.getTitle());
            cItems[i] = cItem;
        }
        channel.setItems(cItems);
    }

    public Channel getChannel() {
        return channel;
    }

    // The stream is not closed here
    public void parse(InputStream fixedStream) {
        RssParser parser = new RssParser();
        RSSFeed feed = parser.parse(fixedStream);
        parseFeed(feed);
    }
}
