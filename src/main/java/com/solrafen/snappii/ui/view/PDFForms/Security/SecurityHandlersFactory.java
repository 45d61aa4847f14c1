/*
 * Hands out the PDF security handlers and builds a new instance on each call: passwords always go
 * to the not-supported handler and permissions to the allow-all one.
 */
package com.solrafen.snappii.ui.view.PDFForms.Security;

import com.solrafen.snappii.ui.view.PDFForms.PdfPermissions;

public abstract class SecurityHandlersFactory {

	public static PasswordHandler getPasswordHandler() {
		return new PasswordHandlerNotSupported();
	}

	public static PermissionsHandler getPermissionsHandler(PdfPermissions permissions) {
		return new PermissionsHandlerAllowAll();
	}

}
