/*
 * Builds a flat string-to-string record describing one shared report and passes it to
 * DataSourceManager for storage. The constructor captures the report, a timestamp, the form name
 * and an app database id. save formats the timestamp two ways in a zero-offset time zone, maps the
 * report type to a drawable icon URI, and adds download details only for complete reports. A
 * failure while storing is logged and swallowed, so callers get no signal that the record was not
 * kept.
 */
package com.solrafen.snappii.asynctask;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.ui.view.SharedReport;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import timber.log.Timber;

public class ReportSaver {

    private final Date timeStamp;
    private final SharedReport report;
    private final String formName;
    private final Integer appDbId;

    ReportSaver(SharedReport report, Date timeStamp, String formName, Integer appDbId) {
        this.report = report;
        this.timeStamp = timeStamp;
        this.formName = formName;
        this.appDbId = appDbId;
    }

    private String getReportDate() {
        // The time portion of this pattern is quoted literal text, so every value carries midnight
        // and only the calendar date varies.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.0000000Z", Locale.US);
        // getAvailableIDs(0) returns zone IDs whose raw UTC offset is zero, and the first is taken
        // so the date does not shift with the device zone.
        TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(timeStamp);
    }

    private String getReportSystemTimeStamp() {
        // Uses the same zone as getReportDate, but hours, minutes and seconds are real; the
        // fraction is always seven literal zeros.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.0000000Z", Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone(TimeZone.getAvailableIDs(0)[0]);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(timeStamp);
    }

    public void save(File localFile) {
        String reportTimeStamp = getReportSystemTimeStamp();
        String reportDate = getReportDate();
        Map<String, String> reportMapValues = new HashMap<>();
        int icon;
        switch (report.type) {
            case PDF:
                icon = R.drawable.document_pdf;
                break;
            case XLS:
                icon = R.drawable.document_xls;
                break;
            case INVALID:
                icon = 0;
                break;
            default:
                icon = -1;
        }
        String iconUri = "drawable://" + icon;

        reportMapValues.put("formId", report.formId);
        reportMapValues.put("reportName", report.name);
        reportMapValues.put("reportContentType", report.type.getValue());
        reportMapValues.put("reportContentTypeEnum", report.type.getTitle());
        reportMapValues.put("formName", formName);
        reportMapValues.put("timestamp", reportTimeStamp);
        reportMapValues.put("date", reportDate);
        reportMapValues.put("icon", iconUri);
        reportMapValues.put("isComplete", String.valueOf(report.isComplete));
        reportMapValues.put("reportId", String.valueOf(report.reportId));
        // appDbId is unboxed here, outside the try, so a null value throws NullPointerException
        // before anything is stored.
        reportMapValues.put("appDbId", Integer.toString(appDbId));

        // For incomplete reports localFile is never dereferenced, so it may be null in that case.
        if (report.isComplete) {
            reportMapValues.put("reportUrl", report.url);
            reportMapValues.put("localPath", localFile.getPath());
        }

        try {
            DataSourceManager.getInstance().add(-1, reportMapValues);
        } catch (Exception e) {
            Timber.e(e, "on saveReportToDataSource");
        }
    }
}
