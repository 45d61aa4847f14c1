package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.asynctask.FileLoader;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.storage.InternalStorageProvider;

import io.reactivex.Single;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The file of a saved form report: the local copy, else fetched from its link
 */
public class FormReportListInteractorImpl {

    public FormReportListInteractorImpl() {
    }

    public Single<File> getReportFile(DatasourceItem item, NewSnappiiRequestor requestor) {
        return Single.fromCallable(() -> {
            Map raw = item.getRawValues();
            String localPath = (String) raw.get("localPath");
            if (StringUtils.isNotBlank(localPath) && new File(localPath).exists()) {
                return new File(localPath);
            }
            String url = (String) raw.get("reportUrl");
            if (StringUtils.isBlank(url)) {
                url = requestor.getReportLink((String) raw.get("reportId"));
            }
            String name = StringUtils.defaultIfBlank((String) raw.get("reportName"), "report.pdf");
            File file = InternalStorageProvider.getInstance().getAppStorage().reports().newFile(name, 1);
            return new FileLoader(url).load(file);
        });
    }
}
