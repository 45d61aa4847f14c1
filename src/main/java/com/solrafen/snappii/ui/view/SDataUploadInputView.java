/*
 * Button that uploads a spreadsheet to a datasource. When its own activity result comes back OK
 * for a file chosen in another app, a ResolveFileContentTask turns the returned Uri into a path,
 * stores it on the value and calls uploadFile. uploadFile checks the document type and file
 * extension, then sends the value to the control's datasource through NewSnappiiRequestor. Success
 * shows a toast and syncs the datasource; API errors become localized messages in showError. Every
 * setValue overload casts to SDataUploadValue before reaching the parent.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.exceptions.SnappiiApiErrorCode;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.utils.ResolveFileContentTask;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import timber.log.Timber;

public class SDataUploadInputView extends SCustomButtonView implements WaitActivityResult {
    public SDataUploadInputView(Context context, FileUploadInput control) {
        super(context, control);
    }

    @Override
    public SDataUploadValue getValue() {
        // The cast holds because every setValue overload here casts to SDataUploadValue before
        // storing the value.
        return (SDataUploadValue) super.getValue();
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // Results for other controls are ignored; every path returns false.
        if (getControlId().equals(bundle.getControlId())) {
            try {
                switch (bundle.getResultCode()) {
                    case Activity.RESULT_OK:
                        // Only "SelectFromAnotherApp" results are handled; other OK results fall
                        // through without doing anything.
                        if ("SelectFromAnotherApp".equals(bundle.getBundle().getString("activityResultDocumentType"))) {
                            Uri resultUri = bundle.getData().getData();
                            if (resultUri != null) {
                                // The upload runs only in onPostExecute, after the task has
                                // resolved the Uri and the path has been stored on the value.
                                new ResolveFileContentTask(getContext()) {
                                    @Override
                                    protected void onPostExecute(String result) {
                                        super.onPostExecute(result);
                                        getValue().setLoadedPath(result);
                                        uploadFile();
                                    }
                                }.execute(resultUri);

                            } else {
                                // A null Uri gives a log entry and a generic error toast, and
                                // nothing is uploaded.
                                Timber.e("onActivityResult returned Uri is null");
                                Toast.makeText(getContext(), Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        break;

                    case Activity.RESULT_CANCELED:
                        Timber.e("Activity result canceled");
                        break;
                }
            } catch (Exception e) {
                // Any exception thrown while handling the result is only logged.
                Timber.e(e);
            }
        }
        return false;
    }

    @Override
    public void setValue(SImageValue value) {
        // Both base-type overloads go to the SDataUploadValue overload; a value of another type
        // throws ClassCastException.
        setValue((SDataUploadValue) value);
    }

    public void setValue(SDataUploadValue value) {
        super.setValue(value);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SDataUploadValue) value);
    }

    // Upload file
    public void uploadFile() {
        // Both checks must pass: with type XLS, "report.xlsx" is uploaded but "report.xls" is
        // rejected, because the path must contain ".xlsx".
        if (!FileUploadInput.DocumentType.XLS.equals(getValue().getDocumentType()) || !getValue().getLoadedPath().contains(".xlsx")) {
            Toast.makeText(this.getContext(), Utils.getLocalString("errorInvalidFileFormat", "The file format is invalid. Please use excel spreadsheet"), Toast.LENGTH_LONG).show();
            return;
        }

        // Declared final so that onSuccess can reuse it to sync the same datasource.
        final int datasourceId = ((FileUploadInput) getControl()).getDatasourceId();
        NewSnappiiRequestor.getSharedInstance().uploadDataToDatasource(getValue(), datasourceId, new AsyncHandler<String>() {
            @Override
            public void onError(Exception e) {
                // Only SnappiiApiException carries an error code for showError; any other
                // exception shows its localized message.
                if (e instanceof SnappiiApiException) {
                    SnappiiApiException apiException = (SnappiiApiException) e;
                    SnappiiApiErrorCode errorCode = apiException.getSnappiiApiErrorCode();
                    showError(errorCode, e.getMessage());
                } else {
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(String s) {
                Toast.makeText(getContext(), Utils.getLocalString("fileUploadingSuccessMessage", "Your file was uploaded successfully"), Toast.LENGTH_SHORT).show();
                // Syncing with listeners lets views bound to this datasource pick up the uploaded
                // rows.
                DataSourceManager.getInstance().syncDatasourceWithListeners(datasourceId);
            }
        });
    }

    private void showError(SnappiiApiErrorCode errorCode, String details) {
        String errorMessage;
        switch (errorCode) {
            case UPLOAD_DATA_INCORRECT_COLUMN_FORMAT:
                // The details follow after one more space; for example, the default text, which
                // ends in ": ", plus " " plus "Price" gives two spaces before "Price".
                errorMessage = Utils.getLocalString("errorInvalidColumnFormat", "The file contains columns with invalid type of data: ") + " " + details;
                break;
            case UPLOAD_DATA_INCORRECT_FILE_FORMAT:
                errorMessage = Utils.getLocalString("errorInvalidFileFormat", "The file format is invalid. Please use excel spreadsheet");
                break;
            case UPLOAD_DATA_NO_COLUMN:
                errorMessage = Utils.getLocalString("errorNotFoundColumns", "The file doesn't contain columns: ") + " " + details;
                break;
            case UPLOAD_DATA_DUPLICATE_COLUMN:
                errorMessage = Utils.getLocalString("errorDublicatedColumns", "The file contains duplicated columns: ") + " " + details;
                break;
            default:
                // Any error code not matched above falls back to the generic error message.
                errorMessage = Utils.getLocalString("error", "Unknown error");
        }
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }
}
