package com.solrafen.snappii.scanner;

import androidx.annotation.Nullable;

/**
 * Contains the result of barcode content generation.
 * Note - It there is no generated image - {@link BarCodeResult#getBitmapPath()}
 * will return null. This usually happen when specified code data
 * is considered empty.
 */
public interface BarCodeResult {
    /**
     * Flag shows if barcode was recognized as QrCode
     *
     * @return true if code is QrCode
     */
    boolean isQrCode();

    /**
     * Barcode data based on what image was generated.
     *
     * @return code
     */
    String getCodeData();

    /**
     * Barcode image local path
     *
     * @return absolute path for image file, null if no file generated
     */
    @Nullable
    String getBitmapPath();
}
