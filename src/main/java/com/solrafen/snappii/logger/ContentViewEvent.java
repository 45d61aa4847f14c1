package com.solrafen.snappii.logger;

public class ContentViewEvent {
    private String contentType;

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        return "ContentViewEvent{contentType=" + contentType + "}";
    }
}
