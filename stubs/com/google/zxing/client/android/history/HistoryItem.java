/*
 * Stand-in for the zxing Barcode Scanner app's scan history entry (that app is not served by any
 * registry). Written from its callers (AdvancedCaptureActivity, HistoryManager).
 */
package com.google.zxing.client.android.history;

import com.google.zxing.Result;

public final class HistoryItem {
    private final Result result;

    HistoryItem(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
