/*
 * Lets the user pick an image from any app that answers an image pick request, then stores the
 * result in the field, either as the prepared image path or, for the link type, wrapped as a link.
 * The result is routed back through a request code tied to a bundle tagged with the parent control
 * and field id.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.content.Context;
import android.content.Intent;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.SBundle;

import timber.log.Timber;

public class ChooseImageFromLibraryAction extends SetValueFromActivityAction {

	public static final int LINK_TYPE = 0;
	public static final int IMAGE_TYPE = 1;

	private int type;


	public ChooseImageFromLibraryAction(Context context, String title, String parentControlId, PdfField pdfField, int type) {
		super(context, parentControlId, pdfField, title);
		this.type = type;
	}


	private void startChooseActivity() {
		SBundle activityBundle = new SBundle(getParentControlId());
		int requestCode = ActivityResultBus.getInstance().generateRequestCode(activityBundle);
		// ACTION_PICK with an image MIME type lets any installed gallery or file app answer.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		// The result type and field id go into the bundle so the returned result can be matched to
		// this field.
		activityBundle.getBundle().putString("activityResultType", "chooseFromLibrary");
		i.putExtra("fieldId", getItemOptions().fieldId);
		activityBundle.getBundle().putInt("fieldId", getItemOptions().fieldId);
		getActivityStarter().startActivityForResult(i, requestCode);
	}


	@Override
	public int getIcon() {
		// Any type other than LINK_TYPE gets the plain gallery icon.
		return type != LINK_TYPE ? R.drawable.image_from_gallery : R.drawable.image_from_gallery_link;
	}

	@Override
	public void run() {
		super.run();
		startChooseActivity();
	}

	@Override
	public void setExternalValue(Object value) {
		try {
			// If preparing the image throws, the error is only logged and the field value stays
			// unchanged.
			String path = PdfViewer.prepareImage((String) value, getContext());
			notifyValueChanged(type == LINK_TYPE ? PdfViewer.coverNotUploadedLink(path) : path);
		} catch (Exception e) {
			Timber.e(e);
		}

	}
}
