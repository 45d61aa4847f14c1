/*
 * Shows a dialog for editing the logged-in user's name, email and password, with name and email
 * prefilled from the stored user info. Pressing Save validates the name, the email, the new
 * password and its confirmation, then sends an update command with the user ID and the old
 * password through the API client. The request runs on an IO thread and its result goes to a
 * LoginResponseHandler on the main thread. While the request is pending, the button is disabled
 * and the dialog cannot be cancelled; both are restored on a validation message or an error. On
 * success the dialog is dismissed, a toast is shown and loginListener gets the login info.
 * onDestroy disposes the pending request and destroys the requestor.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserUpdateCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class UpdateUserFragment extends DialogFragment {
	Config config = null;
	/**
	 * btnSave must be assigned before localize runs, since localize sets its text.
	 */
	Button btnSave = null;
	EditText txtUserName;
	EditText txtEmail;
    private LoginListener loginListener;
    private NewSnappiiRequestor requestor;
    /**
     * Holds the latest update request's subscription so onDestroy can cancel it.
     */
    private Disposable updateDisposable;

	/**
	 * Sets the five labels and the button caption from localized strings; label 5 is the
	 * new-password confirmation and label 4 is the old password.
	 */
	private void localize(View view) {
		((TextView) view.findViewById(R.id.textView1))
				.setText(Utils.getLocalString(
						"userNamePlaceholder"));
		((TextView) view.findViewById(R.id.textView2))
				.setText(Utils
						.getLocalString("emailAddressPlaceholder"));
		((TextView) view.findViewById(R.id.textView3))
				.setText(Utils.getLocalString(
						"newPasswordPlaceholder"));
		((TextView) view.findViewById(R.id.textView5))
				.setText(Utils.getLocalString(
						"newPasswordVerifyPlaceholder"));
		((TextView) view.findViewById(R.id.textView4))
				.setText(Utils.getLocalString(
						"oldpasswordPlaceholder"));
		btnSave.setText(Utils.getLocalString("saveButton"));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy calls destroy on this without a null check, so onCreate must have run.
        requestor = new NewSnappiiRequestor();
    }

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View mainView = inflater.inflate(R.layout.update_user, container,
				false);
		// Must run before the dialog's content is shown; removes the title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		try {

			config = SnappiiApplication.getConfig();
			btnSave = (Button) mainView.findViewById(R.id.btn_save);
            btnSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    Utils.hideKeyboard(view.getContext(), view);
                    view.setEnabled(false);
                    // Making the dialog non-cancelable stops back presses and outside taps from
                    // closing it while the request is pending.
                    UpdateUserFragment.this.setCancelable(false);
                    TextView txtEMail = (TextView) mainView.findViewById(R.id.txt_signup_email);
                    TextView txtUserName = (TextView) mainView.findViewById(R.id.txt_signup_username);
                    TextView txtPassword = (TextView) mainView.findViewById(R.id.txt_signup_password);
                    TextView txtVerifyPassword = (TextView) mainView.findViewById(R.id.txt_signup_verify_password);
                    TextView txtOldPassword = (TextView) mainView.findViewById(R.id.txt_current_password);

                    String password = txtPassword.getText().toString();
                    String passwordV = txtVerifyPassword.getText().toString();
                    String oldPassword = txtOldPassword.getText().toString();
                    String userEmail = txtEMail.getText().toString();

                    String userName = txtUserName.getText().toString();

                    // The old password is not passed to the validator; it is sent to the server
                    // exactly as typed.
                    String line = LoginUtils.validateUserCredentials(userEmail, userName, password, passwordV);

                    if (!line.isEmpty()) {
                        Toast.makeText(getActivity(), line, Toast.LENGTH_LONG).show();
                        view.setEnabled(true);
                        // Both the button and cancelability are restored, so the user can correct
                        // the input or leave.
                        UpdateUserFragment.this.setCancelable(true);
                    } else  {


                        // Here the handler is given the email, whereas the signup dialog passes
                        // the user name.
                        final LoginResponseHandler responseHandler = new LoginResponseHandler(
                                getActivity(), userEmail,
                                new BasicLoginResponseHandler.LoginResponseListener() {

                                    @Override
                                    public void onLogin(UserLoginInfo loginInfo) {
                                        UpdateUserFragment.this.dismiss();
                                        Toast.makeText(
                                                getActivity(),
                                                Utils.getLocalString(
                                                        "updateLoginSuccessMessage",
                                                        "Your profile was updated successfully."), Toast.LENGTH_LONG).show();
                                        if (loginListener != null) {
                                            loginListener.onLogin(loginInfo);
                                        }
                                    }

                                    @Override
                                    public void onError() {
                                        view.setEnabled(true);
                                        UpdateUserFragment.this.setCancelable(true);
                                    }
                                });



                        String url = SnappiiApplication.getInstance().getProcessorUrl();
                        // The user ID comes from the stored user info, so a logged-in user must be
                        // present when Save is pressed.
                        UserUpdateCommand command = new UserUpdateCommand.Builder(url)
                                .setUserId(SnappiiApplication.getInstance().getUserInfo().getID())
                                .setNewEmail(userEmail)
                                .setNewPassword(password)
                                .setOldPassword(oldPassword)
                                .setNewName(userName)
                                .build();

                        // The request runs on the IO scheduler and the callbacks run on the main
                        // thread, where the handler updates views.
                        SnappiiApiClient.getInstance().execute(command)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new SingleObserver<UserLoginResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The disposable is kept so onDestroy can cancel a request
                                        // still in flight.
                                        updateDisposable = d;
                                    }

                                    @Override
                                    public void onSuccess(UserLoginResponse value) {
                                        responseHandler.parseResponse(value.getData());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        responseHandler.onError(e);
                                    }
                                });

                    }

                }
            });

			// Prefilling happens after the click listener is set; any exception here is logged and
			// the view is still returned with whatever was filled in.
			txtUserName = (EditText) mainView.findViewById(R.id.txt_signup_username);
            txtUserName.setText(SnappiiApplication.getInstance().getUserInfo().getName());
			txtEmail = (EditText) mainView.findViewById(R.id.txt_signup_email);
            txtEmail.setText(SnappiiApplication.getInstance().getUserInfo().getEmail());

			localize(mainView);
		} catch (Exception e) {
            Timber.e(e, "On update user form");

		}
		return mainView;

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateDisposable != null) {
            // Disposing first keeps a late response from reaching the destroyed fragment before
            // the requestor is torn down.
            updateDisposable.dispose();
        }
        requestor.destroy();
    }
}
