package com.solrafen.snappii.ui.view.MultilineEntry.viewmodels;

import java.util.List;

/**
 * What a multiline entry row shows: the texts of its first inputs and the url of its image (null: no image input).
 */
public class MultilineViewModel {
    private final List value;
    private final String iconUrl;

    public MultilineViewModel(List value, String iconUrl) {
        this.value = value;
        this.iconUrl = iconUrl;
    }

    public List getValue() {
        return value;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
