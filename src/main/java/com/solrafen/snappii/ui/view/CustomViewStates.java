package com.solrafen.snappii.ui.view;

import com.snappii_corp.report_document_capture_information_around_me.R;

/**
 * Drawable states of the inputs: a required input that is still empty, and an input that the formulas enable.
 */
public final class CustomViewStates {
    public static final int[] REQUIRED_STATE_SET = {R.attr.state_required};
    public static final int[] ENABLE_VIEW_STATE_SET = {R.attr.state_view_enabled};

    private CustomViewStates() {
    }
}
