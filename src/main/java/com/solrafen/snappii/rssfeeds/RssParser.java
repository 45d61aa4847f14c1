package com.solrafen.snappii.rssfeeds;

import java.io.InputStream;

import org.mcsoxford.rss.RSSFeed;
import org.mcsoxford.rss.RSSParser;

// Reads an RSS document into the RSS library's feed; the stream is left open
public class RssParser {

    public RSSFeed parse(InputStream stream) {
        return new RSSParser().parse(stream);
    }
}
