package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.ContentType;
import com.solrafen.snappii.network.exceptions.NetworkException;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.ui.view.PDFForms.FieldType;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads the files that the fields placed on attached PDF documents hold (signatures, photos,
 * maps, audio), so that the document's fields are sent with links.
 */
class PreparePdfDocumentTask extends FormSubmitTask {

    private static final Pattern COVERED_FILE = Pattern.compile("%%(.+?)%%");

    public PreparePdfDocumentTask(SFormValue formValue) {
        super(null, formValue);
    }

    @Override
    public boolean canRunOffline() {
        return false;
    }

    @Override
    public void run() {
        Integer appDbId = SnappiiApplication.getConfig().getAppDbId();
        int userId = SnappiiApplication.getInstance().getUserInfo().getID();
        try {
            for (SValue value : getFormValue().getValues()) {
                if (!(value instanceof SPdfDocumentValue)) {
                    continue;
                }
                for (PdfField field : ((SPdfDocumentValue) value).getPdfFormFields()) {
                    ContentType type = field.itemType == FieldType.AUDIO ? ContentType.AUDIO : ContentType.IMAGE;
                    if (isFile(field.value)) {
                        field.value = PrepareUploadFilesTask.upload(field.value, type, appDbId, userId);
                    } else {
                        field.value = uploadCoveredFiles(field.value, appDbId, userId);
                    }
                    if (field.additionalValues != null) {
                        for (Map.Entry<String, String> entry : field.additionalValues.entrySet()) {
                            if (isFile(entry.getValue())) {
                                entry.setValue(PrepareUploadFilesTask.upload(entry.getValue(), ContentType.IMAGE, appDbId, userId));
                            }
                        }
                    }
                }
            }
            setSuccessfullyFinished(true);
        } catch (NetworkException e) {
            setActionResult(NetworkErrorActionResult.from(e));
            setSuccessfullyFinished(false);
        }
    }

    /**
     * Uploads the local files that a text holds covered as %%path%% (PdfViewer.coverNotUploadedLink)
     * and puts their URLs in their place.
     */
    static String uploadCoveredFiles(String text, Integer appDbId, int userId) throws NetworkException {
        if (text == null || !text.contains("%%")) {
            return text;
        }
        Matcher matcher = COVERED_FILE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String path = matcher.group(1);
            String lower = path.toLowerCase(Locale.US);
            ContentType type = lower.endsWith(".m4a") || lower.endsWith(".mp4") || lower.endsWith(".3gp") ? ContentType.AUDIO : ContentType.IMAGE;
            String url = isFile(path) ? PrepareUploadFilesTask.upload(path, type, appDbId, userId) : path;
            matcher.appendReplacement(result, Matcher.quoteReplacement(url));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static boolean isFile(String value) {
        return value != null && FileUtils.isLocalFile(value)
                && new File(value.startsWith("file:") ? android.net.Uri.parse(value).getPath() : value).isFile();
    }
}
