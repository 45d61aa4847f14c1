/*
 * Stand-in for the parser of the RSS library org.mcsoxford.rss (no registry serves it), what
 * rssfeeds.RssParser hands a feed to: reads an RSS 2.0 (or RSS 1.0) document with the platform's
 * XmlPullParser into an RSSFeed: the channel's title, link and description, and each item's title,
 * link, description and pubDate (RFC 822). A document that is not XML throws IllegalArgumentException.
 */
package org.mcsoxford.rss;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RSSParser {
    private static final String[] DATE_FORMATS = {"EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    public RSSFeed parse(InputStream stream) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(stream, null);
            RSSFeed feed = new RSSFeed();
            RSSItem item = null;
            int channelDepth = -1;
            int itemDepth = -1;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && parser.getDepth() == itemDepth) {
                    item = null;
                    itemDepth = -1;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                int depth = parser.getDepth();
                if ("channel".equals(name)) {
                    channelDepth = depth;
                } else if ("item".equals(name)) {
                    item = new RSSItem();
                    itemDepth = depth;
                    feed.getItems().add(item);
                } else if (item != null && depth == itemDepth + 1) {
                    readItemField(item, name, parser);
                } else if (item == null && depth == channelDepth + 1) {
                    readChannelField(feed, name, parser);
                }
            }
            return feed;
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Invalid RSS feed: " + e.getMessage(), e);
        }
    }

    private static void readChannelField(RSSFeed feed, String name, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        switch (name) {
            case "title": feed.title = readText(parser); break;
            case "description": feed.description = readText(parser); break;
            case "link": feed.link = Uri.parse(readText(parser)); break;
            default: break;
        }
    }

    private static void readItemField(RSSItem item, String name, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        switch (name) {
            case "title": item.title = readText(parser); break;
            case "description": item.description = readText(parser); break;
            case "link": item.link = Uri.parse(readText(parser)); break;
            case "pubDate":
            case "dc:date": item.pubDate = parseDate(readText(parser)); break;
            default: break;
        }
    }

    // Text of the current element (CDATA included) up to its end tag.
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString().trim();
    }

    private static Date parseDate(String text) {
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
