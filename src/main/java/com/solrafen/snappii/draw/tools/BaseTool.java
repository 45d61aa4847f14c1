package com.solrafen.snappii.draw.tools;

import com.solrafen.snappii.draw.tools.interfaces.DrawTool;

public abstract class BaseTool implements DrawTool {
    private boolean cancelled;

    @Override
    public boolean shouldDraw() {
        return !cancelled;
    }

    @Override
    public boolean saveInHistory() {
        return !cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
