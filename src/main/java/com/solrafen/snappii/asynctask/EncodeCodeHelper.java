/*
 * Renders barcode and QR images as PNG files in the app's codes storage and copies the result into
 * an SCodeValue. encodeFrom(Bundle) encodes the extras of a scan result, and
 * encodeQRFromDataString encodes a plain string as a QR code. The SCodeValue methods call these
 * and update the value only when an image path comes back. encodeFromAsync runs the intent-based
 * path on a background thread behind a progress dialog and then reports the value to the handler.
 */
package com.solrafen.snappii.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.scanner.BarCodeResult;
import com.solrafen.snappii.scanner.ScannerResultDecoder;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCodeValue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class EncodeCodeHelper {

    private static String TAG = EncodeCodeHelper.class.getName();

    /**
     * The value is left unchanged when there is no result or no image path; a null value is
     * skipped, but the intent must carry extras.
     */
    private static void encodeFrom(SCodeValue value, Intent data, int width, int height) throws FileNotFoundException {
        BarCodeResult scanResult = encodeFrom(data.getExtras(), width, height);
        if (scanResult == null)
            return;
        if (scanResult.getBitmapPath() == null)
            return;

        if (value != null) {
            value.setEmpty(false);
            value.setTextValue(scanResult.getCodeData());
            value.setPath(scanResult.getBitmapPath());
            value.setQrCode(scanResult.isQrCode());
        }
    }

    public static BarCodeResult encodeFrom(Bundle savedResults, int imageWidth, int imageHeight) throws FileNotFoundException {
        // The file is named after the current time in milliseconds, and a null file from storage
        // makes the method return null before any encoding.
        final File bitmapFile = InternalStorageProvider.getInstance().getAppStorage().codes().newFile(System.currentTimeMillis() + ".png");
        BarCodeResult result = null;

        if (bitmapFile == null) {
            return null;
        }

        String bitmapPath = bitmapFile.getPath();

        int width = imageWidth;
        int height = imageHeight;
        // A missing size gets the default size of the code's kind
        if (width == 0 || height == 0) {
            String format = savedResults.getString("SCAN_RESULT_FORMAT");
            // Worked cases: a QR_CODE with width 0 becomes 256x256; another format with width 300
            // and height 0 becomes 300x50; another format with both sizes 0 keeps width 0 and gets
            // height 50.
            if (!BarcodeFormat.QR_CODE.toString().equals(format)) {
                height = 50;
            } else {
                width = 256;
                height = 256;
            }
        }
        // The encoder writes the image to bitmapPath and returns the decoded text, path and QR
        // flag.
        result = ScannerResultDecoder.encoder().encode(savedResults, width, height, bitmapPath);

        return result;
    }

    public static void encodeQRFrom(SCodeValue value, int width, int height) throws FileNotFoundException {
        // Re-encodes the value's own text as a QR code and then replaces its text with the code
        // data the encoder returns.
        BarCodeResult scanResult = encodeQRFromDataString(value.getTextValue(), width, height);
        if (scanResult == null)
            return;
        if (scanResult.getBitmapPath() == null)
            return;

        if (value != null) {
            value.setEmpty(false);
            value.setTextValue(scanResult.getCodeData());
            value.setPath(scanResult.getBitmapPath());
            value.setQrCode(scanResult.isQrCode());
        }
    }



    public static BarCodeResult encodeQRFromDataString(String data, int imageWidth, int imageHeight) throws FileNotFoundException {
        final File bitmapFile = InternalStorageProvider.getInstance().getAppStorage().codes().newFile(System.currentTimeMillis() + ".png");
        if (bitmapFile == null) {
            return null;
        }
        String bitmapPath = bitmapFile.getPath();
        // The format is passed by its name, and the sizes are passed as given, with none of the
        // defaults that encodeFrom(Bundle) applies.
        return ScannerResultDecoder.encoder().encode("QR_CODE", data, imageWidth, imageHeight, bitmapPath);
    }

    public static AsyncTask<Void, Void, String> encodeFromAsync(final Context context, final AsyncHandler handler, final SCodeValue value, final Intent data, final int imageWidth, final int imageHeight) {
        return new AsyncTask<Void, Void, String>() {
            // The dialog stays null when showing it throws, and onPostExecute then skips the
            // dismiss.
            ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    dialog = ProgressDialog.show(context,
                            "", Utils.getLocalString("loadingLabel"), true);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    EncodeCodeHelper.encodeFrom(value, data, imageWidth, imageHeight);
                } catch (IOException e) {
                    // The exception is only printed. onPostExecute still runs, and the value is
                    // left unchanged in that case.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.w(TAG, e.toString());
                    }
                }
                if (handler == null) {
                    return;
                }
                // The handler is called even when encoding failed, so it may receive the value in
                // its previous state.
                handler.onSuccess(value);
            }
        };
    }
}
