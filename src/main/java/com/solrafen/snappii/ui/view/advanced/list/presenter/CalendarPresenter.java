package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.calendar.EventItemTransformer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Loads the events of the period that the calendar shows
 */
public class CalendarPresenter extends AdvancedListPresenterImpl {

    private final CalendarButton button;
    private Calendar periodStart;
    private Calendar periodEnd;

    public CalendarPresenter(CalendarButton button, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
                             DataLoader dataLoader, NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor,
                             AdvancedControlView view) {
        super(button, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
        this.button = button;
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = super.createSelectQuery();
        if (periodStart != null && periodEnd != null) {
            List<WhereItem> whereItems = new ArrayList<>();
            if (query.getWhereItems() != null) {
                whereItems.addAll(query.getWhereItems());
            }
            whereItems.add(EventItemTransformer.getStartWhereItem(button, periodStart));
            whereItems.add(EventItemTransformer.getStopWhereItem(button, periodEnd));
            query.setWhereItems(whereItems);
        }
        return query;
    }

    public Calendar getPeriodStart() {
        return periodStart;
    }

    /**
     * Shows the events from start to end, reloading when the period changes
     */
    public void setPeriod(Calendar start, Calendar end) {
        if (start.equals(periodStart) && end.equals(periodEnd)) {
            return;
        }
        periodStart = (Calendar) start.clone();
        periodEnd = (Calendar) end.clone();
        loadData();
    }
}
