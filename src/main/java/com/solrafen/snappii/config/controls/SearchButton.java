package com.solrafen.snappii.config.controls;

/**
 * Searches businesses ("searchType" business) or the web ("websiteUrl"); "showOnlineSwitch" and
 * "showSearchBar" are Yes or No.
 */
public class SearchButton extends SnappiiButton {

    private String searchType = "";
    private String findDestinationText = "";
    private String forceResultMatch = "";
    private String searchRestrictionText = "";
    private String showOnlineSwitch = "Yes";
    private String showSearchBar = "Yes";
    private String websiteUrl = "";

    public SearchButton(String controlId) {
        super(controlId);
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setFindDestinationText(String findDestinationText) {
        this.findDestinationText = findDestinationText;
    }

    public String getForceResultMatch() {
        return forceResultMatch;
    }

    public void setForceResultMatch(String forceResultMatch) {
        this.forceResultMatch = forceResultMatch;
    }

    public void setSearchRestrictionText(String searchRestrictionText) {
        this.searchRestrictionText = searchRestrictionText;
    }

    public String getShowOnlineSwitch() {
        return showOnlineSwitch;
    }

    public void setShowOnlineSwitch(String showOnlineSwitch) {
        this.showOnlineSwitch = showOnlineSwitch;
    }

    public String getShowSearchBar() {
        return showSearchBar;
    }

    public void setShowSearchBar(String showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}
