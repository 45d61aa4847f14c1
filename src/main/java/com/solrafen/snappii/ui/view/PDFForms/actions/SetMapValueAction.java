/*
 * Sets a PDF field from a location picked in LocationInActivity. The stored type chooses the form
 * of the result: coordinates, a map image link, an address, or a rendered map image. run() asks
 * the location provider to check location access, then launches the activity with a request code
 * from ActivityResultBus. The returned location comes back through setExternalValue, which
 * converts it and notifies the listener. The same instance handles both halves, so its type must
 * stay unchanged between them.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.ui.activities.LocationInActivity;
import com.solrafen.snappii.ui.view.PDFForms.FieldType;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.values.SLocationValue;

import io.reactivex.observers.DisposableSingleObserver;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SetMapValueAction extends SetValueFromActivityAction {

    /**
     * The four constants are the accepted values of type. They select both the icon and the
     * conversion in setExternalValue.
     */
    public static final int MAP_COORDINATES = 1;
    public static final int MAP_IMAGE_LINK = 2;
    public static final int MAP_ADDRESS = 3;
    public static final int MAP_IMAGE = 4;
    private int type;

    public SetMapValueAction(Context context, String parentControlId, String text, PdfField fieldOptions, int type) {
        super(context, text, fieldOptions, parentControlId);
        this.type = type;
    }

    private void startIntent() {
        SBundle sBundle = new SBundle(getParentControlId());
        // The request code is generated for this bundle. The bundle carries the result type "map"
        // and the field id that belong with this request code.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
        Intent intent = new Intent(getContext(), LocationInActivity.class);
        intent.putExtra("fieldId", getItemOptions().fieldId);
        sBundle.getBundle().putString("activityResultType", "map");
        sBundle.getBundle().putInt("fieldId", getItemOptions().fieldId);
        getActivityStarter().startActivityForResult(intent, requestCode);
    }

    private void startLocationActivity() {
        // The context must be an RxPermissionDispatcherActivity, or the cast throws.
        SnappiiApplication.getInstance().getAppModule().getLocationProvider().getStrategy()
                .checkLocation((RxPermissionDispatcherActivity) getContext())
                .subscribe(new DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        // The activity starts whether the location check succeeds or fails. The
                        // check is not a gate.
                        startIntent();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Starting here as well lets the user still pick a location manually when
                        // the check fails.
                        startIntent();
                    }
                });
    }

    @Override
    public int getIcon() {
        switch (type) {
            case MAP_COORDINATES:
                return R.drawable.map_coordinates;
            case MAP_IMAGE_LINK:
                return R.drawable.map_link;
            case MAP_IMAGE:
            case MAP_ADDRESS:
            default:
                // MAP_IMAGE and any unknown type get the image icon. Only MAP_ADDRESS gets the
                // text icon.
                return type == MAP_ADDRESS ? R.drawable.map_text_address : R.drawable.map_image;
        }
    }

    @Override
    public void run() {
        super.run();
        startLocationActivity();
    }

    @Override
    public void setExternalValue(Object value) {
        // The value must be an SLocationValue, or this cast throws before anything is notified.
        SLocationValue location = (SLocationValue) value;
        // An empty string is the result when the type is unknown or the link conversion throws.
        String resultPath = "";
        switch (type) {
            case MAP_COORDINATES:
                resultPath = location.toString();
                break;
            case MAP_IMAGE_LINK:
                try {
                    resultPath = PdfViewer.coverNotUploadedLink(Uri.parse(location.getPath()).getPath());
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;
            case MAP_ADDRESS:
                resultPath = location.getDescription();
                break;
            case MAP_IMAGE:
                try {
                    // The Glide future's get() blocks the calling thread until the bitmap, sized
                    // to the field's width and height, loads or fails.
                    Bitmap bitmap = GlideApp.with(getContext())
                            .asBitmap()
                            .load(location.getPath())
                            .submit(getItemOptions().width, getItemOptions().height)
                            .get();
                    resultPath = PdfViewer.saveBitmapToFile(bitmap, Uri.parse(location.getPath()).getPath());
                } catch (Exception e) {
                    Timber.e(e);
                    if (getItemOptions().itemType != FieldType.TEXT_LOCATION) {
                        // A failed image aborts without notifying, except for TEXT_LOCATION
                        // fields, which continue and still receive the JSON below.
                        return;
                    }
                }
                break;
        }
        // TEXT_LOCATION fields discard the type-specific result. Instead they store JSON such as
        // {"value": description, "additionalValues": {"location": location text, "map_image":
        // path}}.
        if (getItemOptions().itemType == FieldType.TEXT_LOCATION) {
            JsonObject object = new JsonObject();
            JsonObject result = new JsonObject();
            result.addProperty("location", location.toString());
            result.addProperty("map_image", location.getPath());
            object.addProperty("value", location.getDescription());
            object.add("additionalValues", result);
            resultPath = object.toString();
        }
        notifyValueChanged(resultPath);
    }
}
