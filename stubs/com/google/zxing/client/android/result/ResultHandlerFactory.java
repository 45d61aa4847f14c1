/*
 * Stand-in for the zxing Barcode Scanner app's result handler factory (that app is not served by
 * any registry). Written from its caller (AdvancedCaptureActivity): one handler kind for every
 * result, which parses it with zxing core.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;

public final class ResultHandlerFactory {

    private ResultHandlerFactory() {
    }

    public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
        return new ResultHandler(activity, rawResult);
    }
}
