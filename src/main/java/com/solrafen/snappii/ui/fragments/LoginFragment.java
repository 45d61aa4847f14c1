/*
 * Login dialog that validates the email and password, sends a login request to the processor and
 * reports success to an optional LoginListener. Arguments from newInstance choose between a
 * standard login and a custom, operation-based login; they are read in onCreateView and used when
 * the login button is pressed. Network results arrive on the main thread and go to a
 * LoginResponseHandler, whose callbacks either close the dialog or re-enable the button. A
 * NewSnappiiRequestor lives from onCreate to onDestroy and is shared with the forgot-password
 * listener. Sign-up either opens a SignupFragment dialog or swaps in a custom sign-up form.
 */
package com.solrafen.snappii.ui.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.CustomUserLoginCommand;
import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.ForgotPasswordListener;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LoginFragment extends DialogFragment implements OnClickListener {

    private Config config;
    private EditText txtLogin;
    private EditText txtPassword;
    private LoginListener loginListener;
    private NewSnappiiRequestor requestor;
    private Disposable loginDisposable;

    /**
     * Both stay null unless newInstance received both values. onLogin uses the custom login only
     * when both are non-null.
     */
    private String operationName = null;
    private String consumerId = null;

    /**
     * Replaces the texts of labels and buttons with localized strings looked up by key. It runs at
     * the end of onCreateView whether or not a config exists.
     */
    private void localize(View v) {
        ViewUtils.localizeView(v, R.id.label_login_email, "sortEmailAddressHeader");
        ViewUtils.localizeView(v, R.id.label_login_password, "passwordPlaceholder");
        ViewUtils.localizeView(v, R.id.label_signup, "loginNotRegisteredText");
        ViewUtils.localizeView(v, R.id.label_member_id, "memberIdPlaceholder");
        ViewUtils.localizeView(v, R.id.btn_login, "loginButton");
        ViewUtils.localizeView(v, R.id.btn_forgot_password, "loginForgotPasswordText");
        ViewUtils.localizeView(v, R.id.btn_signup, "signUpNowButton");
    }

    public static LoginFragment newInstance(String operation, String consumerId) {
        LoginFragment fragment = new LoginFragment();

        // Arguments are attached only when both values are present, so a half-filled pair behaves
        // exactly like a plain login.
        if (operation != null && consumerId != null) {
            Bundle args = new Bundle();
            args.putString("operationName", operation);
            args.putString("consumerId", consumerId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    private void onLogin(final View v) {
        // The button stays disabled while the request is in flight, which prevents a second
        // submission. It is re-enabled on a validation error or through the handler's onError.
        v.setEnabled(false);
        Utils.hideKeyboard(v.getContext(), v);

        try {
            String email = txtLogin.getText().toString();
            String password = txtPassword.getText().toString();

            String errorMsg = LoginUtils.validateUserCredentials(email, password);
            // validateUserCredentials returns an empty string when the input passes. Any other
            // text is shown to the user and no request is sent.
            if (!errorMsg.isEmpty()) {
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                v.setEnabled(true);
                return;
            }

            LoginResponseHandler loginResponseHandler = new LoginResponseHandler(getActivity(), email, new BasicLoginResponseHandler.LoginResponseListener() {

                @Override
                public void onLogin(UserLoginInfo userLoginInfo) {
                    // Dismisses first, then notifies. The listener receives the parsed login info
                    // only if one was set through setLoginListener.
                    dismiss();
                    Toast.makeText(getActivity(), Utils.getLocalString("loginSuccessMessage", "Your login is successful."), Toast.LENGTH_LONG).show();
                    if (loginListener != null) {
                        loginListener.onLogin(userLoginInfo);
                    }
                }

                @Override
                public void onError() {
                    v.setEnabled(true);
                }
            });

            SingleObserver<UserLoginResponse> observer = new SingleObserver<UserLoginResponse>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {
                    loginDisposable = d;
                }

                @Override
                public void onSuccess(@NonNull UserLoginResponse response) {
                    loginResponseHandler.parseResponse(response.getData());
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    loginResponseHandler.onError(e);
                }
            };

            String deviceId = Utils.getDeviceId();
            String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();
            String appState = config.getAppState();
            BaseApiRequest request;
            // Example: newInstance("op", "c1") leads here and sends a CustomUserLoginCommand with
            // the app's database id, the consumer id and the operation. newInstance(null, "c1")
            // attaches no arguments, so it takes the else branch and sends a UserLoginCommand
            // keyed by app id.
            if (operationName != null && consumerId != null) {
                Integer appDbId = SnappiiApplication.getConfig().getAppDbId();
                request = new CustomUserLoginCommand.Builder(processorUrl)
                        .setLogin(email).setPassword(password)
                        .setAppState(appState).setAppDbId(appDbId.toString())
                        .setConsumerId(consumerId).setOperation(operationName)
                        .setDeviceId(deviceId).build();
            } else {
                String appId = config.getAppId();

                request = new UserLoginCommand.Builder(processorUrl).setAppId(appId)
                        .setAppState(appState).setDeviceId(deviceId).setEmail(email)
                        .setPassword(password).build();
            }
            // The request runs on the io scheduler and the observer is called on the main thread,
            // so the handler's dialog and toast work happens on the UI thread.
            SnappiiApiClient.getInstance().execute(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(observer);
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is logged and the button
            // is enabled again.
            Timber.e(e, "On login button click");
            v.setEnabled(true);
        }
    }

    private void onSignup(View v) {
        // The login dialog closes before sign-up opens. A blank default sign-up form id (null,
        // empty or whitespace) shows SignupFragment as a dialog carrying the same login listener.
        // Otherwise the custom form replaces the activity content with slide animations and is
        // added to the back stack, so Back returns from it.
        Utils.hideKeyboard(v.getContext(), v);
        dismiss();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (StringUtils.isBlank(config.getDefaultSignUpFormId())) {
            SignupFragment fragment = new SignupFragment();
            fragment.setListener(loginListener);
            fragment.show(transaction, "dialog");
        } else {
            transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left)
            .replace(android.R.id.content, CustomLoginSignupFormFragment.create(config.getDefaultSignUpFormId()))
            .addToBackStack(null)
            .commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only login and sign-up are handled here; forgot-password has its own listener attached
        // in onCreateView.
        switch (v.getId()) {
            case R.id.btn_login:
                onLogin(v);
                break;
            case R.id.btn_signup:
                onSignup(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView hands it to ForgotPasswordListener; it is
        // released in onDestroy.
        requestor = new NewSnappiiRequestor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            operationName = args.getString("operationName");
            consumerId = args.getString("consumerId");
        }

        View v = inflater.inflate(R.layout.login_layout, container, true);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        config = SnappiiApplication.getConfig();

        if (config != null) {
            // The member id label and field are shown only for the "ownerAssigned" member type and
            // stay hidden otherwise.
            if (config.getMemberType() != null && config.getMemberType().equals("ownerAssigned")) {
                TextView lblMemberId = (TextView) v.findViewById(R.id.label_member_id);
                lblMemberId.setVisibility(View.VISIBLE);

                EditText txtMemberId = (EditText) v.findViewById(R.id.txt_member_id);
                txtMemberId.setVisibility(View.VISIBLE);
            }
            txtLogin = (EditText) v.findViewById(R.id.txt_login_email);
            txtPassword = (EditText) v.findViewById(R.id.txt_login_password);

            Button btnLogin = (Button) v.findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(this);

            TextView btnForgotPassword = (TextView) v.findViewById(R.id.btn_forgot_password);
            OnClickListener onClickListener = new ForgotPasswordListener(txtLogin, requestor);
            btnForgotPassword.setOnClickListener(onClickListener);

            // Sign-up controls are shown and wired only when LoginUtils reports that sign-up is
            // enabled.
            if (LoginUtils.isSignUpEnabled()) {
                TextView lblSignUp = (TextView) v.findViewById(R.id.label_signup);
                lblSignUp.setVisibility(View.VISIBLE);

                Button btnSignup = (Button) v.findViewById(R.id.btn_signup);
                btnSignup.setVisibility(View.VISIBLE);
                btnSignup.setOnClickListener(this);
            }
        }

        localize(v);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        requestor.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // Stretches the dialog window to full width, with its height fitting the content.
        // getDialog can return null when the fragment is not shown as a dialog.
        if (dialog != null) {
            dialog.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
        }
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
}
