/*
 * Button that receives a file picked in another app, turns its URI into a path and opens a PDF
 * form with that file. onActivityResult accepts only results for this control. openForm resolves
 * the URI in a ResolveFileContentTask, and navigateToForm builds the form value and pushes it with
 * this control as the parent.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.utils.ResolveFileContentTask;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SPdfFormValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SPdfFormButtonView extends SCustomButtonView implements WaitActivityResult {
    public SPdfFormButtonView(Context context, Control control) {
        super(context, control);
    }

    /**
     * open form that was choose by user
     **/
    private void navigateToForm(String filePath) {
        // The form value is keyed by the control that getPdfControl derives from this button's
        // control, not by this button's own id.
        SnappiiButton scanControl = PdfFormControl.getPdfControl(getControl());
        SPdfFormValue pdfFormValue = new SPdfFormValue();
        pdfFormValue.setControlId(scanControl.getControlId());
        pdfFormValue.setPath(StringUtils.isEmpty(Uri.parse(filePath).getScheme()) ? "file://" + filePath : filePath);

        SFormValue scanFromValue = new SFormValue(getControlId());
        scanFromValue.addControlValue(pdfFormValue);
        Bundle parentControlIdMap = new Bundle();
        parentControlIdMap.putString("parentControlId", getControlId());

        NavigationAction navigationAction = NavigationAction.DEFAULT;
        SnappiiApplication.getFormManager().pushForm(scanFromValue, navigationAction, parentControlIdMap);
    }

    private void openForm(Intent data) {
        // Navigation happens in onPostExecute, after the task has turned the URI into a path.
        new ResolveFileContentTask(getContext()) {
            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                navigateToForm(filePath);
            }
        }.execute(data.getData());
    }

    @Override
    public boolean onActivityResult(SBundle sBundle) {
        // Returning false leaves results meant for other controls to them.
        if (!sBundle.getControlId().equals(getControlId())) {
            return false;
        }
        try {
            // Cancelled results and other result types are ignored.
            if (sBundle.getResultCode() == Activity.RESULT_OK) {
                Bundle bundle = sBundle.getBundle();
                String activityResultType = bundle.getString("activityResultType");
                if ("chooseFromAnotherApp".equals(activityResultType)) {
                    Intent fileUri = sBundle.getData();
                    // A picker result without a URI is logged and reported to the user with a
                    // toast.
                    if (fileUri.getData() == null) {
                        Timber.e("onActivityResult returned Uri is null");
                        Toast.makeText(getContext(), Utils.getLocalString("error", "Unknown error"), Toast.LENGTH_SHORT)
                                .show();
                        return false;
                    }
                    openForm(fileUri);
                }
            }
        } catch (Exception e) {
            // A caught exception is logged and reported as handled with true. Every other path
            // returns false, including the one that starts openForm.
            Timber.e(e);
            return true;
        }

        return false;
    }
}
