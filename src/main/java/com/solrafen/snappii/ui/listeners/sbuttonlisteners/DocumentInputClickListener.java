/*
 * Base click handling for document inputs. A click hides the keyboard, then either lets the user
 * pick a document or, when a value already exists, shows a list of subclass-defined actions. A
 * document comes either from a content chooser intent or from a local file dialog. Import inputs
 * offer a choice between the two, and all other inputs go straight to the file dialog. On Android
 * R (API 30) and later both sources start directly, while older versions start them through the
 * storage permission helper. A local pick is handed to the view's implementation. A chooser result
 * returns through the result bus under the control id. Subclasses supply the action labels, the
 * handling of each action, and the dialog title.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.ui.view.FileDialog;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SDocumentInputView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import java.io.File;

import timber.log.Timber;

public abstract class DocumentInputClickListener implements Executor
{
    protected final Context context;
    protected final SDocumentInputView inputView;
    protected final DocumentUploadInput input;

    public DocumentInputClickListener( Context context, DocumentUploadInput input, SDocumentInputView inputView )
    {
        this.context = context;
        this.input = input;
        this.inputView = inputView;
    }

    private void createIntent() {
        // Android R and later skip the permission helper. Older versions launch the chooser only
        // through its callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startIntent();
        } else {
            WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
                @Override
                public void run() {
                    startIntent();
                }
            });
        }
    }

    private void openFileStorage() {
        // The file dialog starts from a folder under the external storage directory.
        File mPath = new File(Environment.getExternalStorageDirectory() + "//DIR//");
        FileDialog fileDialog = new FileDialog((Activity) context, mPath);
        // Both the file filter and the selected file pass through the view's implementation, so it
        // decides which files are offered and where the result goes.
        fileDialog.setFileEndsWith(inputView.getImpl().getFileMask());
        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                inputView.getImpl().setResultFile(file);
            }
        });
        fileDialog.setSelectDirectoryOption(false);
        fileDialog.showDialog();
    }

    /**
     * Labels for the action list. The index of the tapped label is passed to
     * processDocumentAction.
     */
    protected abstract String[] getDocumentActions();

    private void showDocumentActions() {
        String[] items = getDocumentActions();
        DialogInterface.OnClickListener  itemClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The position is the index into the array returned by getDocumentActions.
                processDocumentAction(item);
            }
        };
        new AlertDialog.Builder(context)
                .setItems(items, itemClickListener)
                .setCancelable(true)
                .setNegativeButton( Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id )
					{
						dialog.cancel();
					}
				})
                .create().show();
    }

    /**
     * Subclasses map each action index to its behaviour.
     */
    abstract void processDocumentAction( int position );


    private void startFileDialog() {
        // Uses the same API split as createIntent, applied to the local file dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            openFileStorage();
        } else {
            WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
                @Override
                public void run() {
                    openFileStorage();
                }
            });
        }
    }

    protected abstract String getChooseDialogTitle();

    protected void chooseDocument() {
        if (input.isUseForImport()) {
            // Index 0 opens the chooser intent and index 1 opens the file dialog. These labels are
            // not localized.
            String items[] = new String[]{"From cloud storage", "From local storage"};
            DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        createIntent();
                    } else if (item == 1) {
                       startFileDialog();
                    }
                }
            };
            // The title of the source dialog comes from the subclass.
            final String title = getChooseDialogTitle();
            new AlertDialog.Builder(context)
                    .setItems(items, itemClickListener)
                    .setTitle(title)
                    .setCancelable(true)
                    .setNegativeButton( Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int id )
						{
							dialog.cancel();
						}
					} )
                    .create().show();
        } else {
            // Inputs not used for import skip the source dialog and open the local file dialog.
            startFileDialog();
        }
    }

    private void startIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The MIME type for the chooser comes from the view's implementation.
        intent.setType(inputView.getImpl().getMimeType());
        SBundle requestDataBundle = new SBundle( input.getControlId() );
        int rc = ActivityResultBus.getInstance().generateRequestCode( requestDataBundle );
        Activity activity = ((Activity)context);
        Intent chooserIntent = Intent.createChooser(intent, "");
        if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
            activity.startActivityForResult(chooserIntent, rc);
        } else {
            Timber.e("No document sources found on device");
            Toast.makeText(context, "No document sources found on device", Toast.LENGTH_LONG).show();
        }
    }

    @Override public void execute()
    {
        // The keyboard is hidden before any dialog opens.
        Utils.hideKeyboard(context, inputView);
        SValue value = inputView.getValue();
        // A null or empty value leads to picking a document, and any other value shows the action
        // list.
        if (value == null || value.isEmpty()) {
			chooseDocument();
		} else {
			showDocumentActions();
		}
    }
}
