package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.asynctask.PDFDownloadTask;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.view.SView;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * Downloads the button's PDF (once; it is kept) and opens it in a PDF viewer; the button then
 * shows its "loaded" picture.
 */
public class PDFRunListener implements Executor {

    private final Context context;
    private final String url;
    private final SView view;

    public PDFRunListener(Context context, String url, SView view) {
        this.context = context;
        this.url = url;
        this.view = view;
    }

    @Override
    public void execute() {
        if (StringUtils.isBlank(url)) {
            Toast.makeText(context, "No PDF document is set for this button", Toast.LENGTH_SHORT).show();
            return;
        }
        new PDFDownloadTask(context, url, true, true) {
            @Override
            protected void onPostExecute(File downloadedFile) {
                super.onPostExecute(downloadedFile);
                if (view instanceof Refreshable) {
                    ((Refreshable) view).refresh();
                }
            }
        }.execute();
    }
}
