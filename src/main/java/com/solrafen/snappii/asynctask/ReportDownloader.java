/*
 * Downloads a shared report into the reports storage and can record it with ReportSaver. Any
 * TIMESTAMP placeholder in the report name is replaced with the creation time when the downloader
 * is built. Failures are logged, and load then returns whatever file was obtained, or null.
 */
package com.solrafen.snappii.asynctask;

import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.SharedReport;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class ReportDownloader {

    private SharedReport report;
    private String formName;
    private Integer appDbId;
    private Date timeStamp;
    private boolean needSave;


    public ReportDownloader(SharedReport report, boolean needSave, String formName, Integer appDbId) {
        this.report = report;
        this.needSave = needSave;
        this.formName = formName;
        this.appDbId = appDbId;
        // Captured once, so the file name and the saved record share the same time.
        this.timeStamp = Calendar.getInstance().getTime();
        replaceTags();
    }

    private String getReportPrettyTimeStamp() {
        // Hours and minutes are separated by a dash, so 9:05 in the morning appears as 09-05 and
        // the name stays usable as a file name.
        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(timeStamp);
    }

    private void replaceTags() {
        // Replaces every occurrence and changes the shared report object itself, so the new name
        // is seen by everyone holding that report.
        report.name = report.name.replaceAll("TIMESTAMP", getReportPrettyTimeStamp());
    }


    public File load() {
        File result = null;
        try {
            // Nothing is saved unless the download succeeds. If the save step throws, the file
            // already downloaded is still returned.
            File file = InternalStorageProvider.getInstance().getAppStorage().reports().newFile(report.name, 1);
            result = new FileLoader(report.url)
                    .load(file);

            if (needSave) {
                new ReportSaver(this.report, this.timeStamp, this.formName, this.appDbId).save(result);
            }
        } catch (Exception ex) {
            Timber.e(ex, "On file save");
        }
        return result;
    }

}
