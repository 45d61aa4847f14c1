package com.solrafen.snappii.ui.view.PDFForms.Security;

import android.content.Context;

import com.solrafen.snappii.ui.view.PDFForms.PdfPermissions;

class PermissionsHandlerAllowAll implements PermissionsHandler {

	@Override
	public void execute(Context context, PdfPermissions permissions, Callback callback) {
		if (callback != null)
			callback.allow();
	}
}
