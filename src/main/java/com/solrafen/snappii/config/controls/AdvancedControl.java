/*
 * Defines the contract for data-bound controls with a data source, cell and detail views, sorting,
 * simple and advanced search, sharing by email or PDF report, and per-user add, update and delete
 * permissions. It combines Control with ServerFilteredControl. Most collections are raw List
 * types, so the interface does not fix their element types. Search is applied by changing a
 * SelectDataQuery that the caller passes in.
 */
package com.solrafen.snappii.config.controls;

import com.google.common.base.Optional;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.List;

/**
 * Base Interface for Controls with advanced functionality (buttons {Add, Update, Delete, Email, Refresh, Search},
 * sorting query etc.)
 */

public interface AdvancedControl extends Control, ServerFilteredControl {

    /**
     * This returns nothing, so any search filter takes effect only by changing the query passed
     * in.
     */
    void assignSearchFilter(SelectDataQuery query);

    String getAddFormControlId();

    List getAdvancedSearchWhereItems();

    List getCellControls();

    int getCellViewHeight();

    int getCellViewWidth();

    int getCheckboxPosition();

    List getClientSortOptions();

    int getDataSourceId();

    String getDetailViewControlId();

    List getDetailViewControls();

    String getDetailViewTitle();

    String getEmailAddress();

    String getEmailButtonTitle();

    /**
     * A plain int has no "unset" state, unlike the Optional from the sharing variant below.
     */
    int getEmailFormat();

    /**
     * if value not set return Optional.absent()
     */

    Optional getEmailFormatForSharingFromApp();

    String getEmailSuccessMessage();

    String getEmptyDataMessage();

    String getIncludeUserInfoToShare();

    String getLocalizedFieldName(DataField field);

    String getMessage();

    int getPdfReportTemplateId();

    String getReportFileName();

    ServerSearchConditions getServerSearchOptions();

    List getShareOptions();

    String getSharingBinding();

    /**
     * Returns SimpleSearchCondition or add connected WhereCondition wrapped in CompositeWhereCondition when simple search feature is
     * enabled
     */
    SelectDataQuery getSimpleSearchQuery(String searchText, SelectDataQuery selectDataQuery);

    List getSortOptions();

    String getSubject();

    String getUpdateFormControlId();

    String getViewMode();

    boolean hasPdfReportTemplate();

    boolean isAllowChangeToOwner();

    boolean isAlwaysApplyServerSortOptions();

    boolean isSearchable();

    boolean isShowAdvancedSearchButton();

    boolean isShowHeaderPanel();

    boolean isShowRefreshButton();

    boolean isShowShareButton();

    boolean isShowSimpleSearch();

    boolean isSortable();

    /**
     * These flags go with getAddFormControlId and getUpdateFormControlId, which name the forms the
     * add and update actions open.
     */
    boolean isUserHasAddPermission();

    boolean isUserHasDeletePermission();

    boolean isUserHasUpdatePermission();

    /**
     * Apart from assignSearchFilter, these two setters are the only mutators the interface
     * declares. They pair with getAdvancedSearchWhereItems and getClientSortOptions.
     */
    void setAdvancedSearchWhereItems(List items);

    void setClientSortOptions(List clientSortOptions);
}
