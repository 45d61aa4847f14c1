/*
 * Turns a login response into a listener callback: parseResponse sends a null user to
 * onErrorResult and any other user, converted to UserLoginInfo, to onSuccessResult. Subclasses
 * report back through the notify methods, which forward to the LoginResponseListener.
 */
package com.solrafen.snappii.ui;

import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.logger.Analytics;
import com.solrafen.snappii.logger.LoginEvent;
import com.solrafen.snappii.network.responses.SnappiiUser;

public abstract class BasicLoginResponseHandler {

    private final LoginResponseListener loginListener;

    public interface LoginResponseListener {
        void onLogin(UserLoginInfo userLoginInfo);
        void onError();
    }

    public BasicLoginResponseHandler(LoginResponseListener listener) {
        loginListener  = listener;
    }

    public void parseResponse(SnappiiUser user) {
        if (user == null) {
            // A null user is reported with status 0, an empty response string and a newly created
            // exception.
            onErrorResult(0, "", new Exception("User is null"));
        } else {
            onSuccessResult(UserLoginInfo.from(user));
        }
    }

    abstract void onErrorResult(int statusCode, String responseString, Exception error);
    public abstract void onSuccessResult(UserLoginInfo userLoginInfo);

    void notifyLoginHandled(UserLoginInfo loginInfo) {
        // The analytics login event is logged only when the ID is not -1, but the listener is
        // called in both cases.
        if (loginInfo.getID() != -1) {
            Analytics.logEvent(new LoginEvent());
        }
        loginListener.onLogin(loginInfo);
    }

    void notifyErrorHandled() {
        loginListener.onError();
    }
}
