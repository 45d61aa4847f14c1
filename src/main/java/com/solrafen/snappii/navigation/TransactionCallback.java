package com.solrafen.snappii.navigation;

public interface TransactionCallback {
    void onTransactionCompleted();
}
