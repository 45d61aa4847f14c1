package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Opens the maps app with directions to the location of the button's field (of the record, or of
 * the form's input with that id).
 */
public class GetDirectionsButtonListener implements Executor {

    private final Context context;
    private final SFormValue formValue;
    private final GetDirectionsButton button;

    public GetDirectionsButtonListener(Context context, SFormValue formValue, GetDirectionsButton button) {
        this.context = context;
        this.formValue = formValue;
        this.button = button;
    }

    private String getDestination() {
        FieldId fieldId = button.getLocationFieldId();
        if (formValue == null || fieldId == null || fieldId.isDontUse()) {
            return null;
        }
        DatasourceItem item = formValue.getDatasourceItem();
        SValue value = item == null ? null : DataSourceUtils.getValueFromDSByFiledId(item, fieldId.getId(item.getDataSourceId()));
        if (value == null) {
            value = formValue.getValueByControlId(fieldId.getId());
        }
        if (value instanceof SLocationValue && !value.isEmpty()) {
            SLocationValue location = (SLocationValue) value;
            return location.getLatitude() + "," + location.getLongitude();
        }
        return value == null || value.isEmpty() ? null : StringUtils.trimToNull(value.getTextValue());
    }

    @Override
    public void execute() {
        String destination = getDestination();
        if (destination == null) {
            Toast.makeText(context, Utils.getLocalString("noLocation", "No location to get directions to"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?daddr=" + Uri.encode(destination)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
            Toast.makeText(context, "No maps application found on device", Toast.LENGTH_SHORT).show();
        }
    }
}
