package com.solrafen.snappii.config.controls;

/**
 * A button that posts a text ("text", or the value of "textFieldId") to Twitter.
 */
public class PostTwitterButton extends SnappiiButton {

    private String textFieldId = "";
    private String postText = "";

    public PostTwitterButton(Control control) {
        super(control);
    }

    public String getTextFieldId() {
        return textFieldId;
    }

    public void setTextFieldId(String textFieldId) {
        this.textFieldId = textFieldId;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }
}
