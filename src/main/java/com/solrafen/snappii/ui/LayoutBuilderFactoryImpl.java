/*
 * Supplies the expandable absolute layout builder as the layout builder.
 */
package com.solrafen.snappii.ui;

import com.solrafen.snappii.ui.view.LayoutBuilder;

public class LayoutBuilderFactoryImpl {
    public LayoutBuilder create() {
        return new ExpandableAbsoluteLayoutBuilder();
    }
}
