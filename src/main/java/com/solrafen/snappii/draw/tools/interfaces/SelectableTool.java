package com.solrafen.snappii.draw.tools.interfaces;

import android.graphics.RectF;

public interface SelectableTool extends DrawTool {

    boolean isHidden();

    void setHidden(boolean hidden);

    boolean isSelected();

    void setSelected(boolean selected);

    RectF getSelectionRect();
}
