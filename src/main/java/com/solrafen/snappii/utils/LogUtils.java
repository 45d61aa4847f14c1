package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.Control;

public class LogUtils {

    /**
     * "TypeName id=... name=... title=..." of a control, for the log.
     */
    public static String makeLogInfoForControl(Control control) {
        if (control == null) {
            return "null";
        }
        return control.getClass().getSimpleName() + " id=" + control.getControlId() + " name=" + control.getName()
                + " title=" + control.getTitle();
    }
}
