/*
 * Stand-in for the zxing Barcode Scanner app's result handler (that app is not served by any
 * registry): it keeps the decoded Result with its parsed form (zxing core's ResultParser) and gives
 * the text that the scan history shows. Written from its callers (AdvancedCaptureActivity,
 * HistoryManager, ResultHandlerFactory).
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public class ResultHandler {
    private final Activity activity;
    private final ParsedResult result;
    private final Result rawResult;

    public ResultHandler(Activity activity, Result rawResult) {
        this(activity, ResultParser.parseResult(rawResult), rawResult);
    }

    public ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    public Activity getActivity() {
        return activity;
    }

    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        return contents.replace("\r", "");
    }

    public Result getRawResult() {
        return rawResult;
    }

    public ParsedResult getResult() {
        return result;
    }

    public ParsedResultType getType() {
        return result.getType();
    }
}
