/*
 * Builds the Intent that launches the ZXing scanner. Callers pick options through chained calls,
 * then build() chooses AdvancedCaptureActivity for batch scanning or the plain CaptureActivity
 * otherwise. It passes the allowed formats as a comma-separated list, the camera id only when one
 * was requested, the scan action and the SAVE_HISTORY flag. The front camera is checked through
 * the camera2 CameraManager when the intent is built.
 */
package com.solrafen.snappii.scanner;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.Intents;

import java.util.EnumSet;

/**
 * Builder which better encapsulate library initialization logic
 */
public class ScannerIntentBuilder {

    private static final String TAG = "ScannerIntentBuilder";

    private static final EnumSet<BarcodeFormat> SUPPORTED_BAR_CODES = EnumSet.of(
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_128,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.ITF,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_EAN_EXTENSION);
    private static final EnumSet<BarcodeFormat> QR_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);
    private static final EnumSet<BarcodeFormat> ALL_FORMATS;

    static {
        // copyOf makes a new set, so adding QR_CODE leaves SUPPORTED_BAR_CODES unchanged.
        ALL_FORMATS = EnumSet.copyOf(SUPPORTED_BAR_CODES);
        ALL_FORMATS.addAll(QR_FORMATS);
    }

    private Context context;
    /**
     * This field refers to a shared static set, so it must be reassigned, never modified in place.
     */
    private EnumSet<BarcodeFormat> formats = ALL_FORMATS;
    private boolean saveHistory = false;
    private boolean batchScanning = false;
    /**
     * -1 means no camera was requested, so no camera id extra is added.
     */
    private int cameraId = -1;

    public ScannerIntentBuilder(Context context) {
        this.context = context;
    }

    private Class getActivityClass() {
        return batchScanning ? AdvancedCaptureActivity.class : CaptureActivity.class;
    }

    public ScannerIntentBuilder barMode() {
        // barMode and qrMode each replace the format set, so the last call wins.
        formats = SUPPORTED_BAR_CODES;
        return this;
    }

    public Intent build() {
        Class activityClass = getActivityClass();
        Intent intent = new Intent(context, activityClass);

        if (batchScanning) {
            intent.putExtra("KEY_BULK_MODE", true);
        }

        // Names are joined in the enum's declaration order, for example qrMode gives "QR_CODE" and
        // barMode a list beginning "CODABAR,CODE_39".
        intent.putExtra(Intents.Scan.FORMATS, TextUtils.join(",", formats));

        if (cameraId != -1) {
            intent.putExtra(Intents.Scan.CAMERA_ID, getCameraId());
        }

        intent.setAction(Intents.Scan.ACTION);
        intent.putExtra("SAVE_HISTORY", saveHistory);
        return intent;
    }

    public ScannerIntentBuilder qrMode() {
        formats = QR_FORMATS;
        return this;
    }

    public ScannerIntentBuilder saveHistory() {
        saveHistory = true;
        return this;
    }

    public ScannerIntentBuilder useFrontCamera() {
        cameraId = 1;
        return this;
    }

    private int getCameraId() {
        // A front camera request becomes 1 only if some lens faces front, otherwise 0; the value
        // sent is 1, not the id found by the lookup.
        if (cameraId == 1 && hasFrontCamera(context)) {
            return cameraId;
        }
        return 0;
    }

    private static boolean hasFrontCamera(Context context) {
        return null != findFrontFacingCamera(context);
    }

    @Nullable
    private static String findFrontFacingCamera(Context context) {
        return findFrontFacingCameraLollopop(context);
    }

    @Nullable
    private static String findFrontFacingCameraLollopop(Context context) {
        String front = null;
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] idList = cameraManager.getCameraIdList();
            for (String id : idList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                // Returns the first camera whose lens faces front; a CameraAccessException is
                // logged and leaves the result null, which counts as no front camera.
                int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    front = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return front;
    }
}
