package com.solrafen.snappii.scanner;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileNotFoundException;

/**
 * Translates barcode or qrcode to and from image file.
 */
public interface BarCodeDecoder {
    /**
     * Performs QR or BarCode encoding to bitmap
     *
     * @param bundle  bundle with values from Intent with result
     * @param width   width of the symbol block
     * @param height  height of the symbol block
     * @param imgPath file path where result image will be written into
     * @return {@link BarCodeResult} object or null if bundle is null
     * @throws FileNotFoundException if bitmap write file operation failed
     */
    @Nullable
    BarCodeResult encode(@Nullable Bundle bundle, int width, int height, @NonNull String imgPath) throws FileNotFoundException;

    /**
     * Performs QR or BarCode encoding to bitmap
     *
     * @param format   bar code format
     * @param contents string which should be encoded in symbols
     * @param width    width of the symbol block
     * @param height   height of the symbol block
     * @param imgPath  file path where result image will be written into
     * @return {@link BarCodeResult} object
     * @throws FileNotFoundException if bitmap write file operation failed
     */
    @Nullable
    BarCodeResult encode(@NonNull String format, @Nullable String contents, int width, int height, @NonNull String imgPath) throws FileNotFoundException;
}
