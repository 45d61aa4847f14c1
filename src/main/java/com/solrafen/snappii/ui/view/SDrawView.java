/*
 * Wraps a drawing canvas as a form view that holds no form value: getValue returns null, and
 * setValue and setSViewListener do nothing. The app menu gets two items, share and clear. Share
 * writes the current bitmap to a PNG in app pictures storage and offers it through a chooser with
 * a FileProvider Uri. Back presses go first to the canvas; if it does not consume them and there
 * are unsaved changes, a confirmation dialog blocks exit. The dialog is dismissed when the view is
 * destroyed.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.draw.view.DrawView;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class SDrawView extends DrawView implements SView, WantToAppMenu, BackButtonListener, ViewLifecycleListener {

    private String controlId;
    /**
     * Set true once the user confirms exit, so the back press that follows goes through without a
     * second dialog; Cancel resets it to false.
     */
    private boolean ignoreChanges;


    /**
     * Kept so onDestroyView can dismiss the dialog if it is still showing.
     */
    private AlertDialog dialog = null;

    public SDrawView(Context context, Options options) {
        super(context, options);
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
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        this.setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        // do nothing
    }

    /**
     * The canvas fills its parent, uses the app theme's foreground and background colours, and
     * draws on a white page.
     */
    public static SDrawView createView(Context context, Control control) {
        control.getFrame();
        AppThemeLite appTheme = SnappiiApplication.getAppTheme();
        Options options = new Options();
        options.width = ViewGroup.LayoutParams.MATCH_PARENT;
        options.height = ViewGroup.LayoutParams.MATCH_PARENT;
        options.foregroundColor = appTheme.getForegroundColor();
        options.backgroundColor = appTheme.getBackgroundColor();
        options.pageColor = Color.WHITE;
        SDrawView view = new SDrawView(context, options);
        view.setControlId(control.getControlId());
        return view;
    }

    @Override
    public SValue getValue() {
        return null;
    }

    @Override
    public void setValue(SValue value) {
        //do nothing
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        List<CustomMenuItem> items = new ArrayList<CustomMenuItem>();
        CustomMenuItem item = new CustomMenuItem();
        // Any failure while saving or sharing is only logged; the user sees no message.
        item.action = new Runnable() {
            @Override
            public void run() {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    File file = saveBitmap();

                    Uri uriFile = FileUtils.convertUriForFileProvider(getContext(), file);
                    share.putExtra(Intent.EXTRA_STREAM, uriFile);
                    // Grants read access on the Uri to the receiving app, so it can open the PNG.
                    FileUtils.grantUriPermissionForFileProvider(getContext(), uriFile, share);

                    getContext().startActivity(Intent.createChooser(share, com.solrafen.snappii.utils.Utils.getLocalString("shareOptionsTitle",
                            "Share Image")));
                } catch (Exception e) {
                    Timber.e(e, "On share drawing");
                }
            }
        };
        item.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.abc_ic_menu_share_mtrl_alpha, null);
        items.add(item);

        CustomMenuItem item2 = new CustomMenuItem();
        item2.icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_white_48dp, null);
        item2.action = new Runnable() {

            @Override
            public void run() {
                SDrawView.this.clear();
            }
        };
        items.add(item2);
        return items;
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns true when the back press is consumed, either by the canvas itself or by showing
        // the dialog. It returns false, letting navigation go ahead, when there are no changes or
        // exit was already confirmed.
        boolean result = onBackPressed();
        if (!result && hasChanges()) {
            if (!ignoreChanges) {
                dialog = new AlertDialog.Builder(getContext())
                        .setMessage(com.solrafen.snappii.utils.Utils.getLocalString("backFromDrawEditorMessage",
                                "Do you really want to exit? All your data will be lost."))
                        .setCancelable(false)
                        .setNegativeButton(com.solrafen.snappii.utils.Utils.getLocalString("cancelButton", "Cancel"), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            ignoreChanges = false;
                        })
                        .setPositiveButton(com.solrafen.snappii.utils.Utils.getLocalString("okButton", "okButton"), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            // Setting the flag before calling the activity's onBackPressed makes
                            // that second pass return false instead of showing the dialog again.
                            ignoreChanges = true;
                            Context context = getContext();
                            if (context instanceof Activity) {
                                ((Activity) context).onBackPressed();
                            }

                        }).create();
                dialog.show();
                result = true;
            }
        }

        return result;
    }

    private File saveBitmap() throws IOException {
        // Named from the current milliseconds, for example 1712345678901.png; the stream is closed
        // by try-with-resources even if compress throws.
        File file = InternalStorageProvider.getInstance().getAppStorage().pictures().newFile(Long.toString(System.currentTimeMillis()) + ".png");
        file.createNewFile();
        try (FileOutputStream ostream = new FileOutputStream(file)) {
            Bitmap bitmap = getBitmap();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
        }
        return file;
    }

    @Override
    public void onDestroyView() {
        // Only a dialog that is still showing is dismissed, so a null or already closed dialog is
        // skipped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
