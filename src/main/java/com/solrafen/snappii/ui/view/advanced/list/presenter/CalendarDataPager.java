package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.query.SelectDataQuery;

/**
 * A calendar loads all events of the shown period at once
 */
public class CalendarDataPager extends DataSourceDataPager {

    public CalendarDataPager(DataSourceInteractor interactor) {
        super(interactor);
    }

    @Override
    protected SelectDataQuery createPageQuery(SelectDataQuery query, int start) {
        SelectDataQuery pageQuery = super.createPageQuery(query, start);
        pageQuery.setPageSize(Integer.MAX_VALUE);
        return pageQuery;
    }
}
