/*
 * A ZXing CaptureActivity extended with a bulk mode that keeps scanning until the user presses
 * back. Each live decode is added to the scan history and broadcast locally as
 * QuiteSubmitService_SET_VALUE. Finishing broadcasts QuiteSubmitService_FINISH and returns every
 * history entry as BulkDecodeResult objects under KEY_BULK_RESULTS. The bulk flag comes from the
 * launch intent in onResume and is kept across recreation through the saved state. Its history
 * database is kept apart from the plain scanner's by a name prefix.
 */
package com.solrafen.snappii.scanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.Intents;
import com.google.zxing.client.android.history.HistoryItem;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvancedCaptureActivity extends CaptureActivity {

    /**
     * When false, any decode ends the activity at once; when true, only the back key does.
     */
    private boolean bulkMode;

    public static class BulkDecodeResult implements Serializable {
        private static final long serialVersionUID = 86547651378654L;

        public String result;
        public String resultFormat;
    }

    private List buildResultsFromHistory(List historyItems) {
        List results = new ArrayList();
        for (Object item : historyItems) {
            HistoryItem historyItem = (HistoryItem) item;
            results.add(bulkResultFromRawResult(historyItem.getResult()));
        }
        return results;
    }

    private BulkDecodeResult bulkResultFromRawResult(Result rawResult) {
        BulkDecodeResult result = new BulkDecodeResult();
        // Both the exported results and the live broadcast take the value from Result.toString(),
        // while the toast uses getText().
        result.result = rawResult.toString();
        result.resultFormat = rawResult.getBarcodeFormat().toString();
        return result;
    }

    private void finishBulkScan() {

        // The finish broadcast goes out before the history is read and the activity finishes.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("QuiteSubmitService_FINISH"));

        Intent resultSuccessIntent = new Intent();
        resultSuccessIntent.putExtra(
                "KEY_BULK_RESULTS",
                (Serializable) buildResultsFromHistory(getHistoryManager().buildHistoryItems()));
        setResult(RESULT_OK, resultSuccessIntent);
        finish();
    }

    private void itemScanned(Result rawResult, ResultHandler resultHandler) {
        HistoryManager historyManager = getHistoryManager();
        historyManager.addHistoryItem(rawResult, resultHandler);

        Intent scannedResultIntent = new Intent("QuiteSubmitService_SET_VALUE");
        scannedResultIntent.putExtra("RESULT", rawResult.toString());
        scannedResultIntent.putExtra("RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
        LocalBroadcastManager.getInstance(this).sendBroadcast(scannedResultIntent);
    }

    @Override
    public File getDatabasePath(String name) {
        // Prefixing every database name gives this activity, and so its history, separate files
        // from the base CaptureActivity.
        return super.getDatabasePath("bulk_scan_" + name);
    }

    @Override
    public void handleDecode(
            Result rawResult,
            Bitmap barcode,
            float scaleFactor) {
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
        // A non-null barcode bitmap marks a decode from the camera preview; otherwise nothing is
        // recorded, drawn or beeped, though a non-bulk scan still finishes below.
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            getViewfinderView().drawResultBitmap(barcode);
            itemScanned(rawResult, resultHandler);
            getBeepManager().playBeepSoundAndVibrate();
            drawResultPoints(barcode, scaleFactor, rawResult);
            // Restarting the preview after 2000 ms is what lets bulk mode decode the next code.
            restartPreviewAfterDelay(2000L);

            String pattern = getResources().getString(R$string.msg_bulk_mode_scanned);
            String scannedText = rawResult.getText();
            Toast.makeText(getApplicationContext(), pattern + " (" + scannedText + ")", Toast.LENGTH_SHORT).show();
        }

        // Outside bulk mode a single scan already ends the session, returning the history gathered
        // so far.
        if (!bulkMode)
            finishBulkScan();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring the flag here matters to onResume: a restored true keeps the history, while a
        // fresh start clears it.
        if (null != savedInstanceState) {
            bulkMode = savedInstanceState.getBoolean("KEY_BULK_MODE", false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back in bulk mode returns the collected results with RESULT_OK instead of the
        // base class's default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && bulkMode) {
            finishBulkScan();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent.hasExtra("KEY_BULK_MODE")) {
            // History is cleared only when bulk mode was not already on, so resuming an ongoing
            // bulk session keeps its earlier scans.
            if (!bulkMode) {
                getHistoryManager().clearHistory();
            }
            bulkMode = intent.getBooleanExtra("KEY_BULK_MODE", false);
            intent.putExtra("SAVE_HISTORY", true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is stored before super so it is in the bundle that onCreate reads back.
        outState.putBoolean("KEY_BULK_MODE", bulkMode);
        super.onSaveInstanceState(outState);
    }
}
