/*
 * Starts a barcode or QR scanner for a code input control once camera and vibrate permissions are
 * in place. execute calls startScanner, which asks the permission dispatcher for a report. When
 * every permission is granted, startIntent builds the scanner intent from the control's settings
 * and launches it. It uses a request code that the result bus issues for a bundle holding the
 * control id. If the permissions are not declared in the manifest, a toast is shown. If camera
 * access is denied and the platform says a rationale should be shown, an explanation dialog opens.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.scanner.ScannerIntentBuilder;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.Utils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.PermissionsReport;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class CodeInputClickListener implements Executor
{
	private final Context context;
	private final CodeInput codeInput;

	public CodeInputClickListener( Context context, CodeInput codeInput )
	{
		this.context = context;
		this.codeInput = codeInput;
	}

	private void doShowRationale() {
		// The explanation dialog offers an open-settings button and a cancel button, with
		// localized labels that fall back to English.
		PermissionDialog.Builder builder = PermissionDialog.Builder.withContext(context)
				.setMessage("Camera permission is needed to use the scanner")
				.setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
				.setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"));
		builder.build().showExplanation();
	}

	private void startIntent() {
		ScannerIntentBuilder scannerIntentBuilder = new ScannerIntentBuilder( context );
        // The front-camera option is applied independently of the scan mode.
        if( codeInput.isUseFrontCamera() )
        {
			scannerIntentBuilder.useFrontCamera();
        }
        // Exactly one mode is set: QR when the control asks for it, bar code in every other case.
        if( codeInput.isQRCode() )
        {
			scannerIntentBuilder.qrMode();
        }
        else
        {
			scannerIntentBuilder.barMode();
        }
		Intent intent = scannerIntentBuilder.build();
		// The builder may return null, and that case is handled the same as having no app to
		// resolve the intent: it logs and shows a toast.
		if( intent != null && intent.resolveActivity(context.getPackageManager()) != null )
        {
			// A request code is generated only when the scanner will actually be launched.
			SBundle requestDataBundle = new SBundle( codeInput.getControlId() );
			int rc = ActivityResultBus.getInstance().generateRequestCode( requestDataBundle );
            Activity activity = ((Activity)context);
            activity.startActivityForResult(intent, rc);
        }
        else
        {
			Timber.e("No scanners found on device");
			Toast.makeText( context, "No scanners found on device", Toast.LENGTH_SHORT).show();
        }
	}

	private void startScanner() {
		// The context must be an RxPermissionDispatcherActivity for the dispatcher, and a plain
		// Activity for the rationale check below.
		RxPermissionDispatcher rxPermissionDispatcher = new RxPermissionDispatcher((RxPermissionDispatcherActivity) context);
		rxPermissionDispatcher.requestReport(Manifest.permission.CAMERA, Manifest.permission.VIBRATE)
				.subscribe((PermissionsReport permissionsReport) -> {
					if (!(permissionsReport.isAllPermissionsContainsInManifest())) {
						Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
					} else if (permissionsReport.isAllPermissionsGranted()) {
						startIntent();
					} else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
						doShowRationale();
					}
				});
	}

	@Override public void execute()
	{
        startScanner();
	}
}
