package com.solrafen.snappii.ui.view.PDFForms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Edits the text of a PDF form's text field. Its result goes, as an activity's would, in the bundle that the
 * viewer registered on the ActivityResultBus for the request code, to the viewer (the view with the parent
 * control id's hash as id).
 */
public class CustomTextDialog extends DialogFragment {
    public static final String RESULT_TEXT_KEY = "com.solrafen.snappii.ui.view.PDFForms.CustomTextDialog.RESULT_TEXT_KEY";
    public static final String RESULT_MULTILINE_KEY = "com.solrafen.snappii.ui.view.PDFForms.CustomTextDialog.RESULT_MULTILINE_KEY";

    private PdfField itemOptions;
    private String parentControlId;
    private boolean canChangeMultiline;
    private int requestCode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_text_dialog, null);
        final EditText textEdit = view.findViewById(R.id.text_edit);
        final CheckBox multilineCheck = view.findViewById(R.id.multiline_check);
        boolean multiline = Boolean.TRUE.equals(itemOptions.isMultiline);
        setMultiline(textEdit, multiline);
        if (itemOptions.maxLength > 0) {
            textEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(itemOptions.maxLength)});
        }
        textEdit.setText(itemOptions.value);
        multilineCheck.setText(Utils.getLocalString("pdfMultilineText", "Multiline"));
        multilineCheck.setChecked(multiline);
        multilineCheck.setVisibility(canChangeMultiline ? View.VISIBLE : View.GONE);
        multilineCheck.setOnCheckedChangeListener((button, checked) -> setMultiline(textEdit, checked));
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringUtils.defaultIfBlank(itemOptions.name, Utils.getLocalString("editButton", "Edit")))
                .setView(view)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"),
                        (dialog, which) -> sendResult(textEdit.getText().toString(), multilineCheck.isChecked()))
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .create();
    }

    private static void setMultiline(EditText edit, boolean multiline) {
        edit.setInputType(multiline ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
    }

    private void sendResult(String text, boolean multiline) {
        SBundle bundle = ActivityResultBus.getInstance().getData(requestCode);
        View viewer = getActivity().findViewById(parentControlId.hashCode());
        if (bundle == null || !(viewer instanceof WaitActivityResult)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_TEXT_KEY, text);
        data.putExtra(RESULT_MULTILINE_KEY, multiline);
        bundle.setResultCode(Activity.RESULT_OK);
        bundle.setData(data);
        ((WaitActivityResult) viewer).onActivityResult(bundle);
        bundle.setResultCode(Activity.RESULT_CANCELED); // handed over: not again when the form resumes
    }

    public void setItemOptions(PdfField itemOptions) {
        this.itemOptions = itemOptions;
    }

    public void setParentControlId(String parentControlId) {
        this.parentControlId = parentControlId;
    }

    public void setCanChangeMultiline(boolean canChangeMultiline) {
        this.canChangeMultiline = canChangeMultiline;
    }

    public void setRequestCodeForActivityResult(int requestCode) {
        this.requestCode = requestCode;
    }
}
