package com.solrafen.snappii.draw.tools.interfaces;

public interface Revertable extends DrawTool {

    void undo();

    void redo();

    boolean reverted();
}
