package com.solrafen.snappii.config.controls;

/**
 * Shows one community question with its answers.
 */
public class CommunityQuestionControl extends SnappiiButton {

    public CommunityQuestionControl(String controlId) {
        super(controlId);
    }
}
