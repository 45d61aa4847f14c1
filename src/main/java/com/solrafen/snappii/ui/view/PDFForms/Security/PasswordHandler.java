package com.solrafen.snappii.ui.view.PDFForms.Security;

import android.content.Context;

public interface PasswordHandler {
	public void execute(Context context, Callback callback);

	public interface Callback {
		void cancelled();
	}
}
