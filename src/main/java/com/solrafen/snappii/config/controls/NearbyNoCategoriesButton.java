package com.solrafen.snappii.config.controls;

/**
 * Lists the businesses near the user that match "searchText" in a nearby-places data source,
 * without categories; "forceResultMatch" names words to exclude.
 */
public class NearbyNoCategoriesButton extends SnappiiButton {

    private String dataSource = "";
    private String searchText = "";
    private String excludeFromSearch = "";
    private String tabId;
    private String tabType;

    public NearbyNoCategoriesButton(String controlId) {
        super(controlId);
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getExcludeFromSearch() {
        return excludeFromSearch;
    }

    public void setExcludeFromSearch(String excludeFromSearch) {
        this.excludeFromSearch = excludeFromSearch;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
