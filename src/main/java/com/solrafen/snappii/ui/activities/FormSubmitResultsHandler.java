/*
 * Turns the list of ActionResults from a form submission into one outcome: a sticky EventBus
 * message, a login, an error, an offline notice or a success response, reported to an optional
 * HandleListener. handle() first rescans the list with init(), so each call uses only its own
 * results. The checks run in a fixed order of priority. A user-disabled or app-disabled server
 * error wins, then any login or signup result, then the first failed result, then offline mode,
 * and finally success. Dialogs and toasts appear only where isShowMessages allows, and the
 * deferred actions then run from the dialog's OK button.
 */
package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$LogoutUser;
import com.solrafen.snappii.application.BusMessages$ReloadApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.network.exceptions.SnappiiApiException;
import com.solrafen.snappii.network.exceptions.SnappiiApiExceptionHelper;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.LoginSignupActionResult;
import com.solrafen.snappii.submit.actionResult.NetworkErrorActionResult;
import com.solrafen.snappii.submit.actionResult.ServerApiErrorActionResult;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SWebViewValue;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FormSubmitResultsHandler {

    /**
     * Callback for the OK button of the offline-mode dialog.
     */
    private interface OfflineMessageCallback {
        void onOfflineMessageAccepted();
    }

    /**
     * Receives the outcome of handle(). onHandled covers success, login and offline saving;
     * onError carries the exception for failures.
     */
    public interface HandleListener {
        void onHandled();

        void onError(Exception error);
    }

    private final Context context;
    private final boolean isShowMessages;
    private final boolean isOnline;
    private final String successMessage;
    private HandleListener handleListener;
    /**
     * First failed result of the current list, reset by init() on each handle().
     */
    private ActionResult errorResult = null;
    /**
     * Last LoginSignupActionResult of the current list, whether or not it succeeded.
     */
    private LoginSignupActionResult loginSignupActionResult = null;

    public FormSubmitResultsHandler(Context context, boolean isShowMessages, String successMessage, boolean isOnline) {
        this.context = context;
        this.isShowMessages = isShowMessages;
        this.successMessage = successMessage;
        this.isOnline = isOnline;
    }

    /**
     * Maps the first server API error in the list to LogoutUser, ReloadApplication or null, with
     * no dialogs and no listener calls.
     */
    public static Object getEventBusMessage(List<ActionResult> actionResultList) {
        SnappiiApiException exception = getException(actionResultList);
        return getMessage(exception);
    }

    public void handle(List<ActionResult> actionResultList) {
        init(actionResultList);
        SnappiiApiException exception = getException(actionResultList);

        // A non-null message means the user or the app was disabled. It is posted sticky, either
        // at once or after the error dialog's OK.
        final Object message = getMessage(exception);
        if (message != null) {
            notifyError(exception);

            Runnable runnable = () -> EventBus.getDefault().postSticky(message);

            if (isShowMessages) {
                showErrorDialog(runnable);
            } else {
                runnable.run();
            }
        } else if (loginSignupActionResult != null) {
            handleLoginSignUpResult(loginSignupActionResult);
        } else if (errorResult != null) {

            // An offline network failure is treated as saved for later, so the listener gets
            // onHandled rather than onError.
            if (errorResult instanceof NetworkErrorActionResult && ((NetworkErrorActionResult) errorResult).isOffline()) {
                if (isShowMessages) {
                    askOfflineMode(this::notifyHandled);
                } else {
                    notifyHandled();
                }

            } else {
                // Server errors carry their own exception. Any other failure wraps its result text
                // in a RuntimeException.
                Exception e = (errorResult instanceof ServerApiErrorActionResult)
                        ? ((ServerApiErrorActionResult) errorResult).getException()
                        : new RuntimeException(errorResult.getResult());
                notifyError(e);
                if (isShowMessages) {
                    showErrorDialog(null);
                }
            }
        } else if (!isOnline) {

            // Reached when every result succeeded but the device is offline.
            if (isShowMessages) {
                askOfflineMode(this::notifyHandled);
            } else {
                notifyHandled();
            }

        } else {
            // Because of short-circuiting, handleOtherResult runs only when messages are shown.
            // The generic success toast appears only when it returns false; for example, a
            // "message" result with text shows its own dialog and no toast.
            if (isShowMessages && !handleOtherResult(actionResultList)) {
                showSuccessfulMessage(Utils.getLocalString(context, "formSubmissionSuccessMessage", R.string.formSubmissionSuccessMessage));
            }
            notifyHandled();
        }
    }

    /**
     * Only the first ServerApiErrorActionResult counts; later ones are ignored.
     */
    private static SnappiiApiException getException(List<ActionResult> actionResultList) {
        for (ActionResult actionResult : actionResultList) {
            if (actionResult instanceof ServerApiErrorActionResult) {
                return ((ServerApiErrorActionResult) actionResult).getException();
            }
        }
        return null;
    }

    /**
     * Returns null for any exception that is neither user-disabled nor app-disabled, so such
     * errors take the ordinary error path in handle().
     */
    private static Object getMessage(SnappiiApiException exception) {
        Object message = null;
        if (exception == null) {
            return null;
        }
        if (SnappiiApiExceptionHelper.isUserDisabledException(exception)) {
            message = new BusMessages$LogoutUser();
        } else if (SnappiiApiExceptionHelper.isAppDisabledException(exception)) {
            message = new BusMessages$ReloadApplication();
        }
        return message;
    }

    public void setHandleListener(HandleListener handleListener) {
        this.handleListener = handleListener;
    }

    private void init(List<ActionResult> resultList) {
        errorResult = null;
        loginSignupActionResult = null;
        for (ActionResult actionResult : resultList) {
            // errorResult keeps the first failure, while loginSignupActionResult is overwritten
            // each time, so the last one wins.
            if (!actionResult.isSuccess() && errorResult == null) {
                errorResult = actionResult;
            }

            if (actionResult instanceof LoginSignupActionResult) {
                loginSignupActionResult = (LoginSignupActionResult) actionResult;
            }
        }
    }

    private void notifyError(Exception error) {
        if (handleListener != null) {
            handleListener.onError(error);
        }
    }

    private void notifyHandled() {
        if (handleListener != null) {
            handleListener.onHandled();
        }
    }

    private void handleLoginSignUpResult(final LoginSignupActionResult result) {

        // Both success and failure go through LoginResponseHandler, whose listener reports back to
        // this handler's listener.
        LoginResponseHandler login = new LoginResponseHandler(context, result.getEmail(), new BasicLoginResponseHandler.LoginResponseListener() {
            @Override
            public void onLogin(UserLoginInfo loginInfo) {
                if (isShowMessages) {
                    // Shows the login result text unless a successMessage was configured.
                    showSuccessfulMessage(loginSignupActionResult.getResult());
                }
                notifyHandled();
            }

            @Override
            public void onError() {
                notifyError(result.getException());
            }
        });

        // A failed login is handed to the same LoginResponseHandler rather than reported directly.
        if (result.isSuccess()) {
            login.onSuccessResult(result.getLoginInfo());
        } else {
            login.onError(result.getException());
        }
    }

    /**
     * Scans the results in order and returns true once one opens a form or a dialog. Non-blank
     * html or url results push an "html-button" form holding a "web-item" web view, non-blank
     * message results show a dialog, and status results and any other types are skipped.
     */
    private boolean handleOtherResult(List<ActionResult> actionResultList) {
        for (ActionResult actionResult : actionResultList) {
            String responseType = actionResult.getResponseType();
            String result = actionResult.getResult();
            SFormValue form = null;
            if ("html".equals(responseType)) {
                if (StringUtils.isNotBlank(result)) {
                    form = new SFormValue("html-button");
                    SWebViewValue value = new SWebViewValue();
                    value.setControlId("web-item");
                    value.setHtml(result);
                    form.addControlValue(value);
                }
            } else if ("message".equals(responseType)) {
                if (StringUtils.isNotBlank(result)) {
                    showDialog(getTitle(actionResult.getActionType()), result, null);
                    return true;
                }
            } else if ("status".equals(responseType)) {
            } else if ("url".equals(responseType)) {
                if (StringUtils.isNotBlank(result)) {
                    form = new SFormValue("html-button");
                    SWebViewValue value = new SWebViewValue();
                    value.setControlId("web-item");
                    value.setUrl(result);
                    form.addControlValue(value);
                }
            }
            if (form != null) {
                // Only the first qualifying result is acted on.
                SnappiiApplication.getFormManager().pushForm(form);
                return true;
            }
        }
        return false;
    }

    private void askOfflineMode(final OfflineMessageCallback callback) {
        String message = Utils.getLocalString("submitFormInOfflineMode",
                "The internet connection is off. Your form was saved locally and will be submitted when you are online and if you have a subscription.");

        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Utils.getLocalString("OkButton", "Ok"), (dialog, which) -> {
                    // The callback runs before the dialog is cancelled, and the dialog can only be
                    // closed with OK.
                    callback.onOfflineMessageAccepted();
                    dialog.cancel();
                })
                .show();
    }

    private void showSuccessfulMessage(String result) {
        // A configured successMessage always overrides the text from the server.
        String message = StringUtils.isBlank(successMessage) ? result : successMessage;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private String getTitle(String actionType) {
        // A null action type is handled like submitByDatasource, and any unknown type also gets
        // the form submission title.
        if (actionType == null) {
            actionType = "submitByDatasource";
        }
        switch (actionType) {
            case "serverRequest":
                return Utils.getLocalString("Web_post");
            case "submitByDatasource":
            default:
                return Utils.getLocalString("formSubmissionTitle");
        }
    }

    private void showErrorDialog(Runnable okCallback) {
        // Reads errorResult, so it expects init() to have found a failed result.
        showDialog(Utils.getLocalString("formSubmissionErrorTitle"), checkMessage(errorResult.getResult()), okCallback);
    }

    private void showDialog(String title, String message, Runnable okCallback) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(Utils.getLocalString("okButton"), (dialog, which) -> {
                    // okCallback may be null for dialogs that only inform.
                    if (okCallback != null) {
                        okCallback.run();
                    }
                    dialog.dismiss();
                }).create().show();
    }

    private String checkMessage(String message) {
        try {
            // Only text starting with "{" is parsed. When it is a JSON object whose "error" object
            // has code 42, that object's "message" replaces the whole text. Any parse or lookup
            // failure, including a null message, is logged and the raw text is returned.
            if (message.startsWith("{")) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(message);
                if (element.isJsonObject()) {
                    if (element.getAsJsonObject().has("error")) {
                        JsonObject error = element.getAsJsonObject().getAsJsonObject("error");
                        int code = error.get("code").getAsInt();
                        if (code == 42) {
                            message = error.get("message").getAsString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return message;
    }
}
