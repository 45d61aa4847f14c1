/*
 * Shows a QR-scanner control as a two-tab list screen: an "available codes" tab filled from the
 * server and a "scanned codes" tab, plus an optional Scan menu item that starts an external
 * scanner app. Flags read from the control's `QRScannerButton` config decide which tabs, menu
 * items and detail actions appear. Scanning runs in this order: `startScanner` checks the camera
 * permission, `startIntent` launches the scanner, `onActivityResult` receives the result and
 * `processQRCodeResult` reports it. Tapping a row or finishing a scan goes through `showDetails`,
 * which either fetches coupon data first or directly pushes a detail form onto the app's form
 * manager. `currentTab` and `dialog` are state shared between the tab switches and the
 * asynchronous request callbacks.
 */
package com.solrafen.snappii.ui.view.qrscanner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.transferobjects.QRCode;
import com.solrafen.snappii.scanner.ScannerIntentBuilder;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.WantToAppMenu;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.QRCodeUtils;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SScannerDetailValue;
import com.solrafen.snappii.values.SValue;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * Acts as an `SView` that carries no form value, takes scanner results through
 * `WaitActivityResult`, and adds menu entries through `WantToAppMenu`.
 */
public class SQRScannerView extends RelativeLayout implements SView, WaitActivityResult, WantToAppMenu {

    private Activity activity;
    private NewSnappiiRequestor requestor;
    private String controlId;
    private ListView listView;
    private SystemButton scannedButton;
    private SystemButton availableButton;
    private SystemButton editButton;
    /**
     * These three flags are copied from the control's config once, in the constructor, and are not
     * read from the config again.
     */
    private boolean showScanButton;
    private boolean loadQRCodeList;
    private boolean notShowActions;
    /**
     * 0 means the available-codes tab and 1 means the scanned-codes tab; `showAvailableCodes` and
     * `showScannedCodes` set it.
     */
    private int currentTab = 0;
    /**
     * Kept as a field so the request callbacks started in `showAvailableCodes` can dismiss the
     * dialog after the load finishes or fails.
     */
    private ProgressDialog dialog;

    public SQRScannerView(Context context, String controlId, NewSnappiiRequestor requestor) {
        super(context);
        this.requestor = requestor;
        // Requires the context to be an Activity, because the cast throws otherwise; the activity
        // is later used to start the scanner for a result.
        activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.qr_scanner_list_layout, this, true);

        this.controlId = controlId;
        // The control id must resolve to a `QRScannerButton`, or this cast fails while the view is
        // being built.
        QRScannerButton config = (QRScannerButton) SnappiiApplication.getConfig().getControlById(controlId);
        showScanButton = config.getShowScanButton();
        loadQRCodeList = config.getLoadQRCodeList();
        notShowActions = config.getNotShowActions();
        StylingUtils.getAppTypeFace();

        scannedButton = (SystemButton) findViewById(R.id.codes_scanned_button);
        scannedButton.setText(Utils.getLocalString("scannedCodesButtonTitle","Codes I Scanned"));
        scannedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showScannedCodes();
            }
        });
        availableButton = (SystemButton) findViewById(R.id.available_codes_button);
        availableButton.setText(Utils.getLocalString("appCodesButtonTitle", "Available Codes"));

        // If the list is not loaded from the server, both tab buttons are hidden, so only the
        // scanned tab state applies.
        if (loadQRCodeList) {
            availableButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAvailableCodes();
                }
            });
        } else {
            availableButton.setVisibility(View.GONE);
            scannedButton.setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.scan_history_list);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        // Only rows backed by a `QRCode` react to taps, and the tap opens the detail flow for that
        // code's content.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof QRCode) {
                    QRCode qrCode = (QRCode) item;
                    showDetails(qrCode.getContent());

                }
            }
        });

        editButton = (SystemButton) findViewById(R.id.edit_button);
        editButton.setText(Utils.getLocalString("editButton", "Edit"));
        // `currentTab` is still 0 here, so `loadQRCodeList` alone decides the first tab: true
        // starts a server load, false only switches the button state to the scanned tab.
        if (loadQRCodeList && currentTab == 0) {
            showAvailableCodes();
        } else {
            showScannedCodes();
        }
    }

    /**
     * Hides the edit button on every call; the `isEditMode` argument does not change the result.
     */
    private void updateEditButtonState(boolean isEditMode) {
        editButton.setVisibility(GONE);
    }


    /**
     * Builds a QR-mode scanner intent that saves history and uses the front camera if the config
     * asks for it. If the builder returns null or no installed app can handle the intent, it logs,
     * shows a toast and stops.
     */
    private void startIntent() {
        ScannerIntentBuilder builder = new ScannerIntentBuilder(getContext()).qrMode().saveHistory();
        QRScannerButton config = (QRScannerButton) SnappiiApplication.getConfig().getControlById(controlId);
        if (config.isUseFrontCamera()) builder.useFrontCamera();
        Intent intent = builder.build();
        if (intent == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
            Timber.e( "No scanners found on device");
            Toast.makeText(getContext(), "No scanners found on device", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request code is generated from a bundle tagged with this control's id;
        // `onActivityResult` compares that id to decide whether a returned result is for this
        // view.
        SBundle bundle = new SBundle(getControlId());
        int requestId = ActivityResultBus.getInstance().generateRequestCode(bundle);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * Maps a detected code type to its row icon. Any type without its own case, including plain
     * text, gets the clipboard icon.
     */
    private static int getIconIdByType(QRCodeUtils.QRCodeType type) {
        switch (type) {
            case CONTACT: {
                return R.drawable.ic_account;
            }
            case GEO: {
                return R.drawable.ic_map_marker;
            }
            case PHONE: {
                return R.drawable.ic_phone;
            }
            case EVENT: {
                return R.drawable.ic_calendar;
            }
            case EMAIL: {
                return R.drawable.ic_email;
            }
            case URL: {
                return R.drawable.ic_web;
            }
            case YOUTUBE: {
                return R.drawable.ic_youtube_play;
            }
            default: {
                return R.drawable.ic_clipboard_text;
            }
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String value) {
        controlId = value;

    }

    @Override
    public SValue getValue() {
        // This view holds no form value, so it returns null and `setValue` does nothing.
        return null;
    }

    @Override
    public void setValue(SValue value) {
    }

    @Override
    public void setViewEnabled(boolean isEnabled) {
        this.setEnabled(isEnabled);
    }

    @Override
    public boolean isViewEnabled() {
        return this.isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean value) {
        ViewUtils.setVisible(this, value);

    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }

    @Override
    public List<CustomMenuItem> getCustomMenuItem() {
        // When the config enables the Scan button, a single "Scan" menu item is returned; running
        // it starts the permission check in `startScanner`. Otherwise the list is empty.
        if (showScanButton) {
            return Collections.singletonList(new CustomMenuItem(
                    Utils.getLocalString("scanButton", "Scan"),
                    new Runnable() {
                        @Override
                        public void run() {
                            startScanner();
                    }
                }));
        }
        return Collections.emptyList();
    }

    /**
     * Raw `ArrayAdapter` that renders each element as a `QRCode` row; any element of another type
     * would fail the cast in `getView`.
     */
    public class QRCodeAdapter extends ArrayAdapter {


        public QRCodeAdapter(Context context, List objects) {
            super(context, R.layout.qr_scan_history_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String qrCodeString;
            SnappiiApplication.getConfig();
            final Typeface typeface = StylingUtils.getAppTypeFace();
            final int foregroundColor = SnappiiApplication.getAppTheme().getForegroundColor();
            // Reuses a recycled row when one is given, so every field below is set again on each
            // call to clear values left from an earlier row.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.qr_scan_history_item, parent, false);
            }

            // Rows alternate background by position parity: positions 0 and 2 use the list
            // background, while 1 and 3 use the alternate one.
            final int backgroundColor = position % 2 == 0 ? SnappiiApplication.getAppTheme().getListBackgroundColor() : SnappiiApplication.getAppTheme().getListAltBackgroundColor();
            convertView.setBackgroundColor(backgroundColor);

            QRCode item = (QRCode) getItem(position);
            qrCodeString = item.getContent();

            TextView titleTextView = (TextView) convertView.findViewById(R.id.typeTitle);
            titleTextView.setTextColor(foregroundColor);
            titleTextView.setTypeface(typeface);

            boolean isCoupon = QRCodeUtils.isCoupon(qrCodeString);

            final QRCodeUtils.QRCodeType type = QRCodeUtils.getType(qrCodeString);
            // Coupon detection takes priority over the detected type, so a coupon URL is labelled
            // "COUPON" but still gets its detected type's icon.
            final String typeTitle = isCoupon ? "COUPON" : type.toString();
            titleTextView.setText(typeTitle);

            ImageView descriptionIcon = (ImageView) convertView.findViewById(R.id.typeIcon);
            assignDescriptionIcon(descriptionIcon, type);

            TextView subTextView = (TextView) convertView.findViewById(R.id.typeValue);
            subTextView.setTypeface(typeface);
            // The subtitle is the code's tag, not its content.
            String subValue = item.getTag();
            subTextView.setText(subValue);
            subTextView.setTextColor(foregroundColor);


            TextView dateTimeTextView = (TextView) convertView.findViewById(R.id.date);
            dateTimeTextView.setTypeface(typeface);
            // The date view is hidden, and the remove button is hidden only if the row layout
            // contains one.
            dateTimeTextView.setVisibility(View.GONE);
            dateTimeTextView.setTextColor(foregroundColor);

            View removeButton = convertView.findViewById(R.id.removeButton);
            if (removeButton != null)
                removeButton.setVisibility(View.GONE);
            return convertView;
        }
    }

    private void assignDescriptionIcon(ImageView descriptionIcon, QRCodeUtils.QRCodeType type) {
        descriptionIcon.setImageResource(getIconIdByType(type));
        // `SRC_ATOP` keeps the icon's shape and paints it in the theme foreground color, so it
        // matches the row text.
        descriptionIcon.setColorFilter(SnappiiApplication.getAppTheme().getForegroundColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Switches to the available tab and reloads it from the server on every call; disabling its
     * own button makes the active tab unclickable.
     */
    private void showAvailableCodes() {
        currentTab = 0;

        availableButton.setEnabled(false);
        scannedButton.setEnabled(true);
        updateEditButtonState(false);
        
        dialog = ProgressDialog.show(getContext(), "", Utils.getLocalString("loadingLabel"), true);
        // Codes are requested for the app's database id and this device's id. On success, a new
        // adapter replaces the list contents; on error, the dialog is dismissed and the exception
        // message is shown.
        requestor.getQRCodes(
                SnappiiApplication.getConfig().getAppDbId(), Utils.getDeviceId(),
                new AsyncHandler<List>() {
                    @Override
                    public void onError(Exception ex) {
                        dialog.dismiss();
                        Utils.showAlertMessage(ex.getMessage(), getContext());
                    }

                    @Override
                    public void onSuccess(List qrCodes) {
                        listView.setAdapter(new QRCodeAdapter(getContext(), qrCodes));
                        dialog.dismiss();
                    }
                }
        );
    }

    private void showScannedCodes() {
        showScannedCodes(false);
    }

    /**
     * Only updates the tab state and button states; the list adapter is left as it was.
     */
    private void showScannedCodes(boolean goToEditMode) {
        currentTab = 1;
        scannedButton.setEnabled(false);
        availableButton.setEnabled(true);
        updateEditButtonState(goToEditMode);
    }

    /**
     * Coupon codes need a server lookup before a form can be shown; other codes go directly to a
     * detail form.
     */
    private void showDetails(String qrCodeString) {
        if (QRCodeUtils.isCoupon(qrCodeString)) {
            showCouponDetails(qrCodeString);
        } else {
            showQRCoreDetails(qrCodeString);
        }
    }

    private void showCouponDetails(final String qrCodeString) {
        // The coupon id is taken from the scanned URL, and the server response text is passed to
        // `showCouponJson` along with the original content.
        String qrCodeId = QRCodeUtils.getQRCodeIdFromUrl(qrCodeString);
        requestor.getCoupon(qrCodeId, "0", new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                showCouponJson(qrCodeString, result);
            }

            @Override
            public void onError(Exception ex) {
                Utils.showAlertMessage(ex.getMessage(), getContext());
            }
        });
    }

    /**
     * Picks the display by the response prefix, which is case-sensitive. An empty response shows
     * the localized scan error. `"<html>"` is shown in a WebView dialog, and `"<error>"` is parsed
     * as error XML and its message shown. Anything else, for example plain coupon data, is pushed
     * as a detail form.
     */
    private void showCouponJson(String qrCodeString, String coupon) {
        if (StringUtils.isEmpty(coupon)) {
            Utils.showAlertMessage(Utils.getLocalString("couponScanErrorTitle"), getContext());
            return;
        }
        if (coupon.startsWith("<html>")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final WebView view = new WebView(getContext());
            view.loadData(coupon, "text/html", "utf-8");
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            builder.setView(view);
            builder.show();
        } else if (coupon.startsWith("<error>")) {
            com.solrafen.snappii.utils.Error error = com.solrafen.snappii.utils.Error.GetErrorFromXML(coupon);
            Utils.showAlertMessage(error.getError(), getContext());
        } else {
            // The detail form carries the scanned content, the coupon text and the actions flag
            // under the fixed control id `"scanner-detail"`.
            SScannerDetailValue result = new SScannerDetailValue();
            result.setControlId("scanner-detail");
            result.setContent(qrCodeString);
            result.setCoupon(coupon);
            result.setNotShowActions(notShowActions);
            SFormValue form = new SFormValue(controlId);
            form.addControlValue(result);
            SnappiiApplication.getFormManager().pushForm(form);
        }
    }

    /**
     * Builds the same kind of detail form as the coupon path but without coupon data, and also
     * passes the config's front-camera setting.
     */
    private void showQRCoreDetails(String qrCodeString) {
        SScannerDetailValue scannerDetailValue = new SScannerDetailValue();
        scannerDetailValue.setControlId("scanner-detail");
        scannerDetailValue.setContent(qrCodeString);
        scannerDetailValue.setNotShowActions(notShowActions);
        QRScannerButton config = (QRScannerButton) SnappiiApplication.getConfig().getControlById(controlId);
        scannerDetailValue.setUseFrontCamera(config.isUseFrontCamera());
        final SFormValue form = new SFormValue(getControlId());
        form.addControlValue(scannerDetailValue);
        SnappiiApplication.getFormManager().pushForm(form);
    }

    /**
     * Returns true for any result tagged with this control's id, including cancelled ones, and
     * returns false for others. Only `RESULT_OK` results are read and processed.
     */
    @Override
    public boolean onActivityResult(SBundle data) {
        if (controlId.equals(data.getControlId())) {
            if (data.getResultCode() == Activity.RESULT_OK) {
                String content = data.getData().getStringExtra("SCAN_RESULT");
                String format = data.getData().getStringExtra("SCAN_RESULT_FORMAT");
                updateEditButtonState(false);
                processQRCodeResult(content, format);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every scan is reported through `scanCoupon` with no handler, so its outcome is not observed.
     * `format` must be non-null. Only a `"QR_CODE"` format opens details; for example, `"EAN_13"`
     * is still reported and still switches to the scanned tab.
     */
    public void processQRCodeResult(String content, String format) {
        String qrCodeId = QRCodeUtils.getQRCodeIdFromUrl(content);
        requestor.scanCoupon(qrCodeId, "1", null);
        if (format.equals("QR_CODE")) {
            showDetails(content);
        }
        showScannedCodes(true);
    }

    private void startScanner() {
        // The context must be an `RxPermissionDispatcherActivity`. Missing manifest entries show a
        // toast, full grant launches the scanner, and a denial that allows a rationale shows an
        // explanation. A denial without a rationale does nothing.
        new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
                .requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
                .subscribe(permissionsReport -> {
                    if (!permissionsReport.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                    } else if (permissionsReport.isAllPermissionsGranted()) {
                        startIntent();
                    } else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA)) {
                        doShowRationale();
                    }
                });
    }

    /**
     * The explanation dialog has a fixed English message, localized Settings and Cancel buttons,
     * and nothing runs after the dialog closes.
     */
    private void doShowRationale() {
        PermissionDialog.Builder.withContext(getContext())
                .setMessage("Camera permission is needed to use the scanner")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build().showExplanation();

    }
}
