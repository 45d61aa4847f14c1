/*
 * Lets the user pick an image through the system content chooser. The result comes back through
 * the activity result bus, keyed by a bundle that carries this control's id. On Android R (API 30)
 * and later the chooser is launched directly. On older versions the launch is passed as a callback
 * to the storage permission helper.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.view.SBundle;

import timber.log.Timber;

public class CloudPhotoListener implements TitledExecutor {

	private final Context context;
	private String controlId;

	public CloudPhotoListener(Context context, String controlId) {
        this.context = context;
        this.controlId = controlId;
	}

	private void startIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		SBundle requestDataBundle = new SBundle(controlId);
		// Marks the request bundle with a result type before it is registered with the bus, so the
		// stored bundle carries it when the result arrives.
		requestDataBundle.getBundle().putString("activityResultType", "cloudOption");
		int requestCode = ActivityResultBus.getInstance().generateRequestCode(requestDataBundle);
		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = ((Activity) context);
		Intent chooserIntent = Intent.createChooser(intent, "");
		// If no activity resolves the chooser, a log entry and a toast replace the launch.
		if (chooserIntent.resolveActivity(context.getPackageManager()) != null) {
			activity.startActivityForResult(chooserIntent, requestCode);
		} else {
			Timber.e("No image sources found on device");
			Toast.makeText(context, "No image sources found on device", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void execute() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			startIntent();
		} else {
			WriteExternalStoragePermissionHelper.checkPermission(context, new Runnable() {
				@Override
				public void run() {
					startIntent();
				}
			});
		}
	}

	@Override
	public String getTitle() {
		return "From cloud storage";
	}

}
