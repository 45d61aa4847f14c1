/*
 * Base AsyncTask that fetches a URL into a local file through FileLoader on a background thread.
 * When showProgressDlg is set, a progress dialog is shown from onPreExecute until onPostExecute.
 * Subclasses choose the target with setDst before execution; a null target lets FileLoader pick a
 * cached file. A failure sets hasErrors and returns the preset target, which may be null.
 */
package com.solrafen.snappii.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrafen.snappii.utils.Utils;

import java.io.File;

import timber.log.Timber;

public abstract class FileDownloadTask extends AsyncTask<Void, Void, File> {
    private final FileLoader loader;
    protected Context context;
    protected boolean showProgressDlg = true;
    protected ProgressDialog dlg = null;
    private File dst = null;
    private boolean hasErrors = false;

    public FileDownloadTask(Context context, String url, boolean showProgressDlg) {
        super();
        this.showProgressDlg = showProgressDlg;
        this.context = context;
        loader = new FileLoader(url);
    }

    @Override
    protected File doInBackground(Void... params) {
        File file = getDst();
        try {
            file = loader.load(file);
        }catch (Exception ex ){
            // On failure the returned file stays the getDst() value, so callers need isHasErrors
            // to tell a failure from a completed download.
            hasErrors = true;
            Timber.e(ex, "On file save");
        }
        return file;
    }

    protected File getDst() {
        return dst;
    }

    protected String getUrl() {
        return loader.getUrl();
    }

    public boolean isHasErrors() {
        return hasErrors;
    }

    @Override
    protected void onPostExecute(File downloadedFile) {
        try {
            // Dismissal is guarded, and any exception from it is only logged, so a dialog whose
            // window is already gone does not crash the task.
            if(showProgressDlg && dlg != null && dlg.isShowing())
                dlg.dismiss();
        }catch (Exception ex ){
            Timber.e(ex, "onPostExecute");
        }
    }

    @Override
    protected void onPreExecute() {
        hasErrors = false;
        if(showProgressDlg) {
            dlg = ProgressDialog.show(context,
                    "", Utils.getLocalString("loadingLabel"), true);
        }
    }

    protected void setDst(File dst) {
        this.dst = dst;
    }
}
