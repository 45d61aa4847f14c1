/*
 * Turns a decoded scan result, meaning a ZXing format name plus text, back into a black-and-white
 * PNG on disk. The Bundle overload reads Intents.Scan.RESULT and RESULT_FORMAT and delegates to
 * the format/text overload. That overload builds a BarCodeResultImpl, lets Encoder render and save
 * the image, and records the saved path. A null path in the result means no image: empty data, a
 * format the writer rejects, or a failed close.
 */
package com.solrafen.snappii.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.BitMatrix;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Implementation of barcode decoder
 */
class BarCodeDecoderImpl implements BarCodeDecoder {

    @Nullable
    @Override
    public BarCodeResult encode(@Nullable Bundle bundle, int width, int height, @NonNull String filename) throws FileNotFoundException {

        BarCodeResult barCodeResult = null;

        // A null bundle gives a null result without touching the file system.
        if (null != bundle) {
            String data = bundle.getString(Intents.Scan.RESULT);
            String format = bundle.getString(Intents.Scan.RESULT_FORMAT);
            barCodeResult = encode(format, data, width, height, filename);
        }

        return barCodeResult;
    }

    @SneakyThrows
    @Nullable
    @Override
    public BarCodeResult encode(@NonNull String format, @Nullable String data, int width, int height, @NonNull String imgPath) throws FileNotFoundException {

        BarCodeResultImpl barCodeResult = null;

        // The QR flag compares the enum constant's name with the format string, so it is set only
        // for exactly "QR_CODE".
        boolean isQrCode = BarcodeFormat.QR_CODE.toString().equals(format);

        barCodeResult = new BarCodeResultImpl(isQrCode, data);

        // format must be an exact BarcodeFormat constant name; valueOf throws for any other string
        // before any image is made.
        Encoder encoder = new Encoder(BarcodeFormat.valueOf(format), data, width, height);

        try {
            String bitmapPath = encoder.encode(imgPath);
            barCodeResult.setBitmapPath(bitmapPath);
        } catch (WriterException e) {
            // Writer failures are surfaced as IOException carrying the original message and cause.
            throw new IOException(e.getMessage(), e.getCause());
        }

        return barCodeResult;
    }

    /**
     * Simple implementation of barcode result data
     */
    private static class BarCodeResultImpl implements BarCodeResult {

        private final boolean isQrCode;
        private final String codeData;

        private String bitmapPath = null;

        BarCodeResultImpl(boolean isQrCode, String codeData) {

            this.isQrCode = isQrCode;
            this.codeData = codeData;
        }

        @Override
        public boolean isQrCode() {
            return isQrCode;
        }

        @Override
        public String getCodeData() {
            return codeData;
        }

        @Nullable
        @Override
        public String getBitmapPath() {
            return bitmapPath;
        }

        void setBitmapPath(@Nullable String path) {
            bitmapPath = path;
        }
    }

    /**
     * Implementation of code encoding
     */
    private static class Encoder {
        private static final String TAG = "Encoder";

        private final BarcodeFormat format;
        private final String data;
        private final int width;
        private final int height;

        Encoder(BarcodeFormat format, String data, int width, int height) {

            this.format = format;
            this.data = data;
            this.width = width;
            this.height = height;
        }

        /**
         * Encodes the text data in barcode format and stores PNG image in specified path
         *
         * @param filename path to PNG image
         * @return path to the saved image, or null if there is no data, the format is unsupported or the image could not be written
         */
        @Nullable
        String encode(@NonNull String filename) throws WriterException, FileNotFoundException {

            // With no data there is nothing to encode, so the file is left untouched and the
            // result keeps a null bitmap path.
            if (data == null) {
                return null;
            }

            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

            BitMatrix result;
            try {
                // UTF-8 as character set lets non-ASCII text go into formats that accept it;
                // formats the writer cannot produce throw IllegalArgumentException, which is
                // turned into a null path.
                result = new MultiFormatWriter().encode(data, format, width, height, hints);
            } catch (IllegalArgumentException iae) {
                // Unsupported format
                return null;
            }
            // These locals shadow the requested size, because the matrix the writer returns can
            // differ from it, and the bitmap must match the matrix.
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are packed row by row: in a 3-wide matrix, x=1, y=1 lands at index 3 + 1
                // = 4; set modules become black and the rest white.
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            FileOutputStream outputStream = null;
            boolean saved = true;
            try {
                outputStream = new FileOutputStream(filename);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                // The bitmap is released right after compression, since only the file is kept.
                bitmap.recycle();
            } finally {
                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                        // Only a failing close marks the save as failed; a FileNotFoundException
                        // from opening the file is thrown to the caller instead.
                        saved = false;
                    }
                }
            }

            // On success the returned path is exactly the filename passed in.
            return saved ? filename : null;
        }
    }
}
