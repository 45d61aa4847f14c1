package com.solrafen.snappii.scanner;

/**
 * Factory which provide reference on encoder
 */
public abstract class ScannerResultDecoder {

    /**
     * Provide reference to encoder instance
     *
     * @return barcode encoder reference
     */
    public static BarCodeDecoder encoder() {
        return new BarCodeDecoderImpl();
    }
}
