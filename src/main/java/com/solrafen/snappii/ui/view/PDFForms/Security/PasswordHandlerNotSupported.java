/*
 * Answers every PDF password request with a notice that the document is protected and unsupported,
 * and never asks for a password. Pressing OK and cancelling the dialog both report cancelled to
 * the callback when one is given, so the caller sees the same outcome either way.
 */
package com.solrafen.snappii.ui.view.PDFForms.Security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solrafen.snappii.utils.Utils;

class PasswordHandlerNotSupported implements PasswordHandler {

	@Override
	public void execute(Context context, final Callback callback) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		alertDialogBuilder.setMessage("This PDF document is protected from changes and not supported");
		alertDialogBuilder.setPositiveButton(Utils.getLocalString("okButton", "OK"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(callback!=null)
					callback.cancelled();
				// OK has to dismiss the dialog itself, while the cancel path below only needs to
				// notify.
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(callback!=null)
					callback.cancelled();
			}
		});
		alertDialogBuilder.show();

	}

}
