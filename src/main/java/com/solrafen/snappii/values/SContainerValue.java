package com.solrafen.snappii.values;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A frame (multi-tab container): its values and which of its pages are shown.
 */
public class SContainerValue extends SFormValue {
    private static final long serialVersionUID = 1L;

    private List<Page> pages = new ArrayList<>();

    public SContainerValue(String controlId) {
        super(controlId);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    @Override
    public SContainerValue clone(String controlId) {
        SContainerValue value = (SContainerValue) super.clone(controlId);
        value.pages = new ArrayList<>();
        for (Page page : pages) {
            Page copy = new Page(page.getPageId());
            copy.setVisible(page.isVisible());
            value.pages.add(copy);
        }
        return value;
    }

    public Page getPageById(String pageId) {
        for (Page page : pages) {
            if (page.getPageId() != null && page.getPageId().equals(pageId)) {
                return page;
            }
        }
        return null;
    }

    public static class Page implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String pageId;
        private boolean visible = true;

        public Page(String pageId) {
            this.pageId = pageId;
        }

        public String getPageId() {
            return pageId;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }
}
