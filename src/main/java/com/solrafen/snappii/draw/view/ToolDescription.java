package com.solrafen.snappii.draw.view;

public class ToolDescription {
    public final int toolId;
    public final int toolIcon;

    public ToolDescription(int toolId, int toolIcon) {
        this.toolId = toolId;
        this.toolIcon = toolIcon;
    }
}
