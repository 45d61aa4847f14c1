/*
 * Shows a PDF form as a ViewPager of page views and lets the user fill, add and edit fields on it.
 * Setting a value downloads the PDF or opens a local one, then a hidden WebView preloads it. When
 * that preload reports the page count, the pager and its adapter are built, and each page view
 * restores its fields from the form value as it is created. Tapping a field builds a list of
 * actions for it and runs one, and the action's place is kept in currentActionState so an activity
 * result can reach it. That state survives activity recreation through getState and loadState, and
 * a result that arrives before its page view is ready is held in pendedActivityResult. Reading the
 * value collects the fields from every page view that currently exists.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.asynctask.EncodeCodeHelper;
import com.solrafen.snappii.asynctask.FileDownloadTask;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.LazyView;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.PDFForms.Security.PasswordHandler;
import com.solrafen.snappii.ui.view.PDFForms.Security.PermissionsHandler;
import com.solrafen.snappii.ui.view.PDFForms.Security.SecurityHandlersFactory;
import com.solrafen.snappii.ui.view.PDFForms.actions.ChangeFontSizeAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.ChooseActionDialogAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.ChooseImageFromLibraryAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.DrawImageAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.ItemMenuAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.MenuAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetAudioValueAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetBarCodeValueAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetDateTimeValueAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetItemValueAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetMapValueAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetPhotoValueAction;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetValueFromActivityAction;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.WantToAppMenu;
import com.solrafen.snappii.ui.view.customListDialog.CustomListDialog;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SValue;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Receives callbacks from three sources: the pager for page changes, the adapter for page
 * creation, and each page's WebView bridge for field and document events. Most field work is
 * delegated to currentPageView, so those calls need a selected page whose view exists.
 */
public class PdfViewer extends FrameLayout implements SView, SCanBeChanged, WaitActivityResult, WebAppInterface.WebAppListener,
        LazyView, WantToAppMenu, HasSerializableState, ViewPager.OnPageChangeListener, PdfFormPagerAdapter.Listener, PdfPageView.PageListener {
    /**
     * Compared with the control id in each SBundle so only this control's activity results are
     * handled. It also names the help preferences file and, through its hash, gives the view id.
     */
    private String controlId;
    /**
     * Its pdfFormFields list serves two uses: onPageCreated restores pages from it, and getValue
     * and getLazyValue overwrite it with the fields collected from the pages.
     */
    private SPdfFormValue value;
    /**
     * Stays null until onDocumentPreLoaded runs. clearForm, resetForm and collectFieldsFromPages
     * check for null and do nothing while it is null.
     */
    private PdfFormPagerAdapter pagerAdapter = null;
    private ViewPager viewPager;
    private UserInputListener inputListener;
    /**
     * Deleted and set to null by onUserInput on each user change.
     */
    private File savedFile;
    private PageIndicator pageIndicator;
    private ImageButton zoomIn;
    private ImageButton zoomOut;
    /**
     * View of the selected page, set in onPageSelected. It can be null when that page's view
     * hasn't been created yet. Zoom buttons and most field actions call into it.
     */
    private PdfPageView currentPageView = null;
    /**
     * The last field action started, its index in the action list that offered it, and its 1-based
     * page number. getState saves it so that an activity result returned after recreation can find
     * the rebuilt action.
     */
    private CurrentActionState currentActionState = new CurrentActionState();
    private PdfFieldsToolbarWindow toolbarWindow;
    /**
     * An activity result held back because its page view wasn't ready. pageStateChanged replays it
     * once that page is loaded or restored.
     */
    private SBundle pendedActivityResult;
    /**
     * Tasks that onDocumentPreLoaded runs in insertion order and then removes, so each runs once.
     */
    private List afterDocumentPreloaded = new ArrayList<Runnable>();
    /**
     * Each list is drained by onPageCreated when the view for that index is created; tasks run
     * once, in the order they were added.
     */
    private SparseArray<List> afterPageCreated = new SparseArray<>(); // Key = page number (0 based)
    /**
     * Read from the control config in init. When false, getDefaultActionsForField offers nothing
     * for a newly added TEXT field, though STATIC_TEXT still gets its edit action.
     */
    private boolean showDefaultActionForControls = true;

    public PdfViewer(Context context, String controlId) {
        super(context);
        init(controlId);
    }

    String filePath;

    /**
     * A result for another control returns false so it can be offered elsewhere. A matching result
     * is reported as handled (true) even when the result code isn't RESULT_OK or processing
     * throws; only RESULT_OK results are processed.
     */
    @Override
    public boolean onActivityResult(final SBundle sbundle) {
        if (!sbundle.getControlId().equals(getControlId()))
            return false;
        try {
            if (sbundle.getResultCode() == Activity.RESULT_OK)
                processActivityResult(sbundle);
        } catch (Exception ex) {
            Timber.e(ex);
        }
        return true;
    }

    /**
     * Sends the result to the action in currentActionState, choosing the handler by the
     * "activityResultType" string in the bundle. The page view is looked up at pageNumber - 1
     * because pageNumber is 1-based and adapter indexes are 0-based; page 3 is index 2. Without an
     * adapter or that view, as after the activity was recreated, the bundle is kept in
     * pendedActivityResult for pageStateChanged to replay.
     */
    private void processActivityResult(final SBundle sbundle) {


        Runnable processRunnable = new Runnable() {
            @Override
            public void run() {
                // Results are ignored unless the action in progress takes its value from an
                // activity.
                if (currentActionState.currentAction instanceof SetValueFromActivityAction) {
                    SetValueFromActivityAction currentAction = (SetValueFromActivityAction) currentActionState.currentAction;

                    String which = sbundle.getBundle().getString("activityResultType");
                    Intent data = sbundle.getData();
                    try {
                        // A null type string makes this switch throw a NullPointerException, which
                        // the catch below logs. An unknown type matches no case and nothing
                        // happens.
                        switch (which) {
                            case "photo":
                                String pathString = sbundle.getBundle().getString("output");
                                processPhotoResult(getControlId(), pathString, currentAction);
                                break;
                            case "scanBarCode":
                                processBarCodeScan(getContext(), getControlId(), data, currentAction);
                                break;
                            case "chooseFromLibrary":
                                processChooseFromLibraryResult(getContext(), getControlId(), data, currentAction);
                                break;
                            case "map":
                                processMapResult(data, currentAction);
                                break;
                            case "drawPhotoOption":
                                processDrawResult(data, currentAction);
                                break;
                            case "audio":
                                processAudioResult(data, currentAction);
                                break;
                            case "textEdit":
                                processTextEditResult(getContext(), data, currentAction);
                                break;
                        }
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }

            }
        };

        if (pagerAdapter != null && pagerAdapter.getPageView(currentActionState.pageNumber - 1) != null) {
            processRunnable.run();
        } else {
            // Pend processing for this action
            pendedActivityResult = sbundle;
        }
    }

    /**
     * Copies the edited text and the multiline flag from the CustomTextDialog result extras into
     * an EditTextResult. A missing multiline extra reads as false.
     */
    private void processTextEditResult(Context context, Intent data, SetValueFromActivityAction action) {
        EditTextResult result = new EditTextResult();
        result.isMultiline = data.getBooleanExtra("com.solrafen.snappii.ui.view.PDFForms.CustomTextDialog.RESULT_MULTILINE_KEY", false);
        result.text = data.getStringExtra("com.solrafen.snappii.ui.view.PDFForms.CustomTextDialog.RESULT_TEXT_KEY");
        action.setExternalValue(result);
    }

    /**
     * Takes the path of the returned data URI and passes it on as a file URI string; an empty path
     * leaves the field unchanged.
     */
    private void processAudioResult(Intent data, SetValueFromActivityAction action) {
        String path = data.getData().getPath();
        File file = new File(path);
        if(!path.isEmpty())
            action.setExternalValue(Uri.fromFile(file).toString());
    }

    /**
     * Encodes the scanned code into a 640 by 320 image on a background task and passes the
     * SCodeValue to the receiver on success. onError is empty, so a failed encode leaves the field
     * as it was.
     */
    static void processBarCodeScan(Context context, String controlId, Intent data, final SetValueFromActivityAction receiver) {
        SCodeValue sCodeValue = new SCodeValue();
        int imageWidth = 640;
        int imageHeight = 320;
        EncodeCodeHelper.encodeFromAsync(context, new AsyncHandler<SCodeValue>() {
            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void onSuccess(SCodeValue result) {
                receiver.setExternalValue(result);
            }
        }, sCodeValue, data, imageWidth, imageHeight).execute();
    }

    static void processDrawResult(Intent data, SetValueFromActivityAction action) {
        String pathString = data.getExtras().getString("image_uri");
        File file = new File(pathString);
        if (StringUtils.isNotEmpty(pathString))
            action.setExternalValue(Uri.fromFile(file).toString());
    }

    static void processPhotoResult(String controlId, String pathString, SetValueFromActivityAction action) {
        Uri uri = Uri.parse(pathString);
        action.setExternalValue(uri.getPath());
    }

    /**
     * FileUtils.resolveContent turns the picked content URI into a local file. A null result
     * leaves the field untouched; otherwise the file's absolute path is the value.
     */
    static void processChooseFromLibraryResult(Context context, String controlId, Intent data, SetValueFromActivityAction action) {
        File file = FileUtils.resolveContent(context, controlId, "", data.getData());
        if (file == null)
            return;
        action.setExternalValue(file.getAbsolutePath());
    }




    /**
     * Builds an SLocationValue from the extras and sets its path to the "file" extra.
     * Bundle.getDouble returns 0.0 for a missing key, so a result without coordinates gives
     * latitude and longitude 0.
     */
    static void processMapResult(Intent data, SetValueFromActivityAction action) {
        Bundle resultBundle = data.getExtras();
        double longitude = resultBundle.getDouble("longitude");
        double latitude = resultBundle.getDouble("latitude");
        String address = resultBundle.getString("address");
        String uri = resultBundle.getString("file");
        SFileValue value = new SLocationValue(latitude, longitude, address);
        value.setPath(uri);
        action.setExternalValue(value);
    }

    /**
     * Saves the active page and, only when the running action is an ItemMenuAction, the action
     * state along with the field it acts on. loadState needs that field to rebuild the same action
     * list; other kinds of action are not saved.
     */
    @Override
    public Serializable getState() {
        Timber.d("getState");
        State state = new State();

        CurrentActionState currentActionCopy = currentActionState;
        if (currentActionCopy.currentAction != null && currentActionCopy.currentAction instanceof ItemMenuAction) {
            state.currentActionState = currentActionCopy;
            state.fieldForAction = ((ItemMenuAction) currentActionCopy.currentAction).getItemOptions();
        }
        // getCurrentItem is 0-based, the same base setCurrentItem expects in loadState.
        state.activePage = viewPager.getCurrentItem();
        return state;

    }

    /**
     * Restores the state from getState. Actions can't be serialized, so the action is rebuilt: the
     * action list for the saved field is built again and the entry at the saved index is taken.
     * Two steps are queued for later because the pager and the page views don't exist yet at this
     * point. A null state leaves everything as it is.
     */
    @Override
    public void loadState(Serializable state) {
        Timber.d("loadState");
        if (state == null) {
            return;
        }
        final State typedState = (State) state;
        final CurrentActionState actionStateCopy = typedState.currentActionState;
        this.currentActionState = actionStateCopy != null ? actionStateCopy : new CurrentActionState();
        if (actionStateCopy != null && typedState.fieldForAction != null) {
            List actions;
            // -2 marks an action chosen from the default actions of the field
            if (actionStateCopy.currentActionIndex == -2) {
                actions = getDefaultActionsForField(
                        typedState.fieldForAction);
                // currentActionSubIndex is the position in the default-action list, as recorded by
                // createActionsChooser or the single-action listener in fieldAdded.
                this.currentActionState.currentAction = (MenuAction) actions.get(actionStateCopy.currentActionSubIndex);
            } else {
                actions = getActionsForField(
                        typedState.fieldForAction);
                // The index was recorded by the run listener in requestValue, so the rebuilt list
                // must have the same order for the same field; adding or reordering entries in
                // getActionsForField changes which action comes back.
                this.currentActionState.currentAction = (MenuAction) actions.get(actionStateCopy.currentActionIndex);
            }
        }

        if (this.currentActionState != null) {
            // When the view for the action's page is created, the rebuilt action gets a new
            // activity starter for the current activity and sends its value to that new page view,
            // replacing links to views from before recreation.
            addAfterPageCreated(currentActionState.pageNumber - 1, new PdfPageTask<PdfPageView>() {
                @Override
                public void run(PdfPageView pdfPageView) {
                    if (currentActionState != null
                            && currentActionState.currentAction instanceof SetValueFromActivityAction) {
                        Activity activity = (Activity) getContext();
                        SetValueFromActivityAction.ActivityStarter activityStarter =
                                SetValueFromActivityAction.activityStarter(activity);

                        SetValueFromActivityAction action
                                = (SetValueFromActivityAction) currentActionState.currentAction;
                        action.setActivityStarter(activityStarter);
                        action.setFieldValueListener(pdfPageView);
                    }
                }
            });
        }

        // Queued until onDocumentPreLoaded drains afterDocumentPreloaded; activePage is 0-based.
        afterDocumentPreloaded.add(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(typedState.activePage);
            }
        });
    }

    /**
     * Marks the path of a local file put into a text field as a link still to upload: the submission uploads
     * the file and puts its URL in place of the mark.
     */
    public static String coverNotUploadedLink(String path) {
        // For example, "/sdcard/a.jpg" becomes "%%/sdcard/a.jpg%%".
        return "%%" + path + "%%";
    }

    /**
     * Decodes the image at path with Glide, writes it back over the same path as a JPEG at quality
     * 100, and returns the path. Decode failures come out as ExecutionException and an interrupted
     * wait as InterruptedException.
     */
    public static String prepareImage(String path, Context context) throws InterruptedException, ExecutionException {
        if (Looper.myLooper() == Looper.getMainLooper()) { // Glide's future can't be awaited on the main thread
            // Runs this same method again on the io scheduler; blockingGet still holds the calling
            // thread until it finishes.
            return Single.fromCallable(() -> prepareImage(path, context)).subscribeOn(Schedulers.io()).blockingGet();
        }
        Future<Bitmap> future = GlideApp.with(context).
                asBitmap().
                load(path).
                submit();

        // Blocks this worker thread until Glide has decoded the bitmap.
        Bitmap bitmap = future.get();

        return saveBitmapToFile(bitmap, path);
    }

    /**
     * Compresses the bitmap as a JPEG at quality 100 into path. Open and write errors are logged
     * rather than thrown, and the stream is closed in finally. The same path is returned whether
     * or not the write succeeded.
     */
    public static String saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                Timber.e(ex);
            }
        }
        return path;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Destroys each page view the adapter still holds before the view leaves the window;
        // indexes without a view are skipped.
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                PdfPageView view = pagerAdapter.getPageView(i);
                if (view != null)
                    view.destroy();
            }
        }
        super.onDetachedFromWindow();
    }

    /**
     * Creates the task list for a 0-based page index on first use and appends to it, so tasks for
     * one page run in the order they were added.
     */
    private void addAfterPageCreated(int pageNumber, PdfPageTask task) {
        List taskList = afterPageCreated.get(pageNumber);
        if (taskList == null) {
            taskList = new ArrayList();
            afterPageCreated.put(pageNumber, taskList);

        }
        taskList.add(task);
    }


    /**
     * When the control's data-source action has UPDATE as its submission type, empties the value's
     * field list in place, so onPageCreated finds no saved fields to restore. A missing control, a
     * missing action or a null list leaves the value unchanged.
     */
    private void clearFieldsFromValue(SPdfFormValue value) {
        PdfFormControl control = (PdfFormControl) SnappiiApplication.getConfig().getControlById(getControlId());
        if (control == null)
            return;
        FormAction formAction = control.getDataSourceAction();
        if (formAction == null)
            return;
        if (formAction.getSubmissionType() == DataSourceEnums.SubmissionType.UPDATE) {
            List<PdfField> pdfFormFields = value.getPdfFormFields();
            if (pdfFormFields != null)
                pdfFormFields.clear();
        }
    }


    @Override
    public void setValue(SValue value) {
        setValue((SPdfFormValue) value);
    }

    /**
     * Keeps the value, then starts loading its PDF. An empty path shows an error that closes the
     * form. Otherwise a download task runs with caching on and preview off, and on success it
     * calls loadPdf.
     */
    public void setValue(SPdfFormValue value) {
        Timber.d("setValue" + value);
        this.value = value;

        clearFieldsFromValue(value);


        String path = value.getPath();
        if (StringUtils.isEmpty(path)) {
            showNoPdfError();
            return;
        }


        new PdfFormDownloadTask(getContext(), path, true, false).execute();


    }

    /**
     * Not cancelable, so the user must press OK, which dismisses the dialog and pops this
     * control's form.
     */
    private void showNoPdfError() {
        new AlertDialog.Builder(getContext()).
                setMessage("No PDF document attached").
                setCancelable(false).
                setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                    dialog.dismiss();
                    SnappiiApplication.getFormManager().popForm(new SFormValue(controlId), false);
                }).
                show();
    }

    /**
     * Only closes the dialog; the form stays open without a document.
     */
    private void showNoConnectionError() {
        AlertDialog.Builder build = new AlertDialog.Builder(getContext());
        build.setMessage(Utils.getLocalString("noInternetConnection", "'No Internet connection. Can't load PDF"))

                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("okButton"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        build.create().show();
    }


    @Override
    public void onDocumentLoaded() {
    }

    /**
     * Runs on the main thread once the preload page reports the document info. It drains the
     * afterDocumentPreloaded queue, then builds the adapter with one page per PDF page and hands
     * it the field mapping and the autofill values. It also shows the help message if needed and
     * attaches the page indicator.
     */
    final void onDocumentPreLoaded(PdfInfo info) {
        showHelpIfNeeded(false);
        Timber.d("PDF document preloaded");
        // Queued tasks run and are removed before the adapter below is created.
        Iterator<Runnable> iterator = afterDocumentPreloaded.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
            iterator.remove();
        }

        pagerAdapter = new PdfFormPagerAdapter("file:///android_asset/pdfviewer/index.html",
                info.pagesCount, this, getFieldsMapping(), getAutofillValues());
        viewPager.setAdapter(pagerAdapter);

        // Keeps up to two pages on each side of the current one created. Views outside that window
        // can be absent, which is why the loops over the adapter check getPageView for null.
        viewPager.setOffscreenPageLimit(2);

        if (pageIndicator instanceof UnderlinePageIndicator) {
            ((UnderlinePageIndicator) pageIndicator).setFades(false);
        }


        ((View) pageIndicator).setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(viewPager);
        // The indicator forwards page events to this view, so onPageSelected and
        // onPageScrollStateChanged are called through it.
        pageIndicator.setOnPageChangeListener(this);

        ((View) pageIndicator).post(new Runnable() {
            @Override
            public void run() {
                // Select the first page once the indicator is laid out
                onPageSelected(0);
            }
        });

        // With a single page there is nothing to swipe to, so the indicator is hidden.
        if (info.pagesCount == 1)
            ((View) pageIndicator).setVisibility(View.GONE);

    }

    @Override
    public void renderProgress(int totalProcessed, int total) {
    }

    @Override
    public void reportError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs the permissions handler for the document's permissions; its allow callback is empty.
     * After that, if isAnythingPermitted() returns true, the dialog from passwordProtected is
     * shown.
     */
    @Override
    public void reportPdfInfo(PdfInfo info) {
        PermissionsHandler passwordHandler =
                SecurityHandlersFactory.getPermissionsHandler(info.permissions);

        passwordHandler.execute(getContext(), info.permissions, new PermissionsHandler.Callback() {
            @Override
            public void allow() {

            }
        });

        if(info.permissions.isAnythingPermitted()){
            passwordProtected();
        }



    }

    /**
     * Pressing OK or cancelling the dialog pops the form with an empty SFormValue, closing the
     * viewer.
     */
    private void passwordProtected(){
        AlertDialog.Builder build = new AlertDialog.Builder(getContext());
        build.setMessage("This PDF document is protected from changes and not supported");

        build.setPositiveButton(Utils.getLocalString("okButton", "OK"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SnappiiApplication.getFormManager().popForm(new SFormValue(), false);
                        dialog.dismiss();

                    }
                });
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SnappiiApplication.getFormManager().popForm(new SFormValue(), false);
            }
        });
        build.show();
    }

    /**
     * Shows the password handler. Cancelling pops this control's form.
     */
    @Override
    public void requestPassword(String passwordCallback) {
        PasswordHandler passwordHandler = SecurityHandlersFactory.getPasswordHandler();
        passwordHandler.execute(getContext(), new PasswordHandler.Callback() {
            @Override
            public void cancelled() {
                SnappiiApplication.getFormManager().popForm(new SFormValue(getControlId()), false);
            }
        });
    }

    /**
     * Called when the user taps free space on a page, with the tap position in page units. Shows
     * the toolbar of field types there; each entry adds its field at that point. Does nothing when
     * no page view is selected.
     */
    @Override
    public void newFieldRequest(int x, int y) {
        if (currentPageView == null)
            return;
        final WebView pdfView = currentPageView.getPdfView();
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                // Only one toolbar is shown at a time; an open one is closed before reopening at
                // the new point.
                if (toolbarWindow.isShowing())
                    toolbarWindow.dismiss();

                int[] pos = new int[2];
                pdfView.getLocationOnScreen(pos); //x and y

                // A fresh set of actions is built for each tap, and each AddControlAction stores
                // the tap position so its new field is placed there.
                List<MenuAction> actions = getAddControlActions();
                for (MenuAction action : actions) {
                    if (action instanceof AddControlAction) {
                        ((AddControlAction) action).setPosition(x, y);
                    }
                }
                toolbarWindow.setActions(actions);

                // Convert x, y to screen pixels
                DisplayMetrics metrics = new DisplayMetrics();
                Activity parent = (Activity) getContext();
                parent.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Page units times density, plus the WebView's screen offset, gives the screen
                // position. For example, x = 50 with density 2.0 and pos[0] = 30 gives 130.
                toolbarWindow.showAtLocation(pdfView, Gravity.LEFT | Gravity.TOP, (int) (x * metrics.density + pos[0]), (int) (y * metrics.density + pos[1]));

            }
        });

    }

    /**
     * Keeps radio buttons that share a group exclusive across pages, then reports user input.
     * Enabling one radio sets every other radio of the same name to its disable value and
     * deselects it. The loop covers pages whose views exist.
     */
    @Override
    public void reportFieldChanged(boolean isUserAction, PdfField field) {
        if (field != null) {
            if (field.itemType == FieldType.RADIO) {
                if (Objects.equal(field.value, field.enableValue)) { // We're enabling radio button
                    // Walk through all other pages and uncheck all radio buttons with same name and different field id

                    int count = pagerAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        PdfPageView pageView = pagerAdapter.getPageView(i);
                        if (pageView != null) {
                            List<PdfField> fields = pageView.getFields();
                            for (PdfField f : fields) {
                                if (f.itemType == FieldType.RADIO && Objects.equal(f.name, field.name)) { // same name
                                    // The changed radio itself (same fieldId on the same page) is
                                    // skipped, as are radios already at their disable value, so
                                    // each other radio is changed once.
                                    if (!(field.fieldId == f.fieldId && field.page == f.page) && !Objects.equal(f.value, f.disableValue)) { // Another control
                                        pageView.setFieldValue(f, f.disableValue);
                                        pageView.setSelected(f, false);
                                    }
                                }
                            }
                        } else {
                            // Radios on pages without a view are not reached.
                            Timber.w("Page view for page: " + field.page + " is null");
                        }


                    }
                }
            }
        }
        // A change that leaves the value equal to its default doesn't count as user input. A null
        // field always counts.
        if (field == null || !StringUtils.equals(field.defaultValue, field.value)) {
            onUserInput();
        }
    }


    /**
     * Deletes savedFile and forgets it, then tells the input listener.
     */
    private void onUserInput() {
        if (savedFile != null) {
            savedFile.delete();
            savedFile = null;
        }
        if (inputListener != null)
            inputListener.onUserInput();
    }

    /**
     * Updates the zoom buttons on the main thread. When the page that holds the current action
     * becomes ready, any held activity result is replayed. Ready means LOADED for a page that
     * needs no state restore, or STATE_RESTORED for one that does.
     */
    @Override
    public void pageStateChanged(final PdfPageView pageView) {
        post(new Runnable() {
            @Override
            public void run() {
                updateZoomingControls(pageView);
            }
        });
        if ((pageView.getPageState() == PdfPageView.PageState.LOADED && !pageView.isNeedRestoreState())
                || (pageView.isNeedRestoreState() && pageView.getPageState() == PdfPageView.PageState.STATE_RESTORED)) {
            CurrentActionState actionState = currentActionState;
            if (actionState != null && actionState.currentAction != null) {
                // Only a page whose number matches the action's 1-based page replays the held
                // result.
                if (actionState.pageNumber == pageView.getPageNumber()) {
                    SBundle pendedResult = pendedActivityResult;
                    if (pendedResult != null) {
                        // We should process activity result first
                        processActivityResult(pendedResult);
                        // Cleared after the call.
                        pendedActivityResult = null;
                    }
                }
            }
        }
    }

    @Override
    public void pageSizeChanged(int pageNumber, float width, float height, float minScale, float maxScale) {
    }

    @Override
    public void stateRestored() {

    }

    @Override
    public void scaleChanged(float scale, float x, float y) {
    }

    @Override
    public String pathRequested() {
        // The preload and page WebViews load the document from this path.
        return filePath;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        setEnabled(isEnabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean isVisible) {
        ViewUtils.setVisible(this, isVisible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }

    /**
     * Writes the fields from the existing page views into the value. If every field is valid, the
     * callback gets the value; otherwise a toast reports the error and the callback isn't called.
     * A null callback throws.
     */
    @Override
    public void getLazyValue(LazyValueCallback callback) {
        Timber.d("getLazyValue");
        if (callback == null)
            throw new IllegalArgumentException("callback must be not null");

        List<PdfField> fields = collectFieldsFromPages();
        value.setPdfFormFields(fields);
        if (isAllFieldsValid(fields)) {
            callback.onValueReceived(this.value);
        } else {
            reportError("Field placed incorrectly");
        }
    }

    /**
     * Collects fields from every page view that exists, in page order. Fields on pages without a
     * view are left out. With no adapter, an empty immutable list is returned.
     */
    private List<PdfField> collectFieldsFromPages() {
        if (pagerAdapter == null) return Collections.emptyList();
        List<PdfField> fields = new ArrayList<>();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PdfPageView pageView = pagerAdapter.getPageView(i);
            if (pageView != null)
                fields.addAll(pageView.getFields());
        }
        return fields;
    }

    /**
     * Any field with isValid false fails the check; an empty list passes.
     */
    private boolean isAllFieldsValid(List<PdfField> fields) {
        for (PdfField f : fields)
            if (!f.isValid)
                return false;
        return true;
    }

    /**
     * With needConfirm, clearing happens only after the user presses Yes; otherwise it happens at
     * once.
     */
    public void clear(boolean needConfirm) {
        if (needConfirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(Utils.getLocalString("pdfFormClearVerify", "Clear Form"))
                    .setMessage(Utils.getLocalString("pdfFormClearMessage", "Are you sure you want to clear all data in form fields?"))
                    .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearForm();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(Utils.getLocalString("noButton", "No"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        } else {
            clearForm();
        }

    }

    /**
     * Clears the current page first, then every other page. Pages with a view clear their fields
     * and the view; pages without one clear the matching fields stored in the value, so they load
     * empty later. With no adapter, nothing happens.
     */
    private void clearForm() {
        if (pagerAdapter == null) {
            return;
        }
        if (currentPageView != null)
            currentPageView.clear();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PdfPageView pageView = pagerAdapter.getPageView(i);
            if (pageView != currentPageView || currentPageView == null) { // Current page was already cleared
                if (pageView != null) {
                    List<PdfField> fields = pageView.getFields();
                    for (PdfField f : fields)
                        f.clear();
                    pageView.clear();
                } else { // View currently not exists, just clear fields
                    for (final PdfField field : getValuesForPage(i)) {
                        field.clear();
                    }
                }
            }
        }
    }

    /**
     * Same confirm flow as clear, but resets fields to their defaults. The Yes handler doesn't
     * call dismiss itself; AlertDialog buttons close the dialog on click.
     */
    public void reset(boolean needConfirm) {
        if (needConfirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(Utils.getLocalString("pdfFormResetVerify", "Reset Form"))
                    .setMessage(Utils.getLocalString("pdfFormResetMessage", "Are you sure you want to reset to default data in form fields?"))
                    .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetForm();
                        }
                    })
                    .setNegativeButton(Utils.getLocalString("noButton", "No"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        } else {
            resetForm();
        }


    }

    /**
     * Works in two passes. The first resets each field, through its view or, for pages without
     * one, in the stored value. The second fills fields again from the data source. Because both
     * passes use the same index order, autofill values aren't overwritten by a later reset.
     */
    private void resetForm() {
        if (pagerAdapter == null) {
            return;
        }
        Map<String, String> valuesFromDS = getAutofillValues();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PdfPageView pageView = pagerAdapter.getPageView(i);
            if (pageView != null) {
                List<PdfField> fields = pageView.getFields();
                for (PdfField f : fields)
                    f.reset();
                pageView.reset();
            } else { // View currently not exists, just reset fields
                for (final PdfField field : getValuesForPage(i)) {
                    field.reset();
                }
            }
        }
        // Autofill keys are mapped PDF input field ids and are matched against f.name here. For
        // example, {"Name": "Ann"} fills the field named Name with Ann. Only pages with a view are
        // filled.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PdfPageView pageView = pagerAdapter.getPageView(i);
            if (pageView != null) {
                List<PdfField> fields = pageView.getFields();
                for (PdfField f : fields) {
                    String fieldName = f.name;
                    if(valuesFromDS.containsKey(fieldName)) {
                        pageView.autoFillField(f, valuesFromDS.get(fieldName));
                    }
                }
            }
        }
    }

    /**
     * Builds the layout and the widgets. The config must hold a PdfFormControl for controlId, or
     * the cast and isShowDefaultControlAction call fail.
     */
    private void init(String controlId) {
        // String.hashCode is deterministic, so the same controlId always gives the same view id.
        setId(controlId.hashCode());
        this.controlId = controlId;

        showDefaultActionForControls = ((PdfFormControl) SnappiiApplication.getConfig().getControlById(controlId)).isShowDefaultControlAction();

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.pdf_viewer, this);


        viewPager = (ViewPager) findViewById(R.id.pdf_view_pager);
        pageIndicator = (PageIndicator) findViewById(R.id.pdf_view_page_indicator);

        zoomIn = (ImageButton) findViewById(R.id.zoom_in);

        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPageView.zoomIn();
            }
        });
        // Hidden until updateZoomingControls finds a loaded, selected page.
        zoomIn.setVisibility(GONE);

        zoomOut = (ImageButton) findViewById(R.id.zoom_out);

        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPageView.zoomOut();
            }
        });
        zoomOut.setVisibility(GONE);

        // The toolbar is reused for each free-space tap; outside touches and focus let it be
        // dismissed by tapping elsewhere.
        toolbarWindow = new PdfFieldsToolbarWindow(getContext());
        toolbarWindow.setOutsideTouchable(true);
        toolbarWindow.setFocusable(true);
        toolbarWindow.setTouchable(true);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Starts with no deferred page or preload tasks.
        afterPageCreated.clear();
        afterDocumentPreloaded.clear();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * currentPageView is set even when the view for this position doesn't exist yet and so is
     * null. When it exists, the zoom buttons are updated and the page is marked selected.
     */
    @Override
    public void onPageSelected(int position) {
        PdfPageView current = pagerAdapter.getPageView(position);
        if (current != null) {
            updateZoomingControls(current);
            current.setSelected();
        }
        currentPageView = current;
    }

    /**
     * Hides zoom while the user drags between pages and shows both buttons when dragging stops;
     * updateZoomingControls then sets their real state for the selected page.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            zoomIn.setVisibility(GONE);
            zoomOut.setVisibility(GONE);
        } else {
            zoomIn.setVisibility(VISIBLE);
            zoomOut.setVisibility(VISIBLE);
        }
    }

    /**
     * Wires the new page to this view and starts its load. Then it restores the page's fields from
     * the value and runs the tasks queued for it, removing each after it runs.
     */
    @Override
    public void onPageCreated(PdfPageView view) {
        view.setWebAppListener(this);
        view.setPageListener(this);
        view.load();

        final int pageNumber = view.getPageNumber();
        // PdfField.page is 1-based, the same numbering getPageNumber uses.
        Collection<PdfField> fields =
                Collections2.filter(value.getPdfFormFields(), new Predicate<PdfField>() {
                    @Override
                    public boolean apply(PdfField input) {
                        return input.page == pageNumber;
                    }
                });

        if (!fields.isEmpty())
            view.restoreState(fields);


        // Tasks are stored under the 0-based index, hence the minus one.
        List list = afterPageCreated.get(view.getPageNumber() - 1);
        if (list != null && !list.isEmpty()) {
            Iterator<PdfPageTask> pdfPageTaskIterator = list.iterator();
            while (pdfPageTaskIterator.hasNext()) {
                PdfPageTask task = pdfPageTaskIterator.next();
                task.run(view);
                pdfPageTaskIterator.remove();
            }
        }
    }

    /**
     * Acts only for the selected page: getPageNumber is 1-based and the pager item is 0-based, so
     * page 2 matches item 1. Both buttons show once the page is loaded. Each button is disabled
     * when the scale is within 0.01 of its limit.
     */
    private void updateZoomingControls(PdfPageView current) {
        if (current.getPageNumber() == viewPager.getCurrentItem() + 1) {

            // Uses enum declaration order, so LOADED and every later state count as loaded.
            boolean isLoaded = current.getPageState().compareTo(PdfPageView.PageState.LOADED) >= 0;
            zoomOut.setVisibility(isLoaded ? VISIBLE : GONE);
            zoomIn.setVisibility(isLoaded ? VISIBLE : GONE);

            // For example, scale 1.005 with minimum 1.0 differs by 0.005, so zoom-out is disabled.
            boolean isMinScale = Math.abs(current.getPageScale() - current.getMinScale()) < 0.01f;
            boolean isMaxScale = Math.abs(current.getMaxScale() - current.getPageScale()) < 0.01f;
            zoomOut.setEnabled(isLoaded && !isMinScale);
            zoomIn.setEnabled(isLoaded && !isMaxScale);
        }
    }

    /**
     * Collects all static value from dataSource and builds map for autofill
     *
     * @return map with fields id as keys and autofill values as value
     */
    private Map<String, String> getAutofillValues() {
        Map<String, String> result = new HashMap<>();
        DatasourceItem dataSourceItem = value.getDataSourceItem();
        if (dataSourceItem != null) {
            Map<String, String> values = dataSourceItem.getRawValues();
            Map<String, PdfFormDataMapping> mapping = getFieldsMapping();
            Set<String> controlIds = mapping.keySet();
            for (String id : controlIds) {
                PdfFormDataMapping m = mapping.get(id);
                // Mappings not marked fill-from-data-source are skipped.
                if (!m.isFillFromDs()) {
                    continue;
                }
                String pdfFieldId = m.getInputFieldId(); // pdf field id
                // The data source value is looked up by the mapping's field id; a missing one is
                // stored as null under the PDF field id.
                String value = values.get(m.getFieldId());
                if(m.getPdfFieldType() == FieldType.TEXT_DATE) {
                    try {
                        // A TEXT_DATE value is parsed as a UTC datetime and rewritten as a local
                        // datetime string. If parsing fails, the raw value is kept and the message
                        // logged.
                        value = DateTimeUtils.convertDateToLocalString(DateTimeUtils.parseUTCStringDate(value, "datetime"), "datetime");
                    } catch (Exception e) {
                        Timber.d(e.getMessage());
                    }
                }
                result.put(pdfFieldId, value);
            }
        }
        return result;
    }

    /**
     * Returns the control's mapping table, with keys matched against PDF field names. An empty map
     * is returned when the control isn't found.
     */
    private Map<String, PdfFormDataMapping> getFieldsMapping() {
        Map<String, PdfFormDataMapping> mapping = new HashMap<>();
        PdfFormControl control = (PdfFormControl) SnappiiApplication.getConfig().getControlById(getControlId());
        if (control != null) {
            mapping = control.getPdfFormDataMappings();
        }
        return mapping;
    }

    /**
     * Converts a 0-based index to the 1-based page stored in PdfField.page; index 0 selects page
     * 1. Guava's filter returns a live view of the value's list.
     */
    private Collection<PdfField> getValuesForPage(final int pageIndex) {
        return Collections2.filter(value.getPdfFormFields(), new Predicate<PdfField>() {
            @Override
            public boolean apply(PdfField input) {
                return input.page == pageIndex + 1;
            }
        });
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setCurrentField(PdfField field) {
    }

    @Override
    public void setUserInputListener(UserInputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Override
    public SPdfFormValue getValue() {
        Timber.d("getValue");
        List<PdfField> fields = collectFieldsFromPages();
        value.setPdfFormFields(fields);
        return value;
    }

    /**
     * Offers a Help menu entry only when the help mode is BOTH or ON_NAVIGATION_BAR; choosing it
     * forces the help page to show.
     */
    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        PdfFormControl pdfFormControl = (PdfFormControl) SnappiiApplication.getConfig().getControlById(getControlId());

        if (pdfFormControl.getHelpMessageMode() == HelpMessageMode.BOTH || pdfFormControl.getHelpMessageMode() == HelpMessageMode.ON_NAVIGATION_BAR) {
            List<CustomMenuItem> result = new ArrayList<>();
            CustomMenuItem helpMenuItem = new CustomMenuItem();
            helpMenuItem.title = "Help";
            helpMenuItem.action = new Runnable() {
                @Override
                public void run() {
                    showHelpIfNeeded(true);
                }
            };
            result.add(helpMenuItem);
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void requestValue(PdfField field) {
        // It's not user field, but field can be changed through data mapping table
        if (!field.isUserField && field.itemType == FieldType.TEXT) {
            // For example, a mapping with data type "date" turns a plain TEXT field into
            // TEXT_DATE, so the date picker action is offered below.
            Map<String, PdfFormDataMapping> mapping = getFieldsMapping();
            String fieldName = field.name;
            if (mapping != null && mapping.containsKey(fieldName)) {
                PdfFormDataMapping m = mapping.get(fieldName);
                FieldType mappingType = getTextFieldTypeByDataType(m.getFieldType());
                if (mappingType != field.itemType) { // Type changed, need to react
                    field.itemType = mappingType;
                    currentPageView.updateFieldSubtype(field);
                }
            }

        }

        // Runs or offers the field's actions. A field with no actions does nothing. A single
        // action runs at once; more are shown in a MenuDialog.
        final List fieldActions = getActionsForField(field);

        for (final Object action : fieldActions) {
            ((MenuAction) action).setListener(new MenuAction.RunActionListener() {
                @Override
                public void onRun(MenuAction task) {
                    currentActionState.currentActionIndex = fieldActions.indexOf(task);
                    currentActionState.pageNumber = currentPageView.getPageNumber();
                    currentActionState.currentAction = task;
                }
            });
            // Value-setting actions report their value to the current page view.
            if (action instanceof SetItemValueAction) {
                ((SetItemValueAction) action).setFieldValueListener(currentPageView);
            }
        }
        if (fieldActions.size() == 1) {
            ((MenuAction) fieldActions.get(0)).run();
        } else if (!fieldActions.isEmpty()) {
            MenuDialog menuDialog = new MenuDialog(getContext(), fieldActions);
            menuDialog.setActionSelectListener(new MenuDialog.ActionSelectedListener() {
                @Override
                public void onActionSelected(Object action) {
                    currentActionState.currentAction = (MenuAction) action;
                    currentActionState.pageNumber = currentPageView.getPageNumber();
                    if (action instanceof SetItemValueAction)
                        ((SetItemValueAction) action).setFieldValueListener(currentPageView);

                    ((MenuAction) action).run();

                }
            });
            menuDialog.show();
        }

    }

    /**
     * Shows the intro message on first use when the mode is FIRST_USAGE or BOTH. The full help is
     * a zip at the configured URL, downloaded, unzipped into a cached folder and shown from its
     * index.html. With forceShow the help page opens directly. The shown flag is stored per
     * control in its own preferences file.
     */
    private void showHelpIfNeeded(boolean forceShow) {
        PdfFormControl pdfFormControl = (PdfFormControl) SnappiiApplication.getConfig().getControlById(controlId);
        SharedPreferences sharedPreferences = SnappiiApplication.getInstance().getSharedPreferences("PDFFormControlPreferences_" + controlId, Context.MODE_PRIVATE);
        HelpMessageMode messageMode = pdfFormControl.getHelpMessageMode();
        boolean helpShownBefore = sharedPreferences.getBoolean("help_shown", false);
        boolean showHelpFirstTime = (messageMode == HelpMessageMode.FIRST_USAGE || messageMode == HelpMessageMode.BOTH)
                && !helpShownBefore;

        final String helpPath = pdfFormControl.getHelpMessageUrl();
        final FileDownloadTask downloader = new FileDownloadTask(getContext(), helpPath, true) {
            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                File helpDir = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(helpPath + "_unzipped");
                // && binds before ||, so this returns when there is no cache folder, or when the
                // download gave no file and no unzipped copy exists yet.
                if (helpDir == null || file == null && !helpDir.exists()) {
                    return;
                }
                // Unzips only on the first successful download and deletes the zip after; later
                // calls reuse the folder.
                if (!helpDir.exists()) {
                    helpDir.mkdir();
                    FileUtils.unzip(file, helpDir);
                    file.delete();
                }
                String url = helpDir.getPath() + "/index.html";
                if (!url.startsWith("file://"))
                    url = "file://" + url;
                HelpView helpView = new HelpView();
                helpView.setHelpPath(url);
                helpView.show(((Activity) PdfViewer.this.getContext()).getFragmentManager(), "HelpView");
            }
        };
        // The flag is saved as soon as help is due or forced, before the user responds to any
        // dialog.
        if (showHelpFirstTime || forceShow) {
            sharedPreferences.edit().putBoolean("help_shown", true).apply();
        }
        if (showHelpFirstTime) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage("This PDF form is editable. Tap on a free space to add your own text, image or input field.")
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(Utils.getLocalString("seeMoreButton", "See more"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            downloader.execute();
                        }
                    });
            builder.show();

        } else if (forceShow) {
            downloader.execute();
        }


    }

    /**
     * Maps a data-source type name to a text field subtype. An unknown name gives TEXT; a null
     * name makes the switch throw.
     */
    private FieldType getTextFieldTypeByDataType(String dataType) {
        FieldType type = FieldType.TEXT;
        switch (dataType) {
            case "address":
                type = FieldType.TEXT_ADDRESS;
                break;
            case "date":
                type = FieldType.TEXT_DATE;
                break;
            case "datetime":
                type = FieldType.TEXT_DATETIME;
                break;
            case "time":
                type = FieldType.TEXT_TIME;
                break;
            case "image":
                type = FieldType.TEXT_IMAGE;
                break;
            case "location":
                type = FieldType.TEXT_LOCATION;
                break;
            case "numeric":
                type = FieldType.TEXT_NUMBER;
                break;
            case "audio":
                type = FieldType.AUDIO;
                break;
        }
        return type;
    }

    /**
     * Builds the actions offered when a field is tapped, by field type. Types with no case get an
     * empty list apart from the two entries added below.
     */
    private List getActionsForField(PdfField field) {
        List actions = new ArrayList();
        switch (field.itemType) {
            case TEXT:
            case STATIC_TEXT:
                actions.addAll(getTextFieldActions(field));
                break;
            case IMAGE:
                actions.addAll(getImageFieldActions(field));
                break;
            case SIGNATURE:
                actions.addAll(getSignatureFieldActions(field));
                break;
            case QR_CODE_IMAGE:
            case BARCODE_IMAGE:
                actions.addAll(getBarcodeFieldActions(field));
                break;
            case MAP_IMAGE:
                actions.addAll(getMapImageFieldActions(field));
                break;
            case CHECKBOX:
                actions.addAll(getCheckboxFieldActions(field));
                break;
            case DROPDOWN:
                actions.addAll(getDropdownFieldActions(field));
                break;
            case RADIO:
                actions.addAll(getRadioFieldActions(field));
                break;
            case TEXT_ADDRESS:
                actions.add(new SetMapValueAction(getContext(), getControlId(),
                        "", field, 3));
                break;
            case TEXT_LOCATION:
                actions.add(new SetMapValueAction(getContext(), getControlId(),
                        "", field, 1));
                break;
            case TEXT_DATE:
                actions.add(new SetDateTimeValueAction(getContext(), "",
                        field, true, false));
                break;
            case TEXT_TIME:
                actions.add(new SetDateTimeValueAction(getContext(), "",
                        field, false, true));
                break;
            case TEXT_DATETIME:
                actions.add(new SetDateTimeValueAction(getContext(), "",
                        field, true, true));
                break;

            case TEXT_NUMBER:
                actions.add(new EditTextFieldValueAction(getContext(),
                        Utils.getLocalString("editButton", "Edit"), field, getControlId()));
                break;
            case AUDIO:
                actions.add(new SetAudioValueAction(getContext(), getControlId(), "", field));
                break;
            case TEXT_IMAGE:
                List textActions = new ArrayList();
                textActions.add(new DrawImageAction(getContext(), getControlId(),
                        "Signature link", field, 0));
                textActions.add(new SetPhotoValueAction(getContext(), getControlId(),
                        "Link on photo", field, 0));
                textActions.add(new SetMapValueAction(getContext(), getControlId(),
                        "Link to map image", field, 2));
                textActions.add(new SetBarCodeValueAction(getContext(), getControlId(), "Link to bar/qr image",
                        field, 1));
                // The four link actions are offered together through a single chooser entry.
                ChooseActionDialogAction action = createActionsChooser(textActions);
                actions.add(action);
                break;
        }

        // Index 0 holds Move and resize, index 1 holds Delete for user-added fields. For example,
        // a user-added text field with resizing gives [Move and resize, Delete, Edit, Font size].
        if (field.canEditPositionAndSize) {
            actions.add(0, new EditSizeAndPositionAction(Utils.getLocalString("PDFInputViewAdjustSize", "Move and resize"), field));
        }
        if (field.isUserField) {
            actions.add(1, new RemoveFieldAction(Utils.getLocalString("PDFInputViewDelete", "Delete"), field));
        }
        return actions;
    }


    /**
     * Wraps several actions in one entry that opens a chooser. The chosen action is recorded with
     * index -2 and its position in this list, which loadState resolves through
     * getDefaultActionsForField.
     */
    private ChooseActionDialogAction createActionsChooser(final List actions) {
        return new ChooseActionDialogAction(getContext(), "", actions, new MenuDialog.ActionSelectedListener() {
            @Override
            public void onActionSelected(Object action) {
                currentActionState.currentAction = (MenuAction) action;
                currentActionState.currentActionIndex = -2;
                currentActionState.currentActionSubIndex = actions.indexOf(action);
                currentActionState.pageNumber = currentPageView.getPageNumber();
                if (action instanceof SetItemValueAction)
                    ((SetItemValueAction) action).setFieldValueListener(currentPageView);
                ((MenuAction) action).run();
            }
        });
    }

    /**
     * The checkbox gets a toggle, whose title depends on its current value, and a Clear entry.
     */
    private List getCheckboxFieldActions(PdfField field) {
        List fieldActions = new ArrayList();
        fieldActions.add(new ChangeCheckedStateAction(Utils.getLocalString("PDFCheckboxSelect", "Select"),
                Utils.getLocalString("PDFCheckboxDeselect", "Deselect"), field));
        fieldActions.add(new ClearFieldAction(Utils.getLocalString("clearButton", "Clear"), field));
        return fieldActions;
    }

    /**
     * A radio can be selected or have its group and enable value edited.
     */
    private List getRadioFieldActions(PdfField field) {
        List fieldActions = new ArrayList();
        fieldActions.add(new CheckRadioButtonAction(Utils.getLocalString("PDFCheckboxSelect", "Select"), field));
        fieldActions.add(new EditRadioButtonOptions(
                Utils.getLocalString("PDFInputViewProperties", "Edit Properties"), field));


        return fieldActions;
    }

    /**
     * Choose value appears only when the field has options. Edit options, font size and Clear are
     * offered only for user-added dropdowns.
     */
    private List getDropdownFieldActions(final PdfField itemOptions) {
        List fieldActions = new ArrayList();

        if (itemOptions.options != null && !itemOptions.options.isEmpty()) {
            fieldActions.add(new ChooseDropdownValue("Choose value", itemOptions));
        }

        if (itemOptions.isUserField) {
            fieldActions.add(new EditDropdownFieldOptions(
                    Utils.getLocalString("PDFInputViewProperties", "Edit Properties"),
                    itemOptions));
            fieldActions.add(new ChangeFontSizeAction(getContext(), "Font size", itemOptions, new ChangeFontSizeAction.FontChangedListener() {
                @Override
                public void fontChanged(PdfField field, int size) {
                    currentPageView.setFontSize(itemOptions, size);
                }
            }));
            fieldActions.add(new ClearFieldAction(Utils.getLocalString("clearButton", "Clear"), itemOptions));
        }
        return fieldActions;
    }

    private List getMapImageFieldActions(PdfField field) {
        List fieldActions = new ArrayList();
        fieldActions.add(new SetMapValueAction(getContext(), getControlId(), Utils.getLocalString("PDFInputViewEdit", "Edit"),
                field, 4));
        fieldActions.add(new ClearFieldAction(Utils.getLocalString("clearButton", "Clear"), field));
        return fieldActions;
    }

    private List getBarcodeFieldActions(PdfField field) {
        List fieldActions = new ArrayList<>();
        fieldActions.add(new SetBarCodeValueAction(getContext(), getControlId(),
                Utils.getLocalString("PDFInputViewScan", "Scan"), field, 3));
        fieldActions.add(new ClearFieldAction(Utils.getLocalString("clearButton", "Clear"), field));
        return fieldActions;
    }

    private List getSignatureFieldActions(PdfField field) {
        List fieldActions = new ArrayList();
        fieldActions.add(new DrawImageAction(getContext(), getControlId(),
                Utils.getLocalString("PDFInputViewEdit", "Edit"), field, 1));
        fieldActions.add(new ClearFieldAction(Utils.getLocalString("clearButton", "Clear"), field));
        return fieldActions;
    }

    private List getImageFieldActions(PdfField field) {
        List fieldActions = new ArrayList();
        fieldActions.add(new SetPhotoValueAction(getContext(), getControlId(), "Take a photo", field, 1));
        fieldActions.add(new ChooseImageFromLibraryAction(getContext(), getControlId(), "Choose from library", field, 1));


        fieldActions.add(new DrawImageAction(getContext(), getControlId(),
                Utils.getLocalString("PDFInputViewAnnotate", "Draw on Photo"), field,
                1));
        fieldActions.add(new ClearFieldAction(Utils.getLocalString("clearButton", "Clear"), field));
        return fieldActions;
    }

    /**
     * Edit applies to every text field; font size is offered only for user-added ones.
     */
    private List getTextFieldActions(final PdfField itemOptions) {
        List fieldActions = new ArrayList();
        fieldActions.add(new EditTextFieldValueAction(getContext(),
                Utils.getLocalString("editButton", "Edit"), itemOptions, getControlId()));
        if (itemOptions.isUserField) {
            fieldActions.add(new ChangeFontSizeAction(getContext(), "Font size", itemOptions, new ChangeFontSizeAction.FontChangedListener() {
                @Override
                public void fontChanged(PdfField field, int size) {
                    currentPageView.setFontSize(itemOptions, size);
                }
            }));
        }
        return fieldActions;
    }


    /**
     * Called when the user has added a field. The new field's default action opens at once: a
     * single default runs directly, and several are offered through a chooser. A null or empty
     * list opens nothing, though the addition still counts as input.
     */
    @Override
    public void fieldAdded(PdfField field) {
        onUserInput();
        final List defaultActions = getDefaultActionsForField(field);
        if (defaultActions != null && !defaultActions.isEmpty()) {
            Object output = null;
            if (defaultActions.size() > 1) {
                // Present dialog
                output = createActionsChooser(defaultActions);

            } else {
                output = defaultActions.get(0);
                ((MenuAction) output).setListener(new MenuAction.RunActionListener() {
                    @Override
                    public void onRun(MenuAction task) {
                        currentActionState.currentAction = task;
                        currentActionState.currentActionSubIndex = 0;
                        currentActionState.currentActionIndex = -2;
                        currentActionState.pageNumber = currentPageView.getPageNumber();
                    }
                });
            }
            if (output instanceof SetItemValueAction)
                ((SetItemValueAction) output).setFieldValueListener(currentPageView);

            ((MenuAction) output).run();
        }


    }

    /**
     * Returns the actions that open right after a field is added. Null and an empty list both mean
     * none: CHECKBOX, RADIO, and TEXT with default actions off give null, and types with no case
     * give an empty list.
     */
    private List getDefaultActionsForField(final PdfField field) {
        List output = new ArrayList();
        MenuAction newAction;
        switch (field.itemType) {
            case TEXT:
            case STATIC_TEXT:
                // STATIC_TEXT still opens its editor when default actions are off.
                if (!showDefaultActionForControls && field.itemType != FieldType.STATIC_TEXT)
                    return null;
                newAction = new EditTextFieldValueAction(getContext(), "", field, getControlId());
                break;
            case IMAGE:
                output.add(new SetPhotoValueAction(getContext(), getControlId(), "Take a photo", field, 1));
                output.add(new ChooseImageFromLibraryAction(getContext(), getControlId(), "Choose from library", field, 1));


                output.add(new DrawImageAction(getContext(), getControlId(),
                        "Draw", field,
                        1, true));
                return output;
            case SIGNATURE:
                newAction = new DrawImageAction(getContext(), getControlId(), "", field, 1);
                break;
            case QR_CODE_IMAGE:
            case BARCODE_IMAGE:
                newAction = new SetBarCodeValueAction(getContext(), getControlId(), "",
                        field, 3);
                break;
            case MAP_IMAGE:
                newAction = new SetMapValueAction(getContext(), getControlId(), "", field, 4);
                break;
            case DROPDOWN:

                newAction = new EditDropdownFieldOptions("", field);

                output.add(newAction);
                return output;
            case CHECKBOX:
            case RADIO:
                return null;
            default: // do nothing special for other subtypes
                return output;


        }
        output.add(newAction);
        return output;
    }

    /**
     * @return list of MenuActions for creating new controls
     */
    private List<MenuAction> getAddControlActions() {
        List<MenuAction> actions = new ArrayList<>();
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarTextField", "Text input"), FieldType.TEXT));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarText", "Static text"), FieldType.STATIC_TEXT));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarSignature", "Signature"), FieldType.SIGNATURE));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarPhoto", "Photo/Draw"), FieldType.IMAGE));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarMap", "Map"), FieldType.MAP_IMAGE));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarCode", "Bar/QR code"), FieldType.BARCODE_IMAGE));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarCheckbox", "Checkbox"), FieldType.CHECKBOX));
        actions.add(new AddControlAction(Utils.getLocalString("PDFToolbarDropdown", "Dropdown list"), FieldType.DROPDOWN));
        // The radio entry asks for a group and values before adding its buttons.
        actions.add(new AddRadioControlAction(Utils.getLocalString("PDFToolbarRadio", "Radio button")));

        return actions;
    }

    @Override
    public void pageScaleChanged(PdfPageView view) {
        updateZoomingControls(view);
    }

    /**
     * Delegates to the selected page, which must exist.
     */
    public void setMultiline(PdfField field, boolean multiline) {
        currentPageView.setMultiline(field, multiline);
    }

    @Override
    public void interactionWithField(boolean value) {

    }

    /**
     * Passes the result of the text editor from processTextEditResult to
     * EditTextFieldValueAction.setExternalValue.
     */
    static class EditTextResult {
        public boolean isMultiline;
        public String text;
    }

    /**
     * A toolbar entry that adds a user field of controlType to the selected page at the tapped
     * point.
     */
    class AddControlAction extends MenuAction {
        private FieldType controlType;

        protected FieldType getControlType() {
            return controlType;
        }

        /**
         * -1 means no position set; the coordinates are then left out of the parameters.
         */
        private int x = -1, y = -1;

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public AddControlAction(String name, FieldType type) {
            super(name);
            this.controlType = type;
        }

        /**
         * Types without a case show no icon (0).
         */
        @Override
        public int getIcon() {
            switch (controlType) {
                case TEXT:
                    return R.drawable.text_field;
                case IMAGE:
                    return R.drawable.image_from_gallery;
                case MAP_IMAGE:
                    return R.drawable.map_image;
                case STATIC_TEXT:
                    return R.drawable.static_text;
                case SIGNATURE:
                    return R.drawable.signature;
                case CHECKBOX:
                    return R.drawable.checkbox;
                case DROPDOWN:
                    return R.drawable.dropdown_list;
                case BARCODE_IMAGE:
                case QR_CODE_IMAGE:
                    return R.drawable.barcode_image;
                case RADIO:
                    return R.drawable.radio_button;

            }
            return 0;
        }

        /**
         * Sends the JSON parameters to the page to create the field, then counts the addition as
         * user input.
         */
        @Override
        public void run() {
            super.run();
            JsonObject functionParams = new JsonObject();
            JsonElement params = getFunctionParams(functionParams);
            currentPageView.addUserField(controlType,
                    params.toString());
            onUserInput();

        }

        /**
         * Adds x and y when both are set and the subtype when it isn't blank. For example, a tap
         * at 100, 200 on a plain type gives {"x":100,"y":200}.
         */
        protected JsonObject getFunctionParams(JsonObject params) {
            if (x != -1 && y != -1) {
                params.addProperty("x", x);
                params.addProperty("y", y);
            }
            if (StringUtils.isNotBlank(controlType.subtype)) {
                params.addProperty("subtype", controlType.subtype);
            }
            return params;
        }
    }

    /**
     * Adds a group of radio buttons in one call, after asking the user for the group name and the
     * values.
     */
    class AddRadioControlAction extends AddControlAction {

        private List<String> values;
        private String groupName;

        public AddRadioControlAction(String title) {
            super(title, FieldType.RADIO);
        }

        /**
         * Requires groupName and values to be set first, which the dialog's complete callback
         * does. For group "g" with values a and b, controls is
         * [{"enableValue":"a","groupName":"g"},{"enableValue":"b","groupName":"g"}], alignment is
         * vertical, and the base class then adds the position.
         */
        @Override
        protected JsonObject getFunctionParams(JsonObject functionParams) {
            JsonArray controls = new JsonArray();
            for (String value : values) {
                JsonObject control = new JsonObject();
                control.addProperty("enableValue", value);
                control.addProperty("groupName", groupName);
                controls.add(control);
            }
            functionParams.add("controls", controls);
            functionParams.addProperty("alignment", "vertical");
            return super.getFunctionParams(functionParams);
        }

        @Override
        public void run() {
            // Existing group names come back as a JSON array of strings and are offered in the
            // dialog. super.run() is not called here.
            currentPageView.getRadioGroups(new AsyncHandler<String>() {
                @Override
                public void onError(Exception ex) {

                }

                @Override
                public void onSuccess(String result) {
                    List<String> values = new ArrayList<>();
                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(result).getAsJsonArray();

                    for (JsonElement element : array) {
                        String value = element.getAsString();
                        values.add(value);
                    }

                    AddRadioGroupDialog dialog = new AddRadioGroupDialog(PdfViewer.this.getContext(), R.style.CustomTheme_Dialog);
                    dialog.setGroups(values);
                    dialog.setEditCompleteListener(new AddRadioGroupDialog.OnEditCompleteListener() {
                        @Override
                        public void complete(final String groupName, List values) {
                            AddRadioControlAction.this.groupName = groupName;
                            AddRadioControlAction.this.values = values;

                            JsonObject functionParams = new JsonObject();
                            JsonElement params = AddRadioControlAction.this.getFunctionParams(functionParams);

                            // Several fields are created from one parameter set, one per value.
                            currentPageView.addMultipleUserFields(AddRadioControlAction.this.getControlType(),
                                    params.toString());

                        }
                    });
                    dialog.show();

                }
            });
        }

        @Override
        public int getIcon() {
            return R.drawable.radio_button;
        }
    }

    /**
     * Toggles a checkbox between its enable and disable values.
     */
    static class ChangeCheckedStateAction extends SetItemValueAction {
        private boolean isCheckAction = true;

        public ChangeCheckedStateAction(String checkTitle, String uncheckTitle, PdfField field) {
            // A checked field, whose value equals enableValue, is titled with the uncheck text;
            // otherwise it gets the check text.
            super(field.value.equals(field.enableValue) ? uncheckTitle : checkTitle, field);
            // A field at its disable value is checked when run; otherwise it is set to its disable
            // value.
            isCheckAction = field.value.equals(field.disableValue);
        }

        @Override
        public int getIcon() {
            return R.drawable.checkbox;
        }

        @Override
        public void run() {
            super.run();
            notifyValueChanged(isCheckAction ? getItemOptions().enableValue : getItemOptions().disableValue);
        }
    }

    /**
     * Removes the field from the selected page.
     */
    class RemoveFieldAction extends ItemMenuAction {

        public RemoveFieldAction(String title, PdfField field) {
            super(title, field);
        }

        @Override
        public int getIcon() {
            return 0;
        }

        @Override
        public void run() {
            super.run();
            currentPageView.removeField(getItemOptions());
        }
    }

    /**
     * Clears the field on the selected page. ChooseDropdownValue also uses it when OK is pressed
     * with nothing selected.
     */
    class ClearFieldAction extends ItemMenuAction {

        public ClearFieldAction(String title, PdfField field) {
            super(title, field);
        }

        @Override
        public int getIcon() {
            return R.drawable.clear_form;
        }

        @Override
        public void run() {
            super.run();
            currentPageView.clearField(getItemOptions());
        }
    }

    /**
     * Selects a radio by setting its enable value.
     */
    static class CheckRadioButtonAction extends SetItemValueAction {


        public CheckRadioButtonAction(String title, PdfField field) {
            super(title, field);

        }

        @Override
        public int getIcon() {
            return R.drawable.checkbox;
        }

        @Override
        public void run() {
            super.run();
            notifyValueChanged(getItemOptions().enableValue);
        }
    }

    /**
     * Shows the field's options as a single-choice list with the current value pre-checked, and
     * sets the checked option on OK. ArrayAdapter shows each action through its toString.
     */
    class ChooseDropdownValue extends ItemMenuAction {

        public ChooseDropdownValue(String title, PdfField field) {
            super(title, field);
        }

        @Override
        public int getIcon() {
            return R.drawable.dropdown_list;
        }

        @Override
        public void run() {
            super.run();
            List actions = new ArrayList();
            for (Option o : getItemOptions().options) {
                SetDropdownValueAction action = new SetDropdownValueAction(o, getItemOptions());
                actions.add(action);
            }
            final ListAdapter adapter = new ArrayAdapter(PdfViewer.this.getContext(), android.R.layout.select_dialog_singlechoice, actions);
            final CustomListDialog menuDialog = new CustomListDialog(PdfViewer.this.getContext(), false, null);

            menuDialog.getListView().setAdapter(adapter);
            menuDialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);


            menuDialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CustomListDialog d = (CustomListDialog) dialog;
                    int checkedItem = d.getListView().getCheckedItemPosition();
                    // With nothing checked, OK clears the field instead of setting a value.
                    if (checkedItem != ListView.INVALID_POSITION) {
                        SetDropdownValueAction action = (SetDropdownValueAction) adapter.getItem(checkedItem);
                        action.setFieldValueListener(currentPageView);
                        action.run();
                    } else {
                        ClearFieldAction clearFieldAction = new ClearFieldAction(StringUtils.EMPTY, getItemOptions());
                        clearFieldAction.run();
                    }
                }
            });


            menuDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    Utils.getLocalString("cancelButton", "Cancel"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            int index = 0;
            // Stays -1 when no option value equals the field's value, which leaves nothing
            // checked.
            int checkedIndex = -1;
            for (Option option : getItemOptions().options) {
                if (option.value.equals(getItemOptions().value)) {
                    checkedIndex = index;
                    break;
                }
                index++;
            }

            menuDialog.setCanceledOnTouchOutside(false);
            menuDialog.getClearButton().setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    menuDialog.getListView().setItemChecked(ListView.INVALID_POSITION, true);
                }
            });
            String clearText = Utils.getLocalString("multichoiceClearSelection", "Clear selection");
            menuDialog.getClearButton().setText(clearText);
            menuDialog.getListView().setItemChecked(checkedIndex, true);
            menuDialog.show();
        }
    }

    /**
     * Sets a dropdown field to one option's value and is titled with that option's title.
     */
    static class SetDropdownValueAction extends SetItemValueAction {
        private Option option;

        public SetDropdownValueAction(Option option, PdfField field) {
            super(option.title, field);
            this.option = option;
        }

        @Override
        public int getIcon() {
            return R.drawable.dropdown_list;
        }

        @Override
        public void run() {
            super.run();
            notifyValueChanged(option.value);
        }
    }

    /**
     * Lets the user edit a copy of the dropdown options, then sends them to the page as a JSON
     * array.
     */
    class EditDropdownFieldOptions extends ItemMenuAction {


        public EditDropdownFieldOptions(String title, PdfField field) {
            super(title, field);


        }

        @Override
        public int getIcon() {
            return R.drawable.dropdown_list;
        }

        @Override
        public void run() {
            super.run();
            final PdfField itemOptions = getItemOptions();
            List list = new ArrayList();
            if (itemOptions.options != null)
                list.addAll(itemOptions.options);
            EditDropdownOptionsDialog dialog = new EditDropdownOptionsDialog(PdfViewer.this.getContext(), list);
            dialog.setTitle(Utils.getLocalString("pdfFieldPropertiesTitle", "Properties"));
            dialog.setEditCompleteListener(new EditDropdownOptionsDialog.OnEditCompleteListener() {
                @Override
                public void complete(List options) {
                    JsonArray array = new JsonArray();
                    // Each option becomes {"title": ..., "value": ...}, in list order.
                    for (Object o : options) {
                        Option option = (Option) o;
                        JsonObject item = new JsonObject();
                        item.addProperty("title", option.title);
                        item.addProperty("value", option.value);
                        array.add(item);
                    }

                    currentPageView.setFieldOptions(itemOptions, array.toString());
                }
            });
            dialog.show();
        }
    }

    /**
     * Edits a radio's group name and enable value. Existing groups are offered as suggestions, and
     * the result is sent to the page as {"groupName": ..., "value": ...}.
     */
    class EditRadioButtonOptions extends ItemMenuAction {


        public EditRadioButtonOptions(String title, PdfField field) {
            super(title, field);
        }

        @Override
        public int getIcon() {
            return R.drawable.radio_button;
        }

        @Override
        public void run() {
            super.run();
            currentPageView.getRadioGroups(new AsyncHandler<String>() {
                @Override
                public void onError(Exception ex) {

                }

                @Override
                public void onSuccess(String groupsString) {
                    List<String> values = new ArrayList<>();
                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(groupsString).getAsJsonArray();

                    for (JsonElement element : array) {
                        String value = element.getAsString();
                        values.add(value);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PdfViewer.this.getContext());
                    View parent = View.inflate(PdfViewer.this.getContext(), R.layout.edit_radio_options_dialog, null);


                    final ImageButton pickButton = parent.findViewById(R.id.show_groups_button);

                    final AutoCompleteTextView groups = parent.findViewById(R.id.group_name_edit);
                    groups.setText(getItemOptions().name);
                    final EditText value = parent.findViewById(R.id.value_edit);
                    value.setText(getItemOptions().enableValue);

                    ((TextView) parent.findViewById(R.id.group_name_text)).setText(Utils.getLocalString("pdfRadioButtonGroup", "Radio Button Group"));
                    ((TextView) parent.findViewById(R.id.value_text)).setText(Utils.getLocalString("pdfRadioEnableValue", "Enable Value"));


                    ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(PdfViewer.this.getContext(),
                            android.R.layout.simple_list_item_1, values);
                    groups.setAdapter(suggestionAdapter);
                    builder.setView(parent);
                    final AlertDialog groupsDialog = builder.create();


                    groupsDialog.setButton(DialogInterface.BUTTON_POSITIVE, Utils.getLocalString("okButton", "OK"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String groupName = groups.getText().toString();
                                    String enableValue = value.getText().toString();

                                    JsonObject fieldOptions = new JsonObject();
                                    fieldOptions.addProperty("groupName", groupName);
                                    fieldOptions.addProperty("value", enableValue);
                                    currentPageView.setFieldOptions(getItemOptions(), fieldOptions.toString());

                                    dialog.dismiss();
                                }
                            });
                    groupsDialog.setButton(DialogInterface.BUTTON_NEGATIVE, Utils.getLocalString("cancelButton", "Cancel"),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });


                    pickButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            groups.showDropDown();
                        }
                    });
                    groups.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // OK is enabled only while both boxes are non-blank, and this is
                            // checked again on each edit of either box.
                            groupsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(StringUtils.isNotBlank(s) && StringUtils.isNotBlank(value.getText()));
                        }
                    });

                    value.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            groupsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(StringUtils.isNotBlank(s) && StringUtils.isNotBlank(groups.getText()));
                        }
                    });

                    groupsDialog.show();
                }
            });
        }
    }

    /**
     * Edits a text field in CustomTextDialog. The dialog returns its result through the activity
     * result bus under the type "textEdit", which processTextEditResult turns into an
     * EditTextResult for setExternalValue.
     */
    class EditTextFieldValueAction extends SetValueFromActivityAction {


        public EditTextFieldValueAction(Context context, String name, PdfField field, String controlId) {
            super(context, name, field, controlId);
        }

        @Override
        public int getIcon() {
            return R.drawable.text_field;
        }

        @Override
        public void run() {
            super.run();
            PdfField field = getItemOptions();


            CustomTextDialog dialog = new CustomTextDialog();
            dialog.setCancelable(false);
            dialog.setItemOptions(field);
            dialog.setParentControlId(PdfViewer.this.getControlId());
            // The multiline toggle is offered only for user-added TEXT fields whose multiline flag
            // is known.
            dialog.setCanChangeMultiline(field.isUserField &&
                    field.isMultiline != null &&
                    field.itemType == FieldType.TEXT);

            SBundle sbundle = new SBundle(PdfViewer.this.getControlId());
            // The request code ties the dialog's result to this control, so onActivityResult
            // accepts it.
            int requestCode = ActivityResultBus.getInstance().generateRequestCode(sbundle);
            sbundle.getBundle().putString("activityResultType", "textEdit");
            dialog.setRequestCodeForActivityResult(requestCode);
            dialog.show(((Activity) getContext()).getFragmentManager(), "TextEdit");
        }

        @Override
        public void setExternalValue(Object value) {
            EditTextResult result = (EditTextResult) value;
            Boolean isMultiline = getItemOptions().isMultiline;
            // The page's multiline mode changes only when the flag is known and differs; the text
            // is then set in either case.
            if (isMultiline != null && isMultiline != result.isMultiline) {
                PdfViewer.this.setMultiline(getItemOptions(), result.isMultiline);
            }
            notifyValueChanged(result.text);

        }
    }

    /**
     * Asks the page script to put the field into move-and-resize mode; super.run() is not called.
     */
    class EditSizeAndPositionAction extends ItemMenuAction {
        public EditSizeAndPositionAction(String title, PdfField field) {
            super(title, field);
        }

        @Override
        public int getIcon() {
            return 0;
        }

        @Override
        public void run() {
            currentPageView.getJsInterface().callJavascript("editSizeAndPosition(" + getItemOptions().fieldId + ", true);");

        }
    }

    /**
     * Serializable state from getState. The fixed serialVersionUID keeps saved instances readable
     * while the fields stay compatible.
     */
    private static class State implements Serializable {
        public String stateString = StringUtils.EMPTY;
        public int activePage;

        public CurrentActionState currentActionState;
        private static final long serialVersionUID = 758275682416618666L;
        public PdfField fieldForAction;
    }

    private class PdfFormDownloadTask extends FileDownloadTask {

        private boolean notConnected = false;
        private boolean isPreview;

        public PdfFormDownloadTask(Context context, String url, boolean cache, boolean isPreview) {
            super(context, url, cache);
            this.isPreview = isPreview;
        }

        @Override
        protected File doInBackground(Void... params) {
            String url = getUrl();
            Timber.d("Load pdf from " + getUrl());
            if (url.startsWith("file://")) {
                return new File(Uri.parse(url).getPath());
            }
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (result == null || isHasErrors()) {
                if (notConnected) {
                    showNoConnectionError();
                } else {
                    showNoPdfError();
                }
            } else {
                filePath = result.getPath();
                if (!filePath.startsWith("file://"))
                    filePath = "file://" + result.getPath();

                loadPdf();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlg.setMessage(Utils.getLocalString("pdfDownload", "Downloading PDF" + '…'));
            // Connectivity is checked once before the download and decides which error
            // onPostExecute shows.
            if (!Utils.isConnected())
                notConnected = true;
        }
    }

    /**
     * Creates a hidden WebView that loads the preload page to read document info before any page
     * is shown. Its callbacks are posted to the main thread. When the info arrives,
     * onDocumentPreLoaded runs before reportPdfInfo.
     */
    private void loadPdf() {
        WebView fieldsHandler = new WebView(getContext());
        WebSettings settings = fieldsHandler.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // The preload page may read the local PDF through file URLs, while universal access from
        // file URLs stays off.
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // WebView debugging is enabled only in debuggable builds.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        fieldsHandler.setWebChromeClient(new WebChromeClient());
        fieldsHandler.setWebViewClient(new WebViewClient());
        PreloadJsInterface handler = new PreloadJsInterface(fieldsHandler);
        handler.setWebAppListener(new WebAppInterface.WebAppListener() {
            @Override
            public void renderProgress(final int complete, int total) {
                Timber.d("Rendering progress: " + complete + "/" + total);
                post(new Runnable() {
                    @Override
                    public void run() {
                        PdfViewer.this.renderProgress(complete, 1);
                    }
                });
            }

            @Override
            public void reportError(final String message) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PdfViewer.this.reportError(message);
                    }
                });

            }

            @Override
            public void reportPdfInfo(final PdfInfo info) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PdfViewer.this.onDocumentPreLoaded(info);
                        PdfViewer.this.reportPdfInfo(info);
                    }
                });
            }

            @Override
            public void newFieldRequest(int x, int y) {

            }

            @Override
            public void fieldAdded(PdfField pdfField) {
            }

            @Override
            public void setCurrentField(PdfField pdfField) {
            }

            @Override
            public void interactionWithField(boolean isInteracted) {
            }

            @Override
            public void reportFieldChanged(final boolean isUserAction, final PdfField field) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        PdfViewer.this.reportFieldChanged(isUserAction, field);
                    }
                });
            }

            public void pageStateChanged(PdfPageView pageView) {

            }

            @Override
            public void pageSizeChanged(int pageNumber, float width, float height, float minScale, float maxScale) {

            }

            @Override
            public void stateRestored() {

            }

            @Override
            public void scaleChanged(float scale, float x, float y) {

            }

            @Override
            public String pathRequested() {
                // The preload page reads the PDF from the same path as the page views.
                return filePath;
            }

            @Override
            public void requestPassword(String passwordCallback) {
                PdfViewer.this.requestPassword(passwordCallback);
            }

            @Override
            public void requestValue(PdfField field) {

            }

            @Override
            public void onDocumentLoaded() {

            }
        });
        Timber.d("Load pdf called");
        // Added as a GONE child; it only reports info and is never shown.
        fieldsHandler.setVisibility(GONE);
        addView(fieldsHandler);
        final WebView finalFieldsHandler = fieldsHandler;
        // The load is posted so the WebView starts after it has been added to this view.
        post(new Runnable() {
            @Override
            public void run() {
                finalFieldsHandler.loadUrl("file:///android_asset/pdfviewer/preload.html");
            }
        });
    }
}
