package com.solrafen.snappii.scanner;

public abstract class R$string {
    /**
     * String pattern which is injected when the scanner
     * found a new record in series
     */
    public static final int msg_bulk_mode_scanned=2131755536;
}
