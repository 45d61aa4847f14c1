package com.solrafen.snappii.config.controls;

/**
 * A list of the reports of the forms submitted to a data source ("FormReportListTab"); an item
 * opens or shares its report.
 */
public class FormReportList extends AdvancedControlBase implements AdvancedList {

    public FormReportList(Control control) {
        super(control);
    }
}
