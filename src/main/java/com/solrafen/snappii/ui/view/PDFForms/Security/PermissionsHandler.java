/*
 * Contract for checking a PDF's permissions, where approval is reported through the callback's
 * allow method.
 */
package com.solrafen.snappii.ui.view.PDFForms.Security;

import android.content.Context;

import com.solrafen.snappii.ui.view.PDFForms.PdfPermissions;

public interface PermissionsHandler {
	public void execute(Context context, PdfPermissions permissions, Callback callback);

	public interface Callback {
		void allow();
	}
}
