/*
 * Integer layout constants; select_action_dialog is the layout SelectActionDialog.init inflates as
 * the dialog's content view.
 */
package com.solrafen.snappii.calendar;

public abstract class R$layout {
    public static final int add_event = 2131492898;
    public static final int calendar_item_content = 2131492919;
    public static final int calendar_item_header = 2131492920;
    public static final int day_item_header = 2131492937;
    public static final int select_action_dialog = 2131493063;
}
