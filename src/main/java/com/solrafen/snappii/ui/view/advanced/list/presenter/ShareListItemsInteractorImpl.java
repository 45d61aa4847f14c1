package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.asynctask.FileLoader;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.storage.InternalStorageProvider;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shares checked list items as the server's report: mailed by the server, or fetched as a file
 */
public class ShareListItemsInteractorImpl {

    private final AdvancedControl control;

    public ShareListItemsInteractorImpl(AdvancedControl control) {
        this.control = control;
    }

    public Single<File> makePdf(Collection items, DataSource dataSource, NewSnappiiRequestor requestor) {
        return Single.fromCallable(() -> {
            String link = requestor.sendDataItemsPDF(new ArrayList<DatasourceItem>((Collection<DatasourceItem>) items), control, null, false);
            File file = InternalStorageProvider.getInstance().getAppStorage().downloads().newFile(control.getControlId() + "_report.pdf");
            return new FileLoader(link).load(file);
        });
    }

    public Completable sendPdf(Collection items, DataSource dataSource, NewSnappiiRequestor requestor) {
        return Completable.fromAction(() -> {
            List<DatasourceItem> list = new ArrayList<>((Collection<DatasourceItem>) items);
            requestor.sendDataItemsPDF(list, control, control.getReportFileName(), true);
        });
    }
}
