package com.solrafen.snappii.ui.view.form;

import java.io.Serializable;

/**
 * What a form view does when it is shown, as the navigation that opened it decides (FormFragmentHelper).
 */
public class FormBehaviourConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean needRefreshManualControls;
    public boolean needLoad;
    public boolean needCalcDefault;
    public boolean needSaveInitialState;
    public boolean needSubmitAfterLoad;
    public boolean needProcessResult;
    public FormResult formResult;

    /** The form applies the given result of a form it opened, once its page is created. */
    public void needProcessResult(FormResult formResult) {
        this.formResult = formResult;
        this.needProcessResult = formResult != null;
    }
}
