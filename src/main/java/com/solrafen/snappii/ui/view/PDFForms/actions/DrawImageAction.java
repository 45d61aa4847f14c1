/*
 * Opens the drawing screen for a field, passing its id, any existing value to edit and, for a
 * non-full-screen image field, its size. The drawn image's path comes back through
 * setExternalValue and is stored either as is or wrapped as a link, depending on the type.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import android.content.Context;
import android.content.Intent;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.ui.activities.DrawActivity;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.SBundle;

import org.apache.commons.lang3.StringUtils;

public class DrawImageAction extends SetValueFromActivityAction {

	public static final int LINK_TYPE = 0;
	public static final int IMAGE_TYPE = 1;

	private int type;
	private boolean isFullScreen;

	public DrawImageAction(Context context, String title, String parentControlId, PdfField pdfField, int type) {
		// Without the full-screen flag, the drawing defaults to the field's own size.
		this(context, title, parentControlId, pdfField, type, false);
		this.type = type;
	}

	public DrawImageAction(Context context, String title, String parentControlId, PdfField pdfField, int type, boolean isFullScreen) {
		super(context, parentControlId, pdfField, title);
		this.type = type;
		this.isFullScreen = isFullScreen;
	}

	@Override
	public int getIcon() {
		return type != LINK_TYPE ? R.drawable.signature : R.drawable.signature_or_drawing_link;
	}

	@Override
	public void run() {
		super.run();
		PdfField options = getItemOptions();
		Intent i = new Intent(getContext(), DrawActivity.class);
		// Size hints go only to an image field shown at field size, so link or full-screen drawing
		// gets none.
		if (type == IMAGE_TYPE && !isFullScreen) {
			i.putExtra("src_width", options.width);
			i.putExtra("src_height", options.height);
		}
		i.putExtra("fieldId", options.fieldId);
		i.putExtra("is_share_enabled", false);
		i.putExtra("transparent_drawing", true);
		// A blank or null value starts a fresh drawing, and anything else is passed along as the
		// image to edit.
		if (StringUtils.isNotBlank(options.value)) {
			i.putExtra("image_uri", options.value);
		}

		SBundle activityBundle = new SBundle(getParentControlId());
		activityBundle.getBundle().putString("activityResultType", "drawPhotoOption");
		activityBundle.getBundle().putInt("fieldId", options.fieldId);
		// The request code is generated only after the bundle already holds the result type and
		// field id.
		int requestCode = ActivityResultBus.getInstance().generateRequestCode(activityBundle);

		getActivityStarter().startActivityForResult(i, requestCode);
	}

	@Override
	public void setExternalValue(Object value) {
		String path = (String) value;
		notifyValueChanged(type == LINK_TYPE ? PdfViewer.coverNotUploadedLink(path) : path);
	}
}
