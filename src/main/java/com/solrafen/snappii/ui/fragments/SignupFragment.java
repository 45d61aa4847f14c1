/*
 * Shows a sign-up dialog with user name, email and password fields, two tap-to-toggle check items
 * and, for one member type, a member ID field. Pressing the signup button validates the input,
 * builds a user-add command and runs it through the API client on an IO thread, with results
 * delivered on the main thread. A LoginResponseHandler interprets the response: on success it
 * dismisses the dialog, shows a toast and passes the login info to the listener given through
 * setListener. The button stays disabled while a request is in flight. The requestor made in
 * onCreate and the pending subscription are both released in onDestroy.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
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
import com.solrafen.snappii.network.commands.UserAddCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SignupFragment extends DialogFragment {

	Config config;
	private View view;
	private LoginListener listener;
	private NewSnappiiRequestor requestor;
	/**
	 * Holds the subscription of the most recent signup request so onDestroy can cancel it; each
	 * new submit overwrites it.
	 */
	private Disposable signupDisposable;

	/**
	 * Replaces the label and button texts with localized strings looked up by key.
	 */
	private void localize(View v) {
		ViewUtils.localizeView(v, R.id.textView1, "userNamePlaceholder");
		ViewUtils.localizeView(v, R.id.textView2, "sortEmailAddressHeader");
		ViewUtils.localizeView(v, R.id.textView3, "passwordPlaceholder");
		ViewUtils.localizeView(v, R.id.btn_signup, "signupButton");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onDestroy calls destroy on this without a null check, so it relies on onCreate having
		// run first.
		requestor = new NewSnappiiRequestor();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.signup_layout, container, false);
		// requestFeature has to run before the dialog's content is shown; it removes the dialog's
		// title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		try {
			config = SnappiiApplication.getConfig();

			Button btnSignup = (Button) view.findViewById(R.id.btn_signup);

			// One listener is shared by both check items: it casts the clicked view and flips its
			// checked state, because a CheckedTextView does not toggle by itself on click.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CheckedTextView) v).setChecked(!((CheckedTextView) v)
							.isChecked());
				}
			};
			CheckedTextView emailCheckBox = (CheckedTextView) view
					.findViewById(R.id.checkBox_receive_emails);
			emailCheckBox.setOnClickListener(listener);
			CheckedTextView locationCheckBox = (CheckedTextView) view
					.findViewById(R.id.checkBox_use_location);
			locationCheckBox.setOnClickListener(listener);

			config = SnappiiApplication.getConfig();
			// The member ID label and field are made visible only when the member type is exactly
			// "ownerAssigned"; a null member type skips this.
			if (config.getMemberType() != null
					&& config.getMemberType().equals("ownerAssigned")) {
				TextView label5 = (TextView) view.findViewById(R.id.textView5);
				label5.setVisibility(View.VISIBLE);
				EditText txtMemberId = (EditText) view
						.findViewById(R.id.txt_member_id);
				txtMemberId.setVisibility(View.VISIBLE);
			}
			btnSignup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					Utils.hideKeyboard(v.getContext(), v);
					// Disabling the button blocks repeated submits; it is enabled again on a
					// validation message or when the response handler reports an error.
					v.setEnabled(false);
					try {
						EditText txtEMail = (EditText) view
								.findViewById(R.id.txt_signup_email);
						EditText txtUserName = (EditText) view
								.findViewById(R.id.txt_signup_username);

						EditText txtPassword = (EditText) view
								.findViewById(R.id.txt_signup_password);

						EditText txtMemberId = (EditText) view
								.findViewById(R.id.txt_member_id);
						String password = txtPassword.getText().toString();

						String userName = txtUserName.getText().toString();
						String userEmail = txtEMail.getText().toString();

						// The validator returns an empty string when the input passes; any other
						// string is the message shown in the toast.
						String line = LoginUtils.validateUserCredentials(userEmail, userName, password);

						if (!line.isEmpty()) {
							Toast.makeText(getActivity(), line, Toast.LENGTH_LONG)
									.show();
							v.setEnabled(true);
						} else {

							final LoginResponseHandler responseHandler = new LoginResponseHandler(
									getActivity(), userName,
									new BasicLoginResponseHandler.LoginResponseListener() {

										@Override
										public void onLogin(UserLoginInfo loginInfo) {
											// On success the dialog is dismissed first, so the
											// activity may already be gone; the null check guards
											// the toast against that.
											dismiss();
											if (getActivity() != null) {
												Toast.makeText(
														getActivity(),
														Utils.getLocalString(
																"signupSuccessMessage",
																"You have successfully registered"), Toast.LENGTH_LONG)
														.show();
											}
											if (SignupFragment.this.listener != null) {
												SignupFragment.this.listener.onLogin(loginInfo);
											}
										}

										@Override
										public void onError() {
											v.setEnabled(true);
										}
									});

							Config c = SnappiiApplication.getConfig();
							String appId = c.getAppId();
							// An empty member ID field, as when the field is hidden and blank, is
							// sent as null rather than as "".
							String memberId = StringUtils.isEmpty(txtMemberId.getText()) ? null : txtMemberId.getText().toString();
							String url = SnappiiApplication.getInstance().getProcessorUrl();

							UserAddCommand command = new UserAddCommand.Builder(url)
									.setAppId(appId)
									.setDeviceId(Utils.getDeviceId())
									.setAppState(c.getAppState())
									.setEmail(userEmail)
									.setPassword(password)
									.setUserName(userName)
									.setMemberId(memberId)
									.setLocation(SnappiiApplication.getInstance().getLocation())
									.build();
							// subscribeOn puts the request on the IO scheduler whatever its
							// position in the chain, and observeOn delivers the callbacks on the
							// main thread, where the handler may touch views.
							SnappiiApiClient.getInstance().execute(command)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribeOn(Schedulers.io())
									.subscribe(new SingleObserver<UserLoginResponse>() {
										@Override
										public void onSubscribe(Disposable d) {
											signupDisposable = d;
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

					} catch (Exception e) {
						Timber.e(e, "On signup");
					}

				}
			});

			localize(view);

		} catch (Exception e) {
			Timber.e(e, "Signup activity");
		}

		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		requestor.destroy();
		if (signupDisposable != null) {
			// Disposing drops a request that is still running, so its callbacks do not reach a
			// destroyed fragment.
			signupDisposable.dispose();
		}
	}

	/**
	 * The listener is optional; when it is null, a successful signup only dismisses the dialog and
	 * shows the toast.
	 */
	public void setListener(LoginListener listener) {
		this.listener = listener;
	}

}
