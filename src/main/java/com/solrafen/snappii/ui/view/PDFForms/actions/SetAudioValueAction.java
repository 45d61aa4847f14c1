/*
 * Records, plays or clears the audio attached to a form field. A field with no value goes straight
 * to recording. Otherwise a Play, Record or Clear menu is shown. Recording first asks for
 * microphone permission, then launches a recorder that writes to a new media file, and the result
 * comes back tagged with the field id. Playing hands the stored value to any audio player. Stored
 * recordings are wrapped as links, while clearing stores an empty string as is.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.soundrecorder.SoundRecorderIntentBuilder;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SetAudioValueAction extends SetValueFromActivityAction {

	private Context context;

	public SetAudioValueAction(Context context, String title, String parentControlId, PdfField pdfField) {
		super(context, parentControlId, pdfField, title);
		this.context = context;
	}

	private void clear() {
		// The empty string skips link wrapping in setExternalValue, which leaves the field empty.
		this.setExternalValue("");
	}

	private void doShowRationale() {
		PermissionDialog.Builder.withContext(context)
				.setMessage("Audio permission is needed to record the sound")
				.setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
				.setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
				.build()
				.showExplanation();
	}

	private void startIntent() {
		// A current-time millisecond name gives each recording its own file.
		String fileName = System.currentTimeMillis() + ".mp4";
		File file = InternalStorageProvider.getInstance().getAppStorage().media().newFile(fileName);
		Uri uri = Uri.fromFile(file);

		Intent soundRecorder = new SoundRecorderIntentBuilder(context).setFile(uri).build();

		// A missing intent and a device with no recorder app are both reported with a toast, and
		// nothing is launched.
		if (soundRecorder == null || soundRecorder.resolveActivity(context.getPackageManager()) == null) {
			Timber.e("No sound recorders found on device");
			Toast.makeText(context, "No sound recorders found on device", Toast.LENGTH_SHORT).show();
		} else {
			PdfField options = getItemOptions();
			soundRecorder.putExtra("fieldId", options.fieldId);

			if (StringUtils.isNotBlank(options.value)) {
				// The existing recording travels under the same image_uri key the drawing action
				// uses.
				soundRecorder.putExtra("image_uri", options.value);
			}

			SBundle activityBundle = new SBundle(getParentControlId());
			activityBundle.getBundle().putString("activityResultType", "audio");
			activityBundle.getBundle().putInt("fieldId", options.fieldId);
			// The request code is taken after the bundle holds the audio result type and field id.
			int requestCode = ActivityResultBus.getInstance().generateRequestCode(activityBundle);

			getActivityStarter().startActivityForResult(soundRecorder, requestCode);
		}
	}

	private void startPlaying(String url) {
		Intent mySoundIntent = new Intent(Intent.ACTION_VIEW);
		// Every "%%" is removed before parsing, so "%%/x/a.mp4%%" becomes "/x/a.mp4".
		url = url.replaceAll("%%", "");
		Uri soundUri = Uri.parse(url);
		// A value with no scheme is treated as a local path and served through the file provider
		// with read access granted to the player.
		if (StringUtils.isEmpty(soundUri.getScheme())) {
			soundUri = FileUtils.convertUriForFileProvider(context, new File(url));
			mySoundIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		mySoundIntent.setDataAndType(soundUri, "audio/*");

		// The context must be an Activity here, because the intent is started directly from it.
		Activity activityContext = (Activity) context;
		if (mySoundIntent.resolveActivity(context.getPackageManager()) != null) {
			activityContext.startActivity(mySoundIntent);
		} else {
			Timber.e("No audio players found on device");
			Toast.makeText(context, "No audio players found on device", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("CheckResult")
	private void startRecord() {
		new RxPermissionDispatcher((RxPermissionDispatcherActivity) context)
				.requestReport(Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK)
				.subscribe(report -> {
					// A missing manifest entry shows an error, full grant records, and a denial
					// shows the settings explanation only when the system allows a rationale.
					// Otherwise nothing happens.
					if (!report.isAllPermissionsContainsInManifest()) {
						Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
					} else if (report.isAllPermissionsGranted()) {
						startIntent();
					} else if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.RECORD_AUDIO)) {
						doShowRationale();
					}
				});
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_mic_black_48dp;
	}

	@Override
	public void run() {
		super.run();
		String value = getItemOptions().value;
		// With no recording yet, the menu is skipped and recording starts right away.
		if (value != null && !value.isEmpty()) {

			final String[] list = new String[]{
					Utils.getLocalString("playButton", "Play"),
					Utils.getLocalString("recordButton", "Record"),
					Utils.getLocalString("clearButton", "Clear")
			};
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {
					// The item indices follow the order of the list: 0 is Play, 1 is Record and 2
					// is Clear.
					switch (item) {
						case 0:
							startPlaying(value);
							break;
						case 1:
							startRecord();
							break;
						case 2:
							clear();
					}
				}
			};
			new AlertDialog.Builder(context)
					.setItems(list, listener)
					.setCancelable(true)
					.setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.create()
					.show();
		} else {
			startRecord();
		}
	}

	@Override
	public void setExternalValue(Object value) {
		String path = (String) value;
		notifyValueChanged(path.isEmpty() ? path : PdfViewer.coverNotUploadedLink(path));
	}
}
