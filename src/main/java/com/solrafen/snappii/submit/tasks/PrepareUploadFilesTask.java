package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Uploads the form's local files (photos, drawings, maps, codes, audio, video, documents, also in
 * table rows) and puts their URLs in the values, so that the server gets links.
 */
class PrepareUploadFilesTask extends FormSubmitTask {

    private final Integer appDbId;
    private final int userId;

    public PrepareUploadFilesTask(SFormValue formValue, Integer appDbId, int userId) {
        super(null, formValue);
        this.appDbId = appDbId;
        this.userId = userId;
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        try {
            uploadValues(getFormValue());
            setSuccessfullyFinished(true);
        } catch (NetworkException e) {
            setActionResult(NetworkErrorActionResult.from(e));
            setSuccessfullyFinished(false);
        }
    }

    private void uploadValues(SFormValue formValue) throws NetworkException {
        for (SValue value : formValue.getValues()) {
            if (value == null || value.isEmpty()) {
                continue;
            }
            if (value instanceof STableValueBase) {
                for (SFormValue row : ((STableValueBase) value).getRows()) {
                    uploadValues(row);
                }
            } else if (value instanceof SPhotoSetValue) {
                for (SPhotoSetValue.PhotoItem item : ((SPhotoSetValue) value).getData()) {
                    item.setUrl(upload(item.getUrl(), ContentType.PHOTO_SET, appDbId, userId));
                    item.setThumbnail(upload(item.getThumbnail(), ContentType.PHOTO_SET, appDbId, userId));
                }
            } else if (value instanceof SFileValue && !(value instanceof SDataUploadValue)) {
                SFileValue fileValue = (SFileValue) value;
                fileValue.setPath(upload(fileValue.getPath(), getContentType(fileValue), appDbId, userId));
                if (value instanceof SVideoValue) {
                    SVideoValue video = (SVideoValue) value;
                    video.setThumbnail(upload(video.getThumbnail(), ContentType.IMAGE, appDbId, userId));
                } else if (value instanceof SDocumentValue) {
                    SDocumentValue document = (SDocumentValue) value;
                    document.setPreviewPath(upload(document.getPreviewPath(), ContentType.IMAGE, appDbId, userId));
                }
            }
        }
    }

    private static ContentType getContentType(SFileValue value) {
        if (value instanceof SVideoValue) {
            return ContentType.VIDEO;
        } else if (value instanceof SAudioValue) {
            return ContentType.AUDIO;
        } else if (value instanceof SDocumentValue) {
            return ContentType.PDF_REPORT;
        }
        return ContentType.IMAGE;
    }

    /**
     * Uploads a local file and returns its URL; links and blank paths stay as they are.
     */
    static String upload(String path, ContentType type, Integer appDbId, int userId) throws NetworkException {
        if (StringUtils.isBlank(path)) {
            return path;
        }
        String companyId = SnappiiApplication.getInstance().getUserInfo().getCompanyId();
        Integer ownerId = StringUtils.isNumeric(companyId) ? Integer.valueOf(companyId) : null;
        String url = NewSnappiiRequestor.getSharedInstance().uploadFileIfNeeded(path, String.valueOf(userId), type, null, ownerId,
                appDbId == null ? SnappiiApplication.getConfig().getAppDbId() : appDbId);
        return url == null ? path : url;
    }
}
