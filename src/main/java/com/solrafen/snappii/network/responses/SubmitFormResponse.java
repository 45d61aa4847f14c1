package com.solrafen.snappii.network.responses;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.List;

public class SubmitFormResponse {
    private String message;
    private List<SharedReport> data;

    public List<SharedReport> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
