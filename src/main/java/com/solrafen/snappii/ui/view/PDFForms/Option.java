package com.solrafen.snappii.ui.view.PDFForms;

import java.io.Serializable;

/**
 * An option of a dropdown field: the title shown and the value set.
 */
public class Option implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String value;

    public Option(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public Option(Option option) {
        this(option.title, option.value);
    }

    @Override
    public String toString() {
        return title;
    }
}
