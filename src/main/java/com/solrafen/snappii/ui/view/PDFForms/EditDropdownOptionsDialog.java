/*
 * Lets the user edit a list of dropdown options in a dialog. A ListView shows the options through
 * OptionsListArrayAdapter, and each row has a delete button; a text box and an Add button append
 * new options. The adapter is the only store of the working list: Add and the row delete buttons
 * change it, and a data set observer keeps OK enabled only while it holds at least one item. OK
 * copies the adapter's items, hands them to the OnEditCompleteListener, and then dismisses the
 * dialog. The views exist only after onCreate, which Dialog runs when it is first shown, so the
 * helpers that read them depend on that order.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class EditDropdownOptionsDialog extends Dialog {
    private ListView optionsList;
    private TextView valueTitle;
    private EditText valueEdit;
    private Button addButton;
    private Button okButton;
    private Button cancelButton;

    private OnEditCompleteListener editCompleteListener;
    /**
     * Handed directly to the ArrayAdapter in onCreate, which works on this list itself, so adds
     * and deletes in the dialog change it in place whether the user then presses OK or Cancel; a
     * fixed-size list would make those changes throw.
     */
    private List initialOptions;

    public EditDropdownOptionsDialog(Context context, List options) {
        super(context);
        initialOptions = options;
    }

    public interface OnEditCompleteListener {
        void complete(List options);
    }

    /**
     * Copies the adapter's current items, in display order, into a new list, so the listener gets
     * a snapshot that later adapter changes do not touch; it reads optionsList, so it can run only
     * after onCreate.
     */
    private List getOptions() {
        List dataSource = new ArrayList();
        ArrayAdapter adapter = (ArrayAdapter) optionsList.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            dataSource.add(adapter.getItem(i));
        }

        return dataSource;
    }

    /**
     * Sets the label and button texts from Utils.getLocalString, passing each key with an English
     * text; it runs last in onCreate because all four views must already be found.
     */
    private void localize() {
        valueTitle.setText(Utils.getLocalString("valueTitle", "Value"));
        addButton.setText(Utils.getLocalString("addButton", "Add"));
        okButton.setText(Utils.getLocalString("okButton", "OK"));
        cancelButton.setText(Utils.getLocalString("cancelButton", "Cancel"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dropdown_options_dialog);

        optionsList = (ListView) findViewById(R.id.options_list);
        valueTitle = (TextView) findViewById(R.id.value_text);
        valueEdit = (EditText) findViewById(R.id.value_edit);
        addButton = (Button) findViewById(R.id.add_option_button);
        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter adapter = (ArrayAdapter) optionsList.getAdapter();

                // The entered text becomes both the option's title and its value, untrimmed, so
                // typing " Red " stores " Red " twice; adapter.add notifies observers, which
                // enables OK again.
                adapter.add(new Option(valueEdit.getText().toString(), valueEdit.getText().toString()));

                // Clearing the box fires the TextWatcher below, which disables Add until non-blank
                // text is typed again.
                valueEdit.setText("");
                valueEdit.requestFocus();
            }
        });

        valueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // StringUtils.isNotBlank is false for empty and whitespace-only text, so such
                // input leaves Add disabled.
                addButton.setEnabled(StringUtils.isNotBlank(s));
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, OK just closes the dialog, and in both
                // cases the dialog is dismissed.
                if (editCompleteListener != null) {
                    final List options = getOptions();
                    editCompleteListener.complete(options);
                }

                EditDropdownOptionsDialog.this.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog without calling the edit-complete listener.
                EditDropdownOptionsDialog.this.cancel();
            }
        });

        final ArrayAdapter adapter = new OptionsListArrayAdapter(getContext(), initialOptions);

        // Both callbacks recompute OK's enabled state from the current count, so deleting the last
        // option disables OK and adding one enables it again.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onInvalidated();
                okButton.setEnabled(adapter.getCount() > 0);
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                okButton.setEnabled(adapter.getCount() > 0);
            }
        });
        optionsList.setAdapter(adapter);

        localize();
    }

    public void setEditCompleteListener(OnEditCompleteListener editCompleteListener) {
        this.editCompleteListener = editCompleteListener;
    }

    /**
     * Renders each option's title in a row with a delete button, reusing recycled rows through
     * convertView.
     */
    private static class OptionsListArrayAdapter extends ArrayAdapter {
        public OptionsListArrayAdapter(Context context, List objects) {
            super(context, R.layout.dropdown_options_list_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.dropdown_options_list_item, null);
            }

            final Option option = (Option) getItem(position);

            final TextView titleView = (TextView) convertView.findViewById(R.id.text1);
            final ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete_option);

            titleView.setText(option.title);
            // A new click listener is set on every bind because convertView is recycled, so the
            // button always removes the option this row currently shows, not the one it held when
            // first inflated.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove() already notifies observers of a change; the extra invalidate call
                    // also runs the observer's onInvalidated, and both callbacks refresh OK.
                    remove(option);
                    OptionsListArrayAdapter.this.notifyDataSetInvalidated();
                }
            });

            return convertView;
        }
    }
}
