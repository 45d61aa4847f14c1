package com.solrafen.snappii.values;

import com.solrafen.snappii.rssfeeds.RssItem;

/**
 * One item of an RSS feed.
 */
public class SRSSItemValue extends SValue {
    private static final long serialVersionUID = 1L;

    private transient RssItem rssItem;

    public SRSSItemValue() {
        setEmpty(true);
    }

    @Override
    public SRSSItemValue clone(String controlId) {
        return (SRSSItemValue) super.clone(controlId);
    }

    public RssItem getRssItem() {
        return rssItem;
    }

    public void setRssItem(RssItem rssItem) {
        this.rssItem = rssItem;
        setEmpty(rssItem == null);
    }
}
