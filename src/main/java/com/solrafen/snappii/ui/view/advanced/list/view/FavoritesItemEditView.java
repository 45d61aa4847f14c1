package com.solrafen.snappii.ui.view.advanced.list.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Favorites copied from a list are edited in the update form; referencing ones only get a new name
 */
public class FavoritesItemEditView extends DefaultItemEditView {

    private final Context context;

    public FavoritesItemEditView(AdvancedControl control, Context context) {
        super(control);
        this.context = context;
    }

    @Override
    public void edit(DatasourceItem item, DatasourceItem parentItem) {
        if (FavoritesUtils.getItemMode(item) != FavoritesUtils.FavoritesMode.REFERENCE) {
            super.edit(item, parentItem);
            return;
        }
        SValue nameValue = (SValue) item.getValues().get("favoritesRowName");
        final EditText input = new EditText(context);
        input.setText(nameValue != null ? nameValue.getTextValue() : "");
        new AlertDialog.Builder(context)
                .setTitle(Utils.getLocalString("enterNameTitle", "Enter name"))
                .setView(input)
                .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> {
                    String text = input.getText().toString();
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    item.getRawValues().put("favoritesRowName", text);
                    String result;
                    try {
                        if (DataSourceManager.getInstance().update(item.getDataSourceId(), item.getPrimaryKey(), item.getRawValues()).isSuccess()) {
                            if (nameValue != null) {
                                nameValue.setTextValue(text);
                            }
                            result = Utils.getLocalString("formSubmissionMessage");
                        } else {
                            result = Utils.getLocalString("error");
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                        result = Utils.getLocalString("error");
                    }
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                })
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), null)
                .show();
    }
}
