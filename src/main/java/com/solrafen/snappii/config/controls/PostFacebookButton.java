package com.solrafen.snappii.config.controls;

/**
 * A button that posts a text ("text", or the value of "textFieldId") to Facebook.
 */
public class PostFacebookButton extends SnappiiButton {

    private String textFieldId = "";
    private String postText = "";

    public PostFacebookButton(Control control) {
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
