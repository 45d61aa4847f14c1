/*
 * Builds the tab-bar entry for one tab from its JSON. jsonToTab first fills a generic
 * SnappiiButton with the fields every tab shares (title, font, ids, image, access rules), then
 * switches on "tabType". Most cases wrap a type-specific full-screen control inside that button:
 * the screen takes the configured id, the button gets a fresh guid, and the screen is registered
 * in Config's control map. The QRCode, Calculator and Custom cases, non-PDF forms and the advanced
 * types instead make another object the tab. Config is changed along the way through fonts,
 * registered controls, dynamic controls and feature flags.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.CommunityQuestionControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.NotificationItemControl;
import com.solrafen.snappii.config.controls.NotificationsControl;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class TabParser {

    /**
     * Returns null when "tabType" is missing. For an unrecognised type no case matches, and the
     * generic button comes back with only the common fields set. "tabId" and "tabName" are
     * required, because get returns null for a missing key and getAsString then throws.
     */
    public static Control jsonToTab(JsonObject tabControl, Gson gson, Config config) {
        if (!tabControl.has("tabType")) {
            return null;
        }
        String tabType = tabControl.get("tabType").getAsString();
        SnappiiButton tab = new SnappiiButton();
        tab.setAdSettings(AdSettings.parse(tabControl));
        tab.setControlType(ControlType.BUTTON_IMAGE);
        JsonElement title = tabControl.get("initNavigationBarTitle");
        // "initNavigationBarTitle" wins over "title"; if neither is present, getAsString is called
        // on null and throws.
        tab.setTitle((title != null ? title : tabControl.get("title")).getAsString());
        JsonElement customFontName = tabControl.get("customFont");
        if (customFontName != null) {
            String name = customFontName.getAsString();
            tab.setCustomFontName(name);
            config.addFont(name);
        }
        tab.setControlId(tabControl.get("tabId").getAsString());

        // A present "controlId" overrides "tabId", so the cases below pass the controlId value to
        // the screen they create.
        if(tabControl.get("controlId") != null) {
            tab.setControlId(tabControl.get("controlId").getAsString());
        }
        JsonElement imageUrl = tabControl.get("tabImageUrl");
        // Tabs without "tabImageUrl" get a fixed placeholder image URL.
        tab.setImageUrl(imageUrl != null ? imageUrl.getAsString() : "http://storage.example/temp/app.png");
        tab.setName(tabControl.get("tabName").getAsString());
        tab.setControlTypeConfig(tabType);

        JsonElement urlJson = tabControl.get("url");

        JsonElement userTypesJson = tabControl.get("allowedUserTypes");
        if (userTypesJson != null) {
            tab.setAllowedUserTypes(UserTypeSettings.GetSettingsFromJson(userTypesJson.getAsJsonArray()));
        }

        JsonElement permissionOptionJson = tabControl.get("permissionOption");
        // Only the permissionOption "formula" attaches a viewing formula, and then "formulaType"
        // and "viewingFormula" become required keys.
        if (permissionOptionJson != null && "formula".equals(permissionOptionJson.getAsString())) {
            Formula f = new Formula();
            // Only the exact string "show" leaves the formula uninverted; any other formulaType
            // sets the inverted flag.
            if ("show".equals(tabControl.get("formulaType").getAsString())) {
                f.setInverted(false);
            } else {
                f.setInverted(true);
            }
            f.setFormula(tabControl.get("viewingFormula").getAsString());
            tab.setViewingFormula(f);
        }

        // Both are read once up front for the cases that use them. The Nearby and
        // NearbyNoCategories cases require "dataSource", so a missing key throws there.
        JsonElement dataSourceJson = tabControl.get("dataSource");
        JsonElement cameraJson = tabControl.get("camera");
        switch (tabType) {
            case "Nearby": {
                // The screen keeps the configured id and the button is renamed with a fresh guid,
                // so the two never share an id. The same hand-over recurs in most cases below.
                NearbyButton nearby = new NearbyButton(tab.getControlId());
                tab.setControlId(Utils.guid());
                nearby.setDataSource(dataSourceJson.getAsString());

                nearby.setControlType(ControlType.FULL_SCREEN);
                // Relies on a control already registered in Config under this fixed id before tabs
                // are parsed.
                Control nearbyBusinessItem = config.getControlById("nearby-bisiness-list");
                nearby.setControl(nearbyBusinessItem);
                config.addControlToControlMap(nearby);
                tab.setControl(nearby);
                break;
            }
            case "NearbyNoCategories": {
                NearbyNoCategoriesButton nearbyNoCategories = new NearbyNoCategoriesButton(tab.getControlId());
                tab.setControlId(Utils.guid());
                nearbyNoCategories.setDataSource(dataSourceJson.getAsString());
                JsonElement searchText = tabControl.get("searchText");
                if (searchText != null) {
                    nearbyNoCategories.setSearchText(searchText.getAsString());
                }
                JsonElement forceResultMatch = tabControl.get("forceResultMatch");
                if (forceResultMatch != null) {
                    // Here "forceResultMatch" is stored as the exclude-from-search value; the
                    // Search case stores the same key as forceResultMatch.
                    nearbyNoCategories.setExcludeFromSearch(forceResultMatch.getAsString());
                }
                nearbyNoCategories.setControlType(ControlType.FULL_SCREEN);
                Control nearbyItem = config.getControlById("nearby-item");
                nearbyNoCategories.setControl(nearbyItem);
                config.addControlToControlMap(nearbyNoCategories);
                tab.setControl(nearbyNoCategories);
                break;
            }
            case "Map":
                // Map delegates to NearbyParser with the tab, its id and its title. Unlike most
                // wrapping cases, the tab's id is not replaced here.
                SnappiiButton nearby = NearbyParser.parse(tabControl, tab, tab.getControlId(), tab.getTitle(), null, config);
                tab.setControl(nearby);
                config.addControlToControlMap(nearby);
                break;
            case "QRScanner":
                QRScannerButton qrScannerControl = new QRScannerButton(tab.getControlId());
                tab.setControlId(Utils.guid());
                qrScannerControl.setControlType(ControlType.FULL_SCREEN);
                // These three keys are required. Each flag is true only for the exact string "1",
                // so "0", "true" or "yes" all give false, while a numeric 1 also reads as "1".
                qrScannerControl.setLoadQRCodeList("1".equals(tabControl.get("loadQRCodeList").getAsString()));
                qrScannerControl.setShowScanButton("1".equals(tabControl.get("showScanButton").getAsString()));
                qrScannerControl.setNotShowActions("1".equals(tabControl.get("notShowActions").getAsString()));
                config.addControlToControlMap(qrScannerControl);
                // Relies on a control already registered under "scanner-detail".
                qrScannerControl.setControl(config.getControlById("scanner-detail"));
                tab.setControl(qrScannerControl);
                // A camera value of "front" selects the front camera and any other value clears
                // it; with no key the setter is not called, and the control keeps its default.
                if (cameraJson != null) {
                    qrScannerControl.setUseFrontCamera("front".equals(cameraJson.getAsString()));
                }
                break;
            case "QRCode": {
                // QRCode makes a new SnappiiButton from the tab and returns that instead. The copy
                // gets the fresh guid, and the detail screen keeps the configured id.
                SnappiiButton tabSnappiiButton = new SnappiiButton(tab);
                ScannerDetailControl scannerDetailControl = new ScannerDetailControl(tab.getControlId());
                scannerDetailControl.setControlType(ControlType.FULL_SCREEN);
                tabSnappiiButton.setControlId(Utils.guid());
                tabSnappiiButton.setControl(scannerDetailControl);
                // Both QR keys are required and throw when missing.
                scannerDetailControl.setQrCodeContent(tabControl.get("qrCodeContent").getAsString());
                scannerDetailControl.setQrCodeImageUrl(tabControl.get("qrCodeImageUrl").getAsString());
                JsonElement useFrontCamera = tabControl.get("useFrontCamera");
                // True when the key exists and is either not a primitive or is a primitive other
                // than "0" and "false" in any letter case. For example, 1, "true" or "yes" give
                // true, while 0, "0" or "FALSE" give false.
                scannerDetailControl.setUseFrontCamera(useFrontCamera != null && (!useFrontCamera.isJsonPrimitive()
                        || (!"0".equals(useFrontCamera.getAsString()) && !"false".equalsIgnoreCase(useFrontCamera.getAsString()))));
                config.addControlToControlMap(scannerDetailControl);
                tab = tabSnappiiButton;
                break;
            }
            case "Favorites": {
                FavoritesControl favoritesControl = new FavoritesControl(tab.getControlId());
                tab.setControlId(Utils.guid());
                // Records in Config that a Favorites tab exists.
                config.setHasFavoritesTab(true);
                favoritesControl.setControlType(ControlType.FULL_SCREEN);
                Control nearbyBusinessItem = config.getControlById("nearby-item");
                favoritesControl.setControl(nearbyBusinessItem);
                config.addControlToControlMap(favoritesControl);
                tab.setControl(favoritesControl);
                break;
            }
            case "Search": {
                SearchButton searchControl = new SearchButton(tab.getControlId());
                tab.setControlId(Utils.guid());
                JsonElement findDestinationText = tabControl.get("findDestinationText");
                if (findDestinationText != null) {
                    searchControl.setFindDestinationText(findDestinationText.getAsString());
                }
                JsonElement forceResultMatch = tabControl.get("forceResultMatch");
                if (forceResultMatch != null) {
                    searchControl.setForceResultMatch(forceResultMatch.getAsString());
                }
                JsonElement searchRestrictionText = tabControl.get("searchRestrictionText");
                if (searchRestrictionText != null) {
                    searchControl.setSearchRestrictionText(searchRestrictionText.getAsString());
                }
                // "searchType" is required, and its value chooses the result item control below.
                searchControl.setSearchType(tabControl.get("searchType").getAsString());
                JsonElement showOnlineSwitch = tabControl.get("showOnlineSwitch");
                if (showOnlineSwitch != null) {
                    searchControl.setShowOnlineSwitch(showOnlineSwitch.getAsString());
                }
                JsonElement showSearchBar = tabControl.get("showSearchBar");
                if (showSearchBar != null) {
                    searchControl.setShowSearchBar(showSearchBar.getAsString());
                }
                JsonElement websiteUrl = tabControl.get("websiteUrl");

                if (websiteUrl != null) {
                    searchControl.setWebsiteUrl(websiteUrl.getAsString());
                }
                searchControl.setControlType(ControlType.FULL_SCREEN);
                // A "business" search shows results with the "nearby-item" control; every other
                // search type uses "web-item".
                Control nearbyBusinessItem = "business".equals(searchControl.getSearchType()) ? config.getControlById("nearby-item") : config.getControlById("web-item");
                searchControl.setControl(nearbyBusinessItem);
                config.addControlToControlMap(searchControl);
                tab.setControl(searchControl);
                break;
            }
            case "LoginFormTab":
            case "SignupFormTab":
            case "Form":
            case "PaymentFormTab":
            case "UniversalFormTab":
            case "PDFormTab":
                // All six form types go to FormParser. A PdfFormControl result is wrapped like the
                // other screens: the tab gets a guid, and the form is registered and made full
                // screen. Any other result replaces the tab outright and is not registered here.
                SnappiiButton form = FormParser.parse(tabType, tabControl, tab, gson, config);
                if (form instanceof PdfFormControl) {
                    tab.setControlId(Utils.guid());
                    tab.setControl(form);
                    config.addControlToControlMap(form);
                    form.setControlType(ControlType.FULL_SCREEN);
                } else {
                    tab = form;
                }
                break;
            case "Calculator": {
                UniversalFormControl calculator = new UniversalFormControl(tab);
                calculator.setTitle(tab.getTitle());
                calculator.setCalculator(true);
                // The controls are parsed inline, as PagesParser.parseControls does. "pagination"
                // is never read, and the controls always end up in exactly one default-constructed
                // page.
                JsonArray controlArray = tabControl.get(ControlProperty.CONTROLS).getAsJsonArray();
                List<Control> controls = new ArrayList<>();
                for (int i = 0; i < controlArray.size(); i++) {
                    controls.add(ControlParser.parse(controlArray.get(i).getAsJsonObject(), gson, config));
                }
                List<SnappiiPage> pages = new ArrayList<>();
                SnappiiPage snappiiPage = new SnappiiPage();
                snappiiPage.setControls(controls);
                pages.add(snappiiPage);
                calculator.setPages(pages);
                tab = calculator;
                break;
            }
            case "Deals": {
                NotificationsControl notificationsControl = new NotificationsControl(tab.getControlId());
                tab.setControlId(Utils.guid());
                notificationsControl.setControlType(ControlType.FULL_SCREEN);
                // A new item control under the fixed id "notification-item" is created and
                // registered each time a Deals tab is parsed, before the list screen is
                // registered.
                SnappiiButton itemControl = new NotificationItemControl("notification-item");
                itemControl.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(itemControl);
                notificationsControl.setControl(itemControl);
                config.addControlToControlMap(notificationsControl);
                tab.setControl(notificationsControl);

            }
            break;
            case "Logout": {
                LogoutButton logoutTab = new LogoutButton(tab.getControlId());
                tab.setControlId(Utils.guid());
                logoutTab.setTitle(tab.getTitle());
                JsonElement modeJson = tabControl.get("mode");
                if (modeJson != null) {
                    logoutTab.setMode(modeJson.getAsString());
                }
                if (tabControl.has("needConfirmation")) {
                    // "needConfirmation" must be numeric; only 1 turns confirmation on, and with
                    // no key the control keeps its default.
                    logoutTab.setNeedConfirmation(tabControl.get("needConfirmation").getAsInt() == 1);
                }
                JsonElement operationName = tabControl.get("operationName");
                if (operationName != null) {
                    logoutTab.setOperationName(operationName.getAsString());
                }
                JsonElement consumerId = tabControl.get("consumerId");
                // A blank consumerId is skipped, and a non-blank one must parse as an int: "42"
                // gives 42, while "abc" throws NumberFormatException.
                if (consumerId != null && StringUtils.isNotBlank(consumerId.getAsString())) {
                    logoutTab.setConsumerId(consumerId.getAsInt());
                }
                config.addControlToControlMap(logoutTab);
                tab.setControl(logoutTab);
            }
            break;
            case "FormReportListTab":
            case "AdvancedMapTab":
            case "AdvancedListTab":
            case "AdvancedGalleryTab":
            case "CalendarTab":
                // Whatever AdvancedControlParser returns becomes the tab, whether the passed
                // button or another object.
                tab = AdvancedControlParser.parse(tabType, tabControl, tab, gson, config);
                break;
            case "Browser":
                // The browser screen takes the configured id; the tab is renamed only after the
                // browser has been registered.
                BrowserButton browser = new BrowserButton(tab.getControlId());
                browser.setTitle(tab.getTitle());
                browser.setControlType(ControlType.FULL_SCREEN);
                if (urlJson != null) {
                    browser.setUrl(urlJson.getAsString());
                }
                if (tabControl.has("hasCookieConfirmation")) {
                    // Only 1 enables cookie confirmation, and the key must be numeric when
                    // present.
                    browser.setCookieConfirmation(tabControl.get("hasCookieConfirmation").getAsInt() == 1 ? true : false);
                }
                JsonElement html = tabControl.get("html");
                if (html != null) {
                    browser.setHtml(html.getAsString());
                }
                JsonElement codeSource = tabControl.get("codeSource");
                if (codeSource != null) {
                    browser.setCodeSource(codeSource.getAsString());
                }
                JsonElement zipFileUrl = tabControl.get("zipFileUrl");
                if (zipFileUrl != null) {
                    browser.setZipFileUrl(zipFileUrl.getAsString());
                }
                JsonElement indexPath = tabControl.get("indexPath");
                if (indexPath != null) {
                    browser.setIndexPath(indexPath.getAsString());
                }
                config.addControlToControlMap(browser);
                tab.setControlId(Utils.guid());
                tab.setControl(browser);
                // Any Browser tab marks Config as containing a web view.
                config.setWebViewExist(true);
                break;
            case "Custom":
                CustomButton customButton = new CustomButton(tab);
                // Fills the custom button with either flat controls or pages, depending on
                // "pagination".
                PagesParser.parse(customButton, tabControl, gson, config);

                List<Control> controls = customButton.getControls();
                // When the flat list holds one control that in turn holds exactly one VideoButton,
                // the middle layer is dropped. For example, [container[video]] becomes [video].
                // The null checks cover the paginated case, where controls may be unset.
                if (controls != null && controls.size() == 1 && controls.get(0).getControls() != null && controls.get(0).getControls().size() == 1) {
                    Control control = controls.get(0).getControls().get(0);
                    if (control instanceof VideoButton) {
                        customButton.setControls(controls.get(0).getControls());
                    }
                }
                if (tabControl.has("availableForSubscribersOnly")) {
                    customButton.setAvailableForSubscribersOnly(tabControl.get("availableForSubscribersOnly").getAsInt() == 1);
                }
                customButton.setTitle(tab.getTitle());
                tab = customButton;
                break;
            case "Drawing":
                DrawingButton drawingButton = new DrawingButton(tab.getControlId());
                tab.setControlId(Utils.guid());
                drawingButton.setControlType(ControlType.FULL_SCREEN);
                tab.setControl(drawingButton);
                config.addControlToControlMap(drawingButton);
                break;
            case "Community": {
                CommunityControl communityControl = new CommunityControl(tab.getControlId());
                tab.setControlId(Utils.guid());
                // Both explain texts are required. "disableAddDiscussions" is optional, and only
                // the value 1 disables adding discussions.
                communityControl.setExplainCommunityMessage(tabControl.get("explainCommunityMessage").getAsString());
                communityControl.setExplainCommunityTitle(tabControl.get("explainCommunityTitle").getAsString());
                JsonElement disableAddDiscussion = tabControl.get("disableAddDiscussions");
                communityControl.setDisableAddDiscussions(disableAddDiscussion != null && disableAddDiscussion.getAsInt() == 1);
                communityControl.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(communityControl);
                // The question item control is created under the fixed id "question-item" and
                // registered next to the community screen.
                SnappiiButton communityItemControl = new CommunityQuestionControl("question-item");
                communityItemControl.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(communityItemControl);
                communityControl.setControl(communityItemControl);
                tab.setControl(communityControl);
            }
            break;
            case "PDFViewerTab":
                PDFViewerControl pdfViewer = new PDFViewerControl(tab.getControlId());
                tab.setControlId(Utils.guid());
                pdfViewer.setControlType(ControlType.FULL_SCREEN);
                if (urlJson != null) {
                    pdfViewer.setUrl(urlJson.getAsString());
                }
                tab.setControl(pdfViewer);
                config.addControlToControlMap(pdfViewer);
                break;
            case "RssReader": {
                RSSReaderButton rssReader = new RSSReaderButton(tab.getControlId());
                rssReader.setTitle(tab.getTitle());
                tab.setControlId(Utils.guid());
                rssReader.setControlType(ControlType.FULL_SCREEN);
                // RssReader requires "url": a missing key leaves urlJson null and throws here,
                // whereas Browser and PDFViewerTab skip a missing url.
                rssReader.setUrl(urlJson.getAsString());
                RSSItemControl rssItem = new RSSItemControl("rss-item-control");
                rssItem.setControlType(ControlType.FULL_SCREEN);
                // The item control goes into Config's dynamic controls under "rss-item-control",
                // not into the control map.
                config.addDynamicControl("rss-item-control", rssItem);
                config.addControlToControlMap(rssReader);
                tab.setControl(rssReader);
            }
            break;
        }
        // Applied to whatever object tab now refers to. That includes replacement objects from the
        // QRCode, form, Calculator, Custom and advanced cases, and the plain button for unknown
        // types.
        tab.setControlView(Control.ControlView.TAB);
        tab.setControlViewType(0);
        return tab;
    }

}
