package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.asynctask.XLSXDownloadTask;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

import timber.log.Timber;

/**
 * A browser button in file download mode: downloads the file of its URL (or of the record's URL
 * field) and opens it with an app that shows it.
 */
public class SBrowserDownloadFileListener implements Executor {

    private final Context context;
    private final BrowserButton browserButton;
    private final SFormValue formValue;

    public SBrowserDownloadFileListener(Context context, Control control, SFormValue formValue) {
        this.context = context;
        this.browserButton = BrowserButton.getBrowserControl(control);
        this.formValue = formValue;
    }

    private String getUrl() {
        if (formValue != null && formValue.getDatasourceItem() != null && StringUtils.isNotBlank(browserButton.getUrlFieldId())) {
            SValue value = DataSourceUtils.getValueFromDSByFiledId(formValue.getDatasourceItem(), browserButton.getUrlFieldId());
            if (value != null && StringUtils.isNotBlank(value.getTextValue())) {
                return value.getTextValue();
            }
        }
        return browserButton.getUrl();
    }

    @Override
    public void execute() {
        final String url = getUrl();
        if (StringUtils.isBlank(url)) {
            Toast.makeText(context, "No file is set for this button", Toast.LENGTH_SHORT).show();
            return;
        }
        new XLSXDownloadTask(context, url, true) {
            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if (isHasErrors() || file == null || !file.exists()) {
                    Toast.makeText(context, "The file could not be downloaded", Toast.LENGTH_LONG).show();
                    return;
                }
                openFile(file, getMimeType());
            }
        }.execute();
    }

    private void openFile(File file, String mimeType) {
        Uri uri = FileUtils.convertUriForFileProvider(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No application found to open " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }
}
