package com.solrafen.snappii.calendar;

/**
 * The choice made in a SelectActionDialog
 */
public interface CalendarListeners$OnActionSelectListener {

    void onDeleteSelected();

    void onEditSelected();
}
