package com.solrafen.snappii.config.controls;

/**
 * Lists the questions of the app's community and lets the user post new ones.
 */
public class CommunityControl extends SnappiiButton {

    private String explainCommunityMessage = "";
    private String explainCommunityTitle = "";
    private boolean disableAddDiscussions;

    public CommunityControl(String controlId) {
        super(controlId);
    }

    public String getExplainCommunityMessage() {
        return explainCommunityMessage;
    }

    public void setExplainCommunityMessage(String explainCommunityMessage) {
        this.explainCommunityMessage = explainCommunityMessage;
    }

    public String getExplainCommunityTitle() {
        return explainCommunityTitle;
    }

    public void setExplainCommunityTitle(String explainCommunityTitle) {
        this.explainCommunityTitle = explainCommunityTitle;
    }

    public void setDisableAddDiscussions(boolean disableAddDiscussions) {
        this.disableAddDiscussions = disableAddDiscussions;
    }

    public boolean getDisableAddDiscussions() {
        return disableAddDiscussions;
    }
}
