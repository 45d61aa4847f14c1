package com.solrafen.snappii.application.live;

public class ChooseBranchException extends Exception {
    public ChooseBranchException(String message) {
        super(message);
    }
}
