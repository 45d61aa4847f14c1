package com.solrafen.snappii.values;

/**
 * The community questions list.
 */
public class SQuestionsValue extends SValue {
    private static final long serialVersionUID = 1L;

    public SQuestionsValue() {
    }

    @Override
    public SQuestionsValue clone(String controlId) {
        return (SQuestionsValue) super.clone(controlId);
    }
}
