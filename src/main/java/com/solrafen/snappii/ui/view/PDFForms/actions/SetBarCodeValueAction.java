/*
 * Scans a barcode or QR code after camera permission is granted and stores the result in the field
 * in one of three forms chosen by the type: the scanned image's path as a link, the decoded text,
 * or a small JSON string holding the image's file URI and a QR or barcode subtype. The result is
 * routed back through a request code registered with a bundle tagged with the field id.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.scanner.ScannerIntentBuilder;
import com.solrafen.snappii.ui.view.PDFForms.FieldType;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCodeValue;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SetBarCodeValueAction extends SetValueFromActivityAction {

	/**
	 * These type codes choose which form of the scan result setExternalValue stores.
	 */
	public static final int LINK_TYPE = 1;
	public static final int DATA_TYPE = 2;
	public static final int IMAGE_TYPE = 3;

	private int type;

	public SetBarCodeValueAction(Context context, String title, String parentControlId, PdfField options, int type) {
		super(context, parentControlId, options, title);
		this.type = type;
	}

	private void doShowRationale() {
		PermissionDialog.Builder.withContext(getContext())
				.setMessage("Camera permission is needed to use the scanner")
				.setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
				.setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
				.build()
				.showExplanation();
	}

	private void startIntent() {
		Intent barCode = new ScannerIntentBuilder(getContext())
				.build();

		// A missing intent and a device with no scanner app are both reported with a toast, and
		// nothing is launched.
		if (barCode == null || barCode.resolveActivity(getContext().getPackageManager()) == null) {
			Timber.e("No scanners found on device");
			Toast.makeText(getContext(), "No scanners found on device", Toast.LENGTH_SHORT).show();
		} else {
			SBundle activityBundle = new SBundle(getParentControlId());
			int requestCode = ActivityResultBus.getInstance().generateRequestCode(activityBundle);
			activityBundle.getBundle().putString("activityResultType", "scanBarCode");
			activityBundle.getBundle().putInt("fieldId", getItemOptions().fieldId);
			getActivityStarter().startActivityForResult(barCode, requestCode);
		}
	}

	@SuppressLint("CheckResult")
	private void startScanner() {
		new RxPermissionDispatcher((RxPermissionDispatcherActivity) getContext())
				.requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
				.subscribe(report -> {
					if (!report.isAllPermissionsContainsInManifest()) {
						Toast.makeText(getContext(), R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
					} else if (report.isAllPermissionsGranted()) {
						startIntent();
					} else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) getContext(), Manifest.permission.CAMERA)) {
						doShowRationale();
					}
				});
	}

	@Override
	public int getIcon() {
		switch (type) {
			case DATA_TYPE:
				return R.drawable.barcode_data;
			case LINK_TYPE:
				return R.drawable.barcode_link;
			case IMAGE_TYPE:
				return R.drawable.barcode_image;
			// Unknown types fall back to the image icon.
			default:
				return R.drawable.barcode_image;
		}
	}

	@Override
	public void run() {
		super.run();
		startScanner();
	}

	@Override
	public void setExternalValue(Object value) {
		SCodeValue barCodeValue = ((SCodeValue) value);
		// This stays null for an unknown type or a failed link conversion, and null is then passed
		// on as the new value.
		String stringValue = null;
		switch (type) {
			case LINK_TYPE:
				try {
					stringValue = PdfViewer.coverNotUploadedLink(Uri.parse(barCodeValue.getPath()).getPath());
				} catch (Exception e) {
					Timber.e(e);
				}
				break;
			case DATA_TYPE:
				stringValue = barCodeValue.getTextValue();
				break;
			case IMAGE_TYPE: {
				FieldType fieldType = barCodeValue.isQrCode() ? FieldType.QR_CODE_IMAGE : FieldType.BARCODE_IMAGE;
				String path = barCodeValue.getPath();
				if (!path.startsWith("file://")) {
					path = "file://" + path;
				}
				stringValue = "{\"value\": \"" + path + "\", \"subtype\": \"" + fieldType.subtype + "\"}";
				break;
			}
		}
		notifyValueChanged(stringValue);
	}
}
