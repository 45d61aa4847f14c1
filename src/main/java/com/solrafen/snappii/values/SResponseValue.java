package com.solrafen.snappii.values;

/**
 * A community question (its text) whose responses are shown.
 */
public class SResponseValue extends SValue {
    private static final long serialVersionUID = 1L;

    private int questionId;

    public SResponseValue() {
    }

    @Override
    public SResponseValue clone(String controlId) {
        return (SResponseValue) super.clone(controlId);
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }
}
