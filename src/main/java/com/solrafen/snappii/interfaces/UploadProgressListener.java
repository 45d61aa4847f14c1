package com.solrafen.snappii.interfaces;

public interface UploadProgressListener {
    void onProgress(UploadEvent event, float progress);

    enum UploadEvent {
        STARTED, PROGRESS, COMPLETED, ERROR
    }
}
