package com.solrafen.snappii.ui.view.PDFForms;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks for the group of new radio buttons (a new name or one of the page's groups) and their enable values,
 * one a line: a button each.
 */
public class AddRadioGroupDialog extends Dialog {

    public interface OnEditCompleteListener {
        void complete(String groupName, List values);
    }

    private List<String> groups = new ArrayList<>();
    private OnEditCompleteListener editCompleteListener;

    public AddRadioGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_radio_group_dialog);
        setTitle(Utils.getLocalString("PDFToolbarRadio", "Radio button"));

        final AutoCompleteTextView groupEdit = findViewById(R.id.group_name_edit);
        final EditText valuesEdit = findViewById(R.id.value_edit);
        Button okButton = findViewById(R.id.ok_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        ((TextView) findViewById(R.id.group_name_text)).setText(Utils.getLocalString("pdfRadioButtonGroup", "Radio Button Group"));
        ((TextView) findViewById(R.id.value_text)).setText(Utils.getLocalString("pdfRadioValues", "Values (one a line)"));
        okButton.setText(Utils.getLocalString("okButton", "OK"));
        cancelButton.setText(Utils.getLocalString("cancelButton", "Cancel"));

        groupEdit.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, groups));
        findViewById(R.id.show_groups_button).setOnClickListener(v -> groupEdit.showDropDown());
        okButton.setOnClickListener(v -> {
            List<String> values = new ArrayList<>();
            for (String line : valuesEdit.getText().toString().split("\n")) {
                if (StringUtils.isNotBlank(line)) {
                    values.add(line.trim());
                }
            }
            String groupName = groupEdit.getText().toString().trim();
            if (groupName.isEmpty() || values.isEmpty()) {
                return;
            }
            dismiss();
            if (editCompleteListener != null) {
                editCompleteListener.complete(groupName, values);
            }
        });
        cancelButton.setOnClickListener(v -> cancel());
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public void setEditCompleteListener(OnEditCompleteListener editCompleteListener) {
        this.editCompleteListener = editCompleteListener;
    }
}
