/*
 * Holds the settings of a list control bound to a data source and turns them into data queries.
 * fromJson reads the control's JSON definition into fields: frame type, data source id, share and
 * email settings, cell and detail controls (via ControlParser), permissions by user type, and sort
 * and search options. After parsing, getSimpleSearchQuery, assignSearchFilter and getSortOptions
 * merge server-side settings with state set at run time (advanced search where items, client sort
 * options). The server's "always apply" flags decide which side wins. Several methods look up the
 * data source by the stored id, so fromJson must have set that id first.
 */
package com.solrafen.snappii.config.controls;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Abstract; every field starts at the default shown here, is filled by fromJson, and is then read
 * through the AdvancedControl getters.
 */
public abstract class AdvancedControlBase extends FormInput implements AdvancedControl, AvailableForSubscribers {

    private String subject = "";
    private String message = "";
    private String emailButtonTitle = "";
    private String emailSuccessMessage = "";
    /**
     * Set only when the share button is on, so it stays null otherwise.
     */
    private String reportFileName;
    /**
     * Read from listCellView.cellHeight; the width below only changes through its setter.
     */
    private int cellViewHeight = 0;
    private int cellViewWidth = 0;
    /**
     * Stays null unless the JSON has a listCellView object.
     */
    private List cellControls;
    /**
     * Set from outside at run time; getSortOptions prefers it over the server options unless those
     * are marked always-apply.
     */
    private List clientSortOptions;
    /**
     * Replaced in fromJson by whatever ParsingUtils returns for listSortOptions.
     */
    private ParsingUtils.ServerSortConditions serverSortOptions = new ParsingUtils.ServerSortConditions();
    /**
     * Replaced only when listSearchOptions has isEnabled true; otherwise this default instance
     * keeps receiving requestParams and filter values.
     */
    private ServerSearchConditions serverSearchOptions = new ServerSearchConditions();
    /**
     * Where items built by an advanced search form; assignSearchFilter uses them only when
     * non-empty and the server clause is not always-apply.
     */
    private List advancedSearchWhereItems;
    private List detailViewControls;
    /**
     * GLOBAL when listSearchOptions has no searchScope; stays null when listSearchOptions itself
     * is missing.
     */
    private DataSource.Scope searchScope;
    /**
     * Set only for the "fullScreenView" frame type, so any other frame leaves it null; fromJson
     * relies on this value to spot nested full-screen lists.
     */
    private String viewMode;
    private String detailViewControlId = "";
    private String detailViewTitle;
    private boolean showRefreshButton;
    private int dataSourceId;
    private boolean showShareButton;
    /**
     * Appended to by fromJson and never cleared there, so a second parse adds to the earlier
     * entries.
     */
    private List shareOptions = new ArrayList();
    private int emailFormat;
    private String emailAddress = "";
    /**
     * Each list stays null when its key is missing, which makes the matching permission check
     * return false; entries are stored lower-cased.
     */
    private ArrayList addPermissions;
    private ArrayList updatePermissions;
    private ArrayList deletePermissions;
    private boolean allowChangeToOwner;
    private boolean isCustomAddForm = false;
    private boolean isCustomUpdateForm = false;
    private String addFormControlId = "";
    private String updateFormControlId = "";
    private String listTitle; // title of list view
    /**
     * Raw JSON text of the sharingBindings element, not a parsed structure.
     */
    private String sharingBinding;
    private String emptyDataMessage = "";
    private boolean showAdvancedSearchButton = false;

    private boolean showSimpleSearch = false;
    private AdvancedSearchCondition simpleSearchOperation = AdvancedSearchCondition.CONTAINS;
    /**
     * Filled either with id-only fields from searchFields or, when that leaves it empty, lazily
     * with all visible text-like data source fields.
     */
    private List simpleSearchFields = new ArrayList();
    /**
     * Marked transient, so Gson and Java serialization skip it; holds an Integer only when
     * emailFormatForSharingFromApp was in the JSON.
     */
    private transient Optional emailFormatForSharingFromApp = Optional.absent();
    /**
     * -1 means no template; hasPdfReportTemplate tests against that value.
     */
    private int pdfReportTemplateId = -1;
    /**
     * Raw includeUserInfo string, or "" when the key is missing.
     */
    private String includeUserInfoToShare = "";
    private boolean showDetailOnScroll;
    private boolean showHeaderPanel;

    private boolean availableForSubscribers = false;

    /**
     * Hands the control to FormInput; all list settings keep their defaults until fromJson runs.
     */
    public AdvancedControlBase(Control control) {
        super(control);
    }

    @Override
    public String getViewMode() {
        return viewMode;
    }

    @Override
    public String getEmailAddress() {
        return emailAddress;
    }

    @Override
    public int getEmailFormat() {
        return emailFormat;
    }

    public void setEmailFormat(int emailFormat) {
        this.emailFormat = emailFormat;
    }

    protected void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    @Override
    public int getDataSourceId() {
        return dataSourceId;
    }

    protected void setShowShareButton(boolean showShareButton) {
        this.showShareButton = showShareButton;
    }

    @Override
    public boolean isShowShareButton() {
        return showShareButton;
    }

    @Override
    public boolean isShowHeaderPanel() {
        return showHeaderPanel;
    }

    public void setCellViewHeight(int cellViewHeight) {
        this.cellViewHeight = cellViewHeight;
    }

    public void setCellViewWidth(int cellViewWidth) {
        this.cellViewWidth = cellViewWidth;
    }

    public void setCellControls(List cellControls) {
        this.cellControls = cellControls;
    }

    /**
     * Reuses the caller's query when given, otherwise starts a new one, and returns that same
     * object after changing it. When simple search fields exist, the text is bound to them with
     * the configured operation; otherwise only the text is set. Filter, data source id, page size
     * and sort options are then applied on top, with sort order chosen by getSortOptions.
     */
    @Override
    public SelectDataQuery getSimpleSearchQuery(String simpleSearchText, SelectDataQuery selectDataQuery) {
        if (selectDataQuery == null) {
            selectDataQuery = new SelectDataQuery();
        }

        // May fill simpleSearchFields from the data source as a side effect, so the branch below
        // usually sees a non-empty list.
        List fields = getSimpleSearchFields();
        selectDataQuery.setSearchText(simpleSearchText);
        if (!fields.isEmpty()) {
            selectDataQuery.setSearchText(simpleSearchText, fields, getSimpleSearchOperation());
        } else {
            selectDataQuery.setSearchText(simpleSearchText);
        }

        // Applied after the search text so that where items and search text both reach the query.
        assignSearchFilter(selectDataQuery);
        selectDataQuery.setDataSourceId(getDataSourceId());
        selectDataQuery.setPageSize(Integer.MAX_VALUE);
        selectDataQuery.setSortOptions(getSortOptions());
        return selectDataQuery;
    }

    /**
     * Advanced form items win only when the server clause is not always-apply and the list is
     * non-empty. Example: isAlwaysApply false with one item gives those items; isAlwaysApply true
     * uses the server conditions even if items exist. The server conditions are assigned with a
     * null first argument.
     */
    @Override
    public void assignSearchFilter(SelectDataQuery selectDataQuery) {
        boolean isSetWhereItemsFromAdvancedSearchForm = !isAlwaysApplyServerSearchWhereClause() && advancedSearchWhereItems != null && !advancedSearchWhereItems.isEmpty();
        if (isSetWhereItemsFromAdvancedSearchForm) {
            // Server where search options with Always apply=NO
            selectDataQuery.setWhereItems(advancedSearchWhereItems);
        } else {
            // Server Where Search Options
            getServerSearchOptions().assignToQuery(null, selectDataQuery);
        }
    }

    @Override
    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchOptions;
    }

    /**
     * Returns false at once when the server where clause is always applied; otherwise true when at
     * least one field of the data source is searchable. An unknown data source id gives false.
     */
    @Override
    public boolean isSearchable() {
        if (isAlwaysApplyServerSearchWhereClause())
            return false;

        boolean isSearchable = false;

        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);

        if (dataSource != null) {
            // Keeps scanning after a match; the result only depends on whether any field is
            // searchable.
            for (Map.Entry<String, DataField> entry : dataSource.getFields().entrySet()) {
                DataField field = entry.getValue();
                if (field.isSearchable()) {
                    isSearchable = true;
                }
            }
        }

        return isSearchable;
    }

    /**
     * Same scan as isSearchable but without the always-apply check: true when at least one field
     * is sortable, false for an unknown data source.
     */
    @Override
    public boolean isSortable() {
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        boolean isSortable = false;
        if (dataSource != null) {
            for (Map.Entry<String, DataField> entry : dataSource.getFields().entrySet()) {
                DataField field = entry.getValue();
                if (field.isSortable()) {
                    isSortable = true;
                }
            }
        }
        return isSortable;
    }

    /**
     * Caches by filling the field list itself; if the data source yields no matching fields the
     * list stays empty and the lookup repeats on the next call.
     */
    protected List getSimpleSearchFields() {
        if (simpleSearchFields.isEmpty()) {
            simpleSearchFields.addAll(getAllDataSourceFields(dataSourceId));
        }
        return simpleSearchFields;
    }

    /**
     * Collects non-hidden fields whose type is "address", "numeric" or "text", in the iteration
     * order of the data source's field map; an unknown id gives an empty list.
     */
    private List getAllDataSourceFields(int dataSourceId) {
        List fields = new ArrayList();
        DataSource dataSource = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        if (dataSource == null) {
            return fields;
        }

        for (Map.Entry<String, DataField> entry : dataSource.getFields().entrySet()) {
            DataField field = entry.getValue();
            boolean defaultInputField = "address".equals(field.getFieldType()) ||
                    "numeric".equals(field.getFieldType()) ||
                    "text".equals(field.getFieldType());

            if (!field.isHidden() && defaultInputField) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Client options are used only when the server options are not always-apply and the client
     * list is non-empty. Example: alwaysApply false with two client options returns those two;
     * alwaysApply true returns the server list.
     */
    @Override
    public List getSortOptions() {
        return !isAlwaysApplyServerSortOptions() && clientSortOptions != null && !clientSortOptions.isEmpty() ? clientSortOptions : serverSortOptions.serverSortOptions;
    }

    @Override
    public boolean isAlwaysApplyServerSortOptions() {
        return serverSortOptions.alwaysApplyServerSortOptions;
    }

    public boolean isAlwaysApplyServerSearchWhereClause() {
        return serverSearchOptions.isAlwaysApply;
    }

    @Override
    public void setAdvancedSearchWhereItems(List advancedSearchWhereItems) {
        this.advancedSearchWhereItems = advancedSearchWhereItems;
    }

    @Override
    public List getAdvancedSearchWhereItems() {
        return advancedSearchWhereItems;
    }

    @Override
    public List getDetailViewControls() {
        return detailViewControls;
    }

    @Override
    public String getDetailViewTitle() {
        return detailViewTitle;
    }

    @Override
    public boolean isShowRefreshButton() {
        return showRefreshButton;
    }

    @Override
    public List getCellControls() {
        return cellControls;
    }

    @Override
    public int getCellViewHeight() {
        return cellViewHeight;
    }

    @Override
    public int getCellViewWidth() {
        return cellViewWidth;
    }

    /**
     * Maps "framedView" to FRAME and everything else, including a missing key, to FULL_SCREEN.
     * Only the explicit "fullScreenView" value is also stored as viewMode, so a missing or unknown
     * frame type is full screen without a view mode.
     */
    protected void parseFrameType(JsonObject json) {
        ControlType controlType;
        if (json.get("frameType") != null) {
            String frameType = json.get("frameType").getAsString();
            if ("fullScreenView".equals(frameType)) {
                controlType = ControlType.FULL_SCREEN;
                viewMode = frameType;
            } else if ("framedView".equals(frameType)) {
                controlType = ControlType.FRAME;
            } else {
                controlType = ControlType.FULL_SCREEN;
            }
        } else {
            controlType = ControlType.FULL_SCREEN;
        }
        setControlType(controlType);
    }

    /**
     * Reads the definition in a fixed order: the data source id is set before search options,
     * because parseSearchOptions and parseRequestParams look up the data source by that id. Gson's
     * get returns null for missing keys, so most steps test for null first; the share branch and
     * several nested objects do not.
     */
    public void fromJson(JsonObject json, Config config, Gson gson) {
        // The listId is a fallback id, used only when no control id is set yet.
        if (StringUtils.isEmpty(getControlId()) && json.get("listId") != null) {
            setControlId(json.get("listId").getAsString());
        }
        parseFrameType(json);
        JsonElement dataSourceJsonElement = json.get("dataSourceId");
        if (dataSourceJsonElement != null) {
            setDataSourceId(dataSourceJsonElement.getAsInt());
        } else {
            // Parsing continues without an id, leaving dataSourceId at 0.
            Timber.e("Missed datasourceId");
        }
        JsonElement showRefreshButtonJsonElement = json.get("showRefreshButton");
        if (showRefreshButtonJsonElement != null) {
            // Flags here are integers: 1 means true, any other number false.
            showRefreshButton = 1 == showRefreshButtonJsonElement.getAsInt();
        }

        setShowShareButton(json.get("showEmailButton") != null && json.get("showEmailButton").getAsInt() == 1);

        JsonElement showHeaderPanelJsonElement = json.get("showHeaderPanel");
        if (showHeaderPanelJsonElement != null) {
            showHeaderPanel = 1 == showHeaderPanelJsonElement.getAsInt();
        }

        JsonElement emailFormatJsonElement = json.get("emailFormat");
        if (emailFormatJsonElement != null) {
            setEmailFormat(emailFormatJsonElement.getAsInt());
        }
        // When showEmailButton is 1, all six keys below must be present, since get returns null
        // for a missing key and getAsString on it throws.
        if (showShareButton) {
            setEmailAddress(json.get("emailAddress").getAsString());
            setSubject(json.get("subject").getAsString());
            setMessage(json.get("message").getAsString());
            setEmailButtonTitle(json.get("emailButtonTitle").getAsString());
            setEmailSuccessMessage(json.get("emailSuccessMessage").getAsString());
            setReportFileName(json.get("reportName").getAsString());
        }

        // The list title falls back to the current title and is written back, so the detail title
        // below also falls back to this value.
        listTitle = json.has("listTitle") ? json.get("listTitle").getAsString() : getTitle();
        setTitle(listTitle);

        // When listCellView is present it must contain a cellControls array; each entry is parsed
        // in order by ControlParser.
        JsonElement cellView = json.get("listCellView");
        if (cellView != null && !cellView.isJsonNull()) {

            JsonElement cellHeightElement = cellView.getAsJsonObject().get("cellHeight");
            if (cellHeightElement != null) {
                cellViewHeight = cellHeightElement.getAsInt();
            }
            JsonArray cellControls = cellView.getAsJsonObject().get("cellControls").getAsJsonArray();
            List cellControlsList = new ArrayList();
            for (int i = 0; i < cellControls.size(); i++) {
                JsonObject cellJsonObject = cellControls.get(i).getAsJsonObject();
                Control control = ControlParser.parse(cellJsonObject, gson, config);
                cellControlsList.add(control);
            }
            setCellControls(cellControlsList);
        }

        JsonElement detailView = json.get("listDetailView");
        // A detail view with pageControls must also have a controlId string, which is read without
        // a null check.
        if (detailView != null && !detailView.isJsonNull() && detailView.getAsJsonObject().get("pageControls") != null) {
            JsonObject detailViewObject = detailView.getAsJsonObject();
            detailViewControlId = detailViewObject.get("controlId").getAsString();

            JsonArray detailControlsArray = detailViewObject.get("pageControls").getAsJsonArray();
            detailViewTitle = json.has("detailTitle") ? json.get("detailTitle").getAsString() : getTitle();
            detailViewControls = new ArrayList();
            for (int i = 0; i < detailControlsArray.size(); i++) {
                Control control = ControlParser.parse(detailControlsArray.get(i).getAsJsonObject(), gson, config);
                // a nested full screen list replaces the whole detail view
                Control fullScreenControl = null;
                // Only direct children of each page control are checked, and the first full-screen
                // list wins. Example: pages [A, B holding a full-screen list, C] give a detail
                // list of just that nested list, and C is never parsed.
                if (control.getControls() != null) {
                    for (Control controlItem : control.getControls()) {
                        if (controlItem instanceof AdvancedControl
                                && "fullScreenView".equals(((AdvancedControl) controlItem).getViewMode())) {
                            fullScreenControl = controlItem;
                            break;
                        }
                    }
                }
                if (fullScreenControl != null) {
                    detailViewControls.clear();
                    detailViewControls.add(fullScreenControl);
                    break;
                } else {
                    detailViewControls.add(control);
                }
            }
        }

        JsonElement permissionsJsonElement = json.get("permissions");
        if (permissionsJsonElement != null && !permissionsJsonElement.isJsonNull()) {
            JsonObject permissionsObject = permissionsJsonElement.getAsJsonObject();
            // Uses the same integer convention as other flags: 1 is true.
            if (permissionsObject.has("allowChangeToOwner")) {
                allowChangeToOwner = permissionsObject.get("allowChangeToOwner").getAsInt() == 1;
            }
            JsonElement addPermissionsJsonElement = permissionsObject.get("add");
            if (addPermissionsJsonElement != null) {
                JsonArray addPermissionsJsonArray = addPermissionsJsonElement.getAsJsonArray();
                addPermissions = new ArrayList();
                for (int i = 0; i < addPermissionsJsonArray.size(); i++) {
                    // Lower-casing here matches the lower-cased user type in
                    // isUserHasAddPermission, so the comparison ignores case.
                    addPermissions.add(addPermissionsJsonArray.get(i).getAsString().toLowerCase());
                }
            }
            JsonElement updatePermissionsJsonElement = permissionsObject.get("update");
            if (updatePermissionsJsonElement != null) {
                JsonArray updatePermissionsJsonArray = updatePermissionsJsonElement.getAsJsonArray();
                updatePermissions = new ArrayList();
                for (int i = 0; i < updatePermissionsJsonArray.size(); i++) {
                    updatePermissions.add(updatePermissionsJsonArray.get(i).getAsString().toLowerCase());
                }
            }

            JsonElement deletePermissionsJsonElement = permissionsObject.get("delete");
            if (deletePermissionsJsonElement != null) {
                JsonArray deletePermissionsArray = deletePermissionsJsonElement.getAsJsonArray();
                deletePermissions = new ArrayList();
                for (int i = 0; i < deletePermissionsArray.size(); i++) {
                    deletePermissions.add(deletePermissionsArray.get(i).getAsString().toLowerCase());
                }
            }
        }

        // Parsed every time, even when listSortOptions is missing; the helper receives the element
        // as is.
        serverSortOptions = ParsingUtils.parseServerSortConditions(json.get("listSortOptions"));

        JsonElement searchOptionsJsonElement = json.get("listSearchOptions");
        if (searchOptionsJsonElement != null) {
            parseSearchOptions(searchOptionsJsonElement, config);
            // Runs after parseSearchOptions, so the params go into the newly parsed conditions
            // when isEnabled was true, or into the default instance otherwise.
            serverSearchOptions.requestParams = ParsingUtils.parseRequestParams(searchOptionsJsonElement.getAsJsonObject(), config.getDataSourceById(dataSourceId));
        }

        JsonElement shareOptionsElement = json.get("shareOptions");
        if (shareOptionsElement != null && !shareOptionsElement.isJsonNull()) {
            // Accepts either one string or an array of strings; empty strings are skipped.
            if (shareOptionsElement.isJsonPrimitive()) {
                String shareOption = shareOptionsElement.getAsString();
                if (shareOption.length() > 0) {
                    shareOptions.add(shareOption);
                }
            } else if (shareOptionsElement.isJsonArray()) {
                JsonArray shareOptionsArray = shareOptionsElement.getAsJsonArray();
                for (int i = 0; i < shareOptionsArray.size(); i++) {
                    String shareOption = shareOptionsArray.get(i).getAsString();
                    if (shareOption.length() > 0) {
                        shareOptions.add(shareOption);
                    }
                }
            }
        }

        JsonElement formForAddJsonElement = json.get("formForAdd");
        // Any value other than "standard" is taken as the control id of a custom add form; a
        // missing key or "standard" resets to the standard form with an empty id.
        if (formForAddJsonElement != null && !"standard".equals(formForAddJsonElement.getAsString())) {
            setCustomAddForm(true);
            setAddFormControlId(formForAddJsonElement.getAsString());
        } else {
            setCustomAddForm(false);
            setAddFormControlId("");
        }
        JsonElement formForUpdateJsonElement = json.get("formForUpdate");
        // Same rule as formForAdd, for the update form.
        if (formForUpdateJsonElement != null && !"standard".equals(formForUpdateJsonElement.getAsString())) {
            setCustomUpdateForm(true);
            setUpdateFormControlId(formForUpdateJsonElement.getAsString());
        } else {
            setCustomUpdateForm(false);
            setUpdateFormControlId("");
        }

        JsonElement emptyDataMessage = json.get("emptyDataMessage");
        if (emptyDataMessage != null) {
            this.emptyDataMessage = emptyDataMessage.getAsString();
        }

        JsonElement sharingBindings = json.get("sharingBindings");
        if(sharingBindings != null){
            this.sharingBinding = sharingBindings.toString();
        }

        JsonElement exportFormatJsonElement = json.get("emailFormatForSharingFromApp");
        // Stores the format only when the key exists, so callers can tell "not set" from any
        // numeric value.
        emailFormatForSharingFromApp = exportFormatJsonElement != null ? Optional.of(exportFormatJsonElement.getAsInt()) : Optional.absent();

        final JsonElement includeUserInfoJsonElement = json.get("includeUserInfo");
        includeUserInfoToShare = includeUserInfoJsonElement != null ? includeUserInfoJsonElement.getAsString() : "";

        // -1 when the key is missing, which hasPdfReportTemplate reads as no template.
        pdfReportTemplateId = json.get("pdfReportTemplateId") != null ? json.get("pdfReportTemplateId").getAsInt() : -1;
    }

    /**
     * Unlike fromJson, the show flags here are JSON booleans, read with getAsBoolean. Search field
     * ids are appended as bare DataField objects that carry only an id, and the id "all" is
     * skipped. Server conditions are parsed only when isEnabled is true.
     */
    private void parseSearchOptions(JsonElement searchOptionsJsonElement, Config config) {
        JsonObject searchJsonObject = searchOptionsJsonElement.getAsJsonObject();

        setShowAdvancedSearchButton(searchJsonObject.get("showAdvancedSearch") != null && searchJsonObject.get("showAdvancedSearch").getAsBoolean());
        setShowSimpleSearch(searchJsonObject.get("showSimpleSearch") != null && searchJsonObject.get("showSimpleSearch").getAsBoolean());
        JsonElement searchScopeJsonElement = searchJsonObject.get("searchScope");
        setSearchScope(searchScopeJsonElement != null ?
                DataSource.Scope.fromValue(searchScopeJsonElement.getAsString())
                :
                DataSource.Scope.GLOBAL);

        JsonElement searchFieldsJsonElement = searchJsonObject.get("searchFields");
        if (searchFieldsJsonElement != null) {
            JsonArray searchFieldsJsonArray = searchFieldsJsonElement.getAsJsonArray();

            for (int i = 0; i < searchFieldsJsonArray.size(); i++) {
                JsonElement element = searchFieldsJsonArray.get(i);
                if (!element.getAsString().equals("all")) {
                    DataField dataField = new DataField();
                    dataField.setId(element.getAsString());
                    simpleSearchFields.add(dataField);
                }
            }
        }
        JsonElement simpleSearchOperationJsonElement = searchJsonObject.get("simpleSearchOperation");
        if (simpleSearchOperationJsonElement != null) {
            // The first explicit search field, or null when there is none, is passed to
            // fromServerOperator along with the operator string.
            DataField field = simpleSearchFields.isEmpty() ? null : (DataField) simpleSearchFields.get(0);
            simpleSearchOperation = AdvancedSearchCondition.fromServerOperator(simpleSearchOperationJsonElement.getAsString(), field);
            // An operator that maps to DEFAULT_VALUE is treated as CONTAINS, the same as a missing
            // key.
            if (simpleSearchOperation == AdvancedSearchCondition.DEFAULT_VALUE) {
                simpleSearchOperation = AdvancedSearchCondition.CONTAINS;
            }
        } else {
            simpleSearchOperation = AdvancedSearchCondition.CONTAINS;
        }

        if (searchJsonObject.get("isEnabled") != null && searchJsonObject.get("isEnabled").getAsBoolean()) {
            serverSearchOptions = ParsingUtils.parseServerConditions(searchOptionsJsonElement, config.getDataSourceById(getDataSourceId()));
        }
    }

    @Override
    public List getClientSortOptions() {
        return clientSortOptions;
    }

    @Override
    public void setClientSortOptions(List clientSortOptions) {
        this.clientSortOptions = clientSortOptions;
    }

    /**
     * The filter methods below delegate to the current serverSearchOptions object, so they act on
     * whichever instance fromJson left in place.
     */
    @Override
    public boolean isFilterReady(String filterName) {
        return serverSearchOptions.isFilterReady(filterName);
    }

    @Override
    public List getFilterVariables() {
        return serverSearchOptions.getVariables();
    }

    @Override
    public HashMap getFilterValues(String filterName) {
        return serverSearchOptions.getSearchFilterValues(filterName);
    }

    @Override
    public void clearFilterValues() {
        serverSearchOptions.clearValues();
    }

    @Override
    public void setFilterValues(HashMap values, String filterName) {
        serverSearchOptions.setSearchFilterValues(values, filterName);
    }

    /**
     * False when no add list was configured. A missing login counts as user type "anonymous"; for
     * example, with add ["admin", "anonymous"] and no login the result is true.
     */
    @Override
    public boolean isUserHasAddPermission() {
        if (addPermissions == null) {
            return false;
        }
        UserLoginInfo loginInfo = SnappiiApplication.getInstance().getUserInfo();
        String userType = (loginInfo != null) ? loginInfo.getUserType().toLowerCase() : "anonymous";
        return addPermissions.contains(userType);

    }

    /**
     * Same rule as the add check, using the update list.
     */
    @Override
    public boolean isUserHasUpdatePermission() {
        if (updatePermissions == null) {
            return false;
        }
        UserLoginInfo loginInfo = SnappiiApplication.getInstance().getUserInfo();
        String userType = (loginInfo != null) ? loginInfo.getUserType().toLowerCase() : "anonymous";
        return updatePermissions.contains(userType);
    }

    /**
     * Same rule as the add check, using the delete list.
     */
    @Override
    public boolean isUserHasDeletePermission() {
        if (deletePermissions == null) {
            return false;
        }
        UserLoginInfo loginInfo = SnappiiApplication.getInstance().getUserInfo();
        String userType = (loginInfo != null) ? loginInfo.getUserType().toLowerCase() : "anonymous";
        return deletePermissions.contains(userType);

    }

    @Override
    public boolean isAllowChangeToOwner() {
        return allowChangeToOwner;
    }

    /**
     * Fixed at 1 for this base class.
     */
    @Override
    public int getCheckboxPosition() {
        return 1;
    }

    public boolean isCustomAddForm() {
        return isCustomAddForm;
    }

    public void setCustomAddForm(boolean isCustomAddForm) {
        this.isCustomAddForm = isCustomAddForm;
    }

    public boolean isCustomUpdateForm() {
        return isCustomUpdateForm;
    }

    public void setCustomUpdateForm(boolean isCustomUpdateForm) {
        this.isCustomUpdateForm = isCustomUpdateForm;
    }

    @Override
    public String getAddFormControlId() {
        return addFormControlId;
    }

    public void setAddFormControlId(String addFormControlId) {
        this.addFormControlId = addFormControlId;
    }

    @Override
    public String getUpdateFormControlId() {
        return updateFormControlId;
    }

    public void setUpdateFormControlId(String updateFormControlId) {
        this.updateFormControlId = updateFormControlId;
    }

    public String getListTitle() {
        return listTitle;
    }

    @Override
    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    public void setEmptyDataMessage(String emptyDataMessage) {
        this.emptyDataMessage = emptyDataMessage;
    }

    @Override
    public boolean isShowAdvancedSearchButton() {
        return showAdvancedSearchButton;
    }

    public void setShowAdvancedSearchButton(boolean showAdvancedSearchButton) {
        this.showAdvancedSearchButton = showAdvancedSearchButton;
    }

    @Override
    public boolean isShowSimpleSearch() {
        return showSimpleSearch;
    }

    public AdvancedSearchCondition getSimpleSearchOperation() {
        return simpleSearchOperation;
    }

    /**
     * Wraps the detail view controls into one SnappiiPage so they can be shown as a single page;
     * null when there are no detail controls.
     */
    @Override
    public List getPages() {
        List controls = getDetailViewControls();

        if (controls == null || controls.isEmpty()) {
            return null;
        }

        SnappiiPage fakePage = new SnappiiPage();
        fakePage.setControls(controls);

        return Collections.singletonList(fakePage);
    }

    @Override
    public List getShareOptions() {
        return shareOptions;
    }

    @Override
    public String getSharingBinding() {
        return sharingBinding;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getEmailSuccessMessage() {
        return emailSuccessMessage;
    }

    public void setEmailSuccessMessage(String emailSuccessMessage) {
        this.emailSuccessMessage = emailSuccessMessage;
    }

    @Override
    public String getEmailButtonTitle() {
        return emailButtonTitle;
    }

    public void setEmailButtonTitle(String emailButtonTitle) {
        this.emailButtonTitle = emailButtonTitle;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getReportFileName() {
        return reportFileName;
    }

    public void setReportFileName(String reportFileName) {
        this.reportFileName = reportFileName;
    }

    @Override
    public Optional getEmailFormatForSharingFromApp() {
        return emailFormatForSharingFromApp;
    }

    @Override
    public String getIncludeUserInfoToShare() {
        return includeUserInfoToShare;
    }

    @Override
    public int getPdfReportTemplateId() {
        return pdfReportTemplateId;
    }

    @Override
    public String getDetailViewControlId() {
        return detailViewControlId;
    }

    public boolean isShowDetailOnScroll() {
        return showDetailOnScroll;
    }

    public void setShowDetailOnScroll(boolean showDetailOnScroll) {
        this.showDetailOnScroll = showDetailOnScroll;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribers) {
        this.availableForSubscribers = availableForSubscribers;
    }

    @Override
    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribers;
    }

    /**
     * True for any id other than the -1 default, including 0.
     */
    @Override
    public boolean hasPdfReportTemplate() {
        return pdfReportTemplateId != -1;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * Returns the field's name unchanged; nothing is looked up.
     */
    @Override
    public String getLocalizedFieldName(DataField field) {
        return field.getName();
    }

    public void setSearchScope(DataSource.Scope searchScope) {
        this.searchScope = searchScope;
    }

    public void setShowSimpleSearch(boolean showSimpleSearch) {
        this.showSimpleSearch = showSimpleSearch;
    }
}
