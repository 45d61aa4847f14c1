/*
 * Presents a map control as a full-screen list control, so a map's data can be browsed as a list.
 * Almost every method forwards to the wrapped map control, so search, filters, sorting,
 * permissions, sharing and cell layout all come from that object. Only the frame, the cached
 * constraints, the derived id, the control type, the view and the checkbox position are decided
 * here. The map-to-list wrapper creates an instance and registers it in the config under the id
 * this class builds.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.google.common.base.Optional;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedList;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.HashMap;
import java.util.List;

/**
 * Because list state such as filter values and sort options lives in the map control, a filter set
 * through this list also shows up when the map control is read directly.
 */
public class AdvancedMapLocationList implements AdvancedControl, AdvancedList, DynamicControl {
    /**
     * Built once per instance with fixed values rather than taken from the map control, and the
     * same object is returned on every call, so a caller that changes it changes what later
     * callers see.
     */
    private SnappiiFrame frame = new SnappiiFrame(0.0, 0.0, -1.0, -1.0);
    /**
     * Set once in the constructor and never replaced; a null here would make every forwarded call
     * throw a NullPointerException.
     */
    private AdvancedMapControl mapControl;
    /**
     * Read from the map control only once, at construction; if the map control later hands out a
     * different list, this object keeps returning the first one.
     */
    private List constraints;

    /**
     * The argument must be non-null, because its constraints are read here straight away.
     */
    public AdvancedMapLocationList(AdvancedMapControl advancedMapControl) {
        this.mapControl = advancedMapControl;
        this.constraints = advancedMapControl.getConstraints();
    }

    public void assignSearchFilter(SelectDataQuery selectDataQuery) {
        this.mapControl.assignSearchFilter(selectDataQuery);
    }

    public void clearFilterValues() {
        this.mapControl.clearFilterValues();
    }

    public AdSettings getAdSettings() {
        return this.mapControl.getAdSettings();
    }

    public String getAddFormControlId() {
        return this.mapControl.getAddFormControlId();
    }

    public List getAdvancedSearchWhereItems() {
        return this.mapControl.getAdvancedSearchWhereItems();
    }

    public UserTypeSettings getAllowedUserTypes() {
        return this.mapControl.getAllowedUserTypes();
    }

    public List getCellControls() {
        return this.mapControl.getCellControls();
    }

    public int getCellViewHeight() {
        return this.mapControl.getCellViewHeight();
    }

    public int getCellViewWidth() {
        return this.mapControl.getCellViewWidth();
    }

    /**
     * Fixed at 1 whatever the map control is configured with.
     */
    public int getCheckboxPosition() {
        return 1;
    }

    public List getClientSortOptions() {
        return this.mapControl.getClientSortOptions();
    }

    /**
     * Returns the list captured in the constructor, not a fresh value from the map control.
     */
    public List getConstraints() {
        return this.constraints;
    }

    /**
     * Resolves to itself, so the config argument is not used.
     */
    public Control getControl(Config config) {
        return this;
    }

    public Control getControlByControlId(String controlId) {
        return this.mapControl.getControlByControlId(controlId);
    }

    /**
     * The prefix keeps this id distinct from the map control's own id: for a map id "42" the
     * result is "map-to-list42". The wrapper registers this list in the config under exactly this
     * string, so changing the prefix changes how the list is looked up.
     */
    public String getControlId() {
        return "map-to-list" + this.mapControl.getControlId();
    }

    /**
     * Always full screen, independent of the map control's own type.
     */
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    public String getControlTypeConfig() {
        return this.mapControl.getControlTypeConfig();
    }

    /**
     * Fixed to BUTTON, while getControlViewType below still forwards the map control's value, so
     * the two are not derived from each other here.
     */
    public Control.ControlView getControlView() {
        return Control.ControlView.BUTTON;
    }

    public int getControlViewType() {
        return this.mapControl.getControlViewType();
    }

    public List getControls() {
        return this.mapControl.getControls();
    }

    public String getCustomFontName() {
        return this.mapControl.getCustomFontName();
    }

    public String getCustomFontStyle() {
        return this.mapControl.getCustomFontStyle();
    }

    public int getDataSourceId() {
        return this.mapControl.getDataSourceId();
    }

    public String getDetailViewControlId() {
        return this.mapControl.getDetailViewControlId();
    }

    public List getDetailViewControls() {
        return this.mapControl.getDetailViewControls();
    }

    public String getDetailViewTitle() {
        return this.mapControl.getDetailViewTitle();
    }

    public String getEmailAddress() {
        return this.mapControl.getEmailAddress();
    }

    public String getEmailButtonTitle() {
        return this.mapControl.getEmailButtonTitle();
    }

    public int getEmailFormat() {
        return this.mapControl.getEmailFormat();
    }

    public Optional getEmailFormatForSharingFromApp() {
        return this.mapControl.getEmailFormatForSharingFromApp();
    }

    public String getEmailSuccessMessage() {
        return this.mapControl.getEmailSuccessMessage();
    }

    public String getEmptyDataMessage() {
        return this.mapControl.getEmptyDataMessage();
    }

    public Formula getEnablingFormula() {
        return this.mapControl.getEnablingFormula();
    }

    public HashMap getFilterValues(String filterName) {
        return this.mapControl.getFilterValues(filterName);
    }

    public List getFilterVariables() {
        return this.mapControl.getFilterVariables();
    }

    /**
     * Returns this list's own frame, not the map control's.
     */
    public SnappiiFrame getFrame() {
        return this.frame;
    }

    public String getImageUrl() {
        return this.mapControl.getImageUrl();
    }

    public String getIncludeUserInfoToShare() {
        return this.mapControl.getIncludeUserInfoToShare();
    }

    public String getLabel() {
        return this.mapControl.getLabel();
    }

    public String getLinkedControlId() {
        return this.mapControl.getLinkedControlId();
    }

    public String getLocalizedFieldName(DataField dataField) {
        return this.mapControl.getLocalizedFieldName(dataField);
    }

    public String getMessage() {
        return this.mapControl.getMessage();
    }

    public String getName() {
        return this.mapControl.getName();
    }

    public List getPages() {
        return this.mapControl.getPages();
    }

    public int getPdfReportTemplateId() {
        return this.mapControl.getPdfReportTemplateId();
    }

    public String getReportFileName() {
        return this.mapControl.getReportFileName();
    }

    public ServerSearchConditions getServerSearchOptions() {
        return this.mapControl.getServerSearchOptions();
    }

    public List getShareOptions() {
        return this.mapControl.getShareOptions();
    }

    public String getSharingBinding() {
        return this.mapControl.getSharingBinding();
    }

    /**
     * The map control builds the query from the typed text and the base query it is given; nothing
     * is added here.
     */
    public SelectDataQuery getSimpleSearchQuery(String searchText, SelectDataQuery selectDataQuery) {
        return this.mapControl.getSimpleSearchQuery(searchText, selectDataQuery);
    }

    public List getSortOptions() {
        return this.mapControl.getSortOptions();
    }

    public String getSubject() {
        return this.mapControl.getSubject();
    }

    public String getTableInputId() {
        return this.mapControl.getTableInputId();
    }

    public ButtonTheme getTheme() {
        return this.mapControl.getTheme();
    }

    public String getTitle() {
        return this.mapControl.getTitle();
    }

    public String getUpdateFormControlId() {
        return this.mapControl.getUpdateFormControlId();
    }

    public String getViewMode() {
        return this.mapControl.getViewMode();
    }

    public Formula getViewingFormula() {
        return this.mapControl.getViewingFormula();
    }

    /**
     * Answers with the map control's wrapped control, not with this list.
     */
    public Control getWrappedControl() {
        return this.mapControl.getWrappedControl();
    }

    public boolean hasPdfReportTemplate() {
        return this.mapControl.hasPdfReportTemplate();
    }

    public boolean isAllowChangeToOwner() {
        return this.mapControl.isAllowChangeToOwner();
    }

    public boolean isAlwaysApplyServerSortOptions() {
        return this.mapControl.isAlwaysApplyServerSortOptions();
    }

    public boolean isAutoMoveIfHidden() {
        return this.mapControl.isAutoMoveIfHidden();
    }

    public boolean isControlContainer() {
        return this.mapControl.isControlContainer();
    }

    public boolean isFilterReady(String filterName) {
        return this.mapControl.isFilterReady(filterName);
    }

    public boolean isSearchable() {
        return this.mapControl.isSearchable();
    }

    public boolean isSharingEnabled() {
        return this.mapControl.isSharingEnabled();
    }

    public boolean isShowAdvancedSearchButton() {
        return this.mapControl.isShowAdvancedSearchButton();
    }

    public boolean isShowHeaderPanel() {
        return this.mapControl.isShowHeaderPanel();
    }

    public boolean isShowRefreshButton() {
        return this.mapControl.isShowRefreshButton();
    }

    public boolean isShowShareButton() {
        return this.mapControl.isShowShareButton();
    }

    public boolean isShowSimpleSearch() {
        return this.mapControl.isShowSimpleSearch();
    }

    public boolean isSortable() {
        return this.mapControl.isSortable();
    }

    public boolean isUserHasAddPermission() {
        return this.mapControl.isUserHasAddPermission();
    }

    public boolean isUserHasDeletePermission() {
        return this.mapControl.isUserHasDeletePermission();
    }

    public boolean isUserHasUpdatePermission() {
        return this.mapControl.isUserHasUpdatePermission();
    }

    /**
     * This setter and the two below write into the map control's state instead of keeping a copy
     * here.
     */
    public void setAdvancedSearchWhereItems(List whereItems) {
        this.mapControl.setAdvancedSearchWhereItems(whereItems);
    }

    public void setClientSortOptions(List options) {
        this.mapControl.setClientSortOptions(options);
    }

    public void setFilterValues(HashMap values, String filterName) {
        this.mapControl.setFilterValues(values, filterName);
    }
}
