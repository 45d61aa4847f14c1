package com.solrafen.snappii.submit.actionResult;

import com.solrafen.snappii.ui.view.SharedReport;

import java.util.ArrayList;
import java.util.List;

public class ReportActionResult extends ActionResult {

    private final List<SharedReport> sharedReports = new ArrayList<>();

    public void addSharedReports(List<SharedReport> reports) {
        sharedReports.addAll(reports);
    }

    public List<SharedReport> getSharedReports() {
        return sharedReports;
    }
}
