package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.LocalizationProvider;
import com.solrafen.snappii.application.configloader.AssetsLocalizationsProvider;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.*;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.snappii.config.themes.NavigationTheme;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceWebServiceSettings;
import com.solrafen.snappii.json.adapters.database.DataSourceTypeAdapterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.*;

/** The sample config that the server stand-in serves, parsed by the app's ConfigParser as the app loader does. */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {
    private JsonObject sample;
    private Config config;

    @Before
    public void setUp() throws Exception {
        // the loader publishes the app's texts before it parses a config (ConfigParser reads "moreTitle")
        LocalizationProvider texts = new AssetsLocalizationsProvider(RuntimeEnvironment.getApplication());
        texts.load();
        SnappiiApplication.getInstance().setLocalizationProvider(texts);
        sample = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server-data/config.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        config = ConfigParser.parse(sample.toString());
    }

    private static String kinds(List<?> controls) {
        List<String> names = new ArrayList<>();
        for (Object o : controls) {
            Control c = (Control) o;
            Control wrapped = c.getWrappedControl();
            names.add(c.getClass().getSimpleName() + (wrapped != null ? ">" + wrapped.getClass().getSimpleName() : ""));
        }
        return String.join(",", names);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String id, Class<T> type) {
        Control control = config.getControlById(id);
        assertNotNull(id, control);
        assertEquals(id, type, control.getClass());
        return (T) control;
    }

    private Config parseTabs(String tabsJson) {
        sample.add("tabs", JsonParser.parseString(tabsJson).getAsJsonArray());
        return ConfigParser.parse(sample.toString());
    }

    @Test
    public void appStartLoadsTheServedConfig() throws Exception {
        StandInServer server = StandIn.start();
        try {
            AppStart.launch();
            Config loaded = SnappiiApplication.getConfig();
            assertEquals(server.url() + "processor", loaded.getRequestProcessorUrl());
            NavigationTheme navigation = loaded.getAppTheme().getNavigationTheme(); // the default one: the sample has none
            assertNotEquals(navigation.getSelectBackgroundColor(), navigation.getSelectForegroundColor());
            assertEquals(kinds(config.getTabs()), kinds(loaded.getTabs()));
            // a list's add form is made on demand from the visible fields of its data source
            AdvancedControlDefaultForm add = (AdvancedControlDefaultForm) loaded.getControlById("tab-list_add");
            assertEquals("Label,TextInput,Label,TextInput,Label,DatetimeInput,Label,TextInput,Label,LocationInput",
                    kinds(add.getPages().get(0).getControls()));
        } finally {
            AppStart.close();
            server.stop();
        }
    }

    @Test
    public void everyTabTypeBecomesItsControl() {
        assertEquals("UniversalFormControl,UniversalFormControl,CustomButton,SnappiiButton>AdvancedListControl,"
                + "SnappiiButton>AdvancedGalleryControl,SnappiiButton>AdvancedMapControl,SnappiiButton>CalendarButton,"
                + "SnappiiButton>FormReportList,UniversalFormControl,LoginControl,SignUpControl,PaymentControl,"
                + "SnappiiButton>PdfFormControl,SnappiiButton>BrowserButton,SnappiiButton>NearbyButton,"
                + "SnappiiButton>NearbyNoCategoriesButton,SnappiiButton>MapButton,SnappiiButton>SearchButton,"
                + "SnappiiButton>QRScannerButton,SnappiiButton>ScannerDetailControl,SnappiiButton>FavoritesControl,"
                + "SnappiiButton>NotificationsControl,SnappiiButton>CommunityControl,SnappiiButton>DrawingButton,"
                + "SnappiiButton>PDFViewerControl,SnappiiButton>RSSReaderButton,SnappiiButton>LogoutButton",
                kinds(config.getTabs()));
        // a full-screen tab content keeps the tab's id; the tab button takes a new one
        assertEquals("http://127.0.0.1:8080/www/jsapi.html", get("tab-browser", BrowserButton.class).getUrl());
        assertTrue(config.isWebViewExist());
        NearbyNoCategoriesButton coffee = get("tab-coffee", NearbyNoCategoriesButton.class);
        assertEquals("Database", coffee.getDataSource());
        assertEquals("coffee", coffee.getSearchText());
        assertSame(config.getControlById("nearby-item"), coffee.getWrappedControl());
        assertSame(config.getControlById("nearby-bisiness-list"), get("tab-nearby", NearbyButton.class).getWrappedControl());
        assertEquals(40.7128, get("tab-officemap", MapButton.class).getLocation().getLatitude(), 1e-9);
        assertSame(config.getControlById("nearby-item"), get("tab-search", SearchButton.class).getWrappedControl());
        assertSame(config.getControlById("scanner-detail"), get("tab-scanner", QRScannerButton.class).getWrappedControl());
        assertEquals("Welcome to the sample app", get("tab-qrcode", ScannerDetailControl.class).getQrCodeContent());
        assertTrue(config.isHasFavoritesTab());
        assertEquals("Ask the other users", get("tab-community", CommunityControl.class).getExplainCommunityMessage());
        assertEquals(CommunityQuestionControl.class, get("tab-community", CommunityControl.class).getWrappedControl().getClass());
        assertEquals("http://127.0.0.1:8080/www/manual.pdf", get("tab-pdfviewer", PDFViewerControl.class).getUrl());
        assertEquals("http://127.0.0.1:8080/www/rss.xml", get("tab-rss", RSSReaderButton.class).getUrl());
        assertTrue(get("tab-logout", LogoutButton.class).isNeedConfirmation());
        // the app's own screens, titled from the localizations
        assertEquals("More", get("more-tab-button", SnappiiButton.class).getTitle());
        assertEquals(MoreTabControl.class, config.getControlById("more-tab-button").getWrappedControl().getClass());
    }

    @Test
    public void formTabsCarryTheirControlsActionsAndRoles() {
        UniversalFormControl form = get("tab-form", UniversalFormControl.class);
        assertEquals("TextInput,TextInput,TextInput,DatetimeInput,MultipleChoiceList,MultipleChoiceList,CountInput,"
                + "TextInput,BooleanInput,RadioGroup,RadioInput,RadioInput,CalculatedField,CalculatedField,CalculatedField,"
                + "DSCalculatedField,Label,SectionBreaker,SubmitButton,ResetButton,ClearButton",
                kinds(form.getPages().get(0).getControls()));
        assertEquals(UniversalForm.ActionAfterSubmit.CLEAR, form.getActionAfterSubmit());
        FormAction toSites = form.getActions().get(1);
        assertEquals("submit,submitByDatasource", form.getActions().get(0).getActionType() + "," + toSites.getActionType());
        assertEquals(1, toSites.getDataSourceId());
        assertEquals("PhotoInput,MultiplePhotoInput,DrawingInput,AudioInput,VideoInput,LocationInput,CodeInput,CodeInput,"
                + "DocumentUploadInput,AddressInput,CardInput,TableInput,MultilineEntryInput,MultiTabControl,AdvancedLabel,"
                + "Image,AudioPlayer,VideoPlayer,ChartControl,SubmitButton,CalculatedField",
                kinds(get("tab-media", UniversalFormControl.class).getPages().get(0).getControls()));
        UniversalFormControl calculator = get("tab-calculator", UniversalFormControl.class);
        assertTrue(calculator.isCalculator());
        assertEquals("TextInput,TextInput,CalculatedField", kinds(calculator.getPages().get(0).getControls()));
        // a sign-up form is also a login form: each becomes the default of its own kind
        assertEquals("tab-login", config.getDefaultLoginFormId());
        assertEquals("tab-signup", config.getDefaultSignUpFormId());
        // forms of a kind get their submit action when the config lacks it
        assertEquals(FormAction.ACTION_TYPE_LOGIN, get("tab-login", LoginControl.class).getActions().get(0).getActionType());
        assertEquals(FormAction.ACTION_TYPE_SIGN_UP, get("tab-signup", SignUpControl.class).getActions().get(0).getActionType());
        assertEquals(FormAction.ACTION_TYPE_PAYMENT, get("tab-payment", PaymentControl.class).getActions().get(0).getActionType());
        PdfFormControl pdf = get("tab-pdfform", PdfFormControl.class);
        assertEquals("http://127.0.0.1:8080/www/form.pdf", pdf.getPdfFormTemplate());
        assertEquals(2, pdf.getActions().size());
        assertEquals(ControlType.FULL_SCREEN, pdf.getControlType());
    }

    @Test
    public void inputsCarryTheirSettings() {
        TextInput name = get("ins-name", TextInput.class);
        assertEquals("name", name.getFieldId().getId());
        assertEquals(DataType.TEXT, name.getDataType());
        assertFalse(name.isScrollable());
        assertTrue(name.isRequired());
        assertTrue(get("ins-notes", TextInput.class).isScrollable());
        assertEquals(DataType.EMAIL, get("ins-email", TextInput.class).getDataType());
        assertEquals(1, get("ins-email", TextInput.class).getValidations().size());
        assertEquals(DataType.CURRENCY, get("ins-price", TextInput.class).getDataType());
        assertEquals("date", get("ins-date", DatetimeInput.class).getFieldId().getId());
        assertEquals("DATA_SOURCE", get("ins-site", MultipleChoiceList.class).getChoiceListSource().name());
        assertEquals(10, get("ins-count", CountInput.class).getMaxValue(), 0);
        assertEquals("Yes", get("ins-ok", BooleanInput.class).getYesValue());
        assertEquals("priority", get("ins-priority", RadioGroup.class).getGroupId());
        assertTrue(get("ins-priority-low", RadioInput.class).isChecked());
        assertFalse(get("ins-priority-high", RadioInput.class).isChecked());
        assertEquals("<Price>*<Count>", get("ins-total", CalculatedField.class).getFormula());
        assertEquals("NOT ISEMPTY(<Date>)", get("ins-due", CalculatedField.class).getViewingFormula().getFormula());
        assertFalse(get("ins-due", CalculatedField.class).getViewingFormula().isInverted());
        assertEquals(1, get("ins-sites", DSCalculatedField.class).getDataSourceId());
        assertEquals("Fill in and submit", get("ins-label", Label.class).getText());
        assertEquals("General", get("ins-submit", SubmitButton.class).getSubmitMode());

        assertTrue(get("med-photo", PhotoInput.class).isAllowTakePhoto() && get("med-photo", PhotoInput.class).isAllowChooseFromLibrary());
        assertTrue(get("med-photos", MultiplePhotoInput.class).isAllowChooseFromLibrary());
        assertEquals(60, get("med-audio", AudioInput.class).getMaxDuration());
        assertEquals(RecordQuality.MEDIUM, get("med-audio", AudioInput.class).getRecordQuality());
        assertEquals(RecordQuality.LOW, get("med-video", VideoInput.class).getRecordQuality());
        LocationInput location = get("med-location", LocationInput.class);
        assertEquals("location", location.getLocationFieldId().getId());
        assertTrue(location.isDefaultValue());
        assertFalse(get("med-barcode", CodeInput.class).isQRCode());
        assertTrue(get("med-qrcode", CodeInput.class).isQRCode());
        assertEquals(DocumentUploadInput.DocumentType.PDF, get("med-document", DocumentUploadInput.class).getDocumentType());
        AddressInput address = get("med-address", AddressInput.class);
        assertEquals("addr-city", address.getCityCtrlId());
        assertNotNull(address.getListControlId());
        assertEquals("card-cvc", get("med-card", CardInput.class).getCvcCtrlId());
        assertEquals("TextInput,TextInput", kinds(get("med-table", TableInput.class).getControls()));
        assertEquals(1, get("med-table", TableInput.class).getDataSourceId());
        assertEquals(ControlType.FRAME, get("med-lines", MultilineEntryInput.class).getControlType());
        MultiTabControl tabs = get("med-tabs", MultiTabControl.class);
        assertEquals(2, tabs.getPages().size());
        assertEquals("Label", kinds(tabs.getPages().get(1).getControls()));
        assertEquals("http://127.0.0.1:8080/www/logo.png", get("med-image", Image.class).getImageUrl());
        ChartControl chart = get("med-chart", ChartControl.class);
        assertEquals(ControlType.FRAME, chart.getControlType());
        assertEquals(1, chart.getDataSourceId());
        assertEquals("SUM(<Items.ItemPrice>)", get("med-items-total", CalculatedField.class).getFormula());
    }

    @Test
    public void everyButtonTypeBecomesItsControl() {
        assertEquals("CallButton,SendSMSButton,EmailButton,EmailPhotoButton,ShareButton,AddToContactsButton,"
                + "SelectContactButton,TextInput,PostFacebookButton,PostTwitterButton,GetDirectionsButton,LocationInput,SnappiiButton>MapButton,"
                + "SnappiiButton>BrowserButton,SnappiiButton>VideoButton,SnappiiButton>RSSReaderButton,PDFButton,"
                + "QRCodeButton>ScannerDetailControl,SnappiiButton>QRScannerButton,SnappiiButton>DrawingButton,"
                + "SnappiiButton>ReminderButton,NavigationButton,DataPreloadButton,TrackingButton,StopTrackingButton,"
                + "SubscriptionButton,CalculateButton,CalculatedField,SelectButton,FileUploadInput,AddToCartButton,"
                + "AddToFavoritesButton,LoginButton,SignupButton,ForgotPasswordButton,LogoutButton,RemoveAccountButton,"
                + "SnappiiButton>NearbyButton,SnappiiButton>NearbyNoCategoriesButton,SnappiiButton>SearchButton,CustomButton,"
                + "UniversalFormControl,UniversalFormControl,UniversalFormControl,LoginControl,SignUpControl,PaymentControl,"
                + "SnappiiButton>PdfFormControl,SnappiiButton>AdvancedListControl,SnappiiButton>AdvancedGalleryControl,"
                + "SnappiiButton>AdvancedMapControl,SnappiiButton>FormReportList,SnappiiButton>TableSelectionControl,"
                + "SnappiiButton>ShoppingCart,SnappiiButton>CalendarButton,SnappiiButton>ChartControl",
                kinds(get("tab-buttons", CustomButton.class).getControls()));
        assertEquals("5550100", get("btn-call", CallButton.class).getPhoneNumber());
        assertEquals("Hello", get("btn-sms", SendSMSButton.class).getMessageText());
        assertEquals("office@example.com", get("btn-email", EmailButton.class).getEmailAddress());
        assertEquals("1 Main St", get("btn-map", MapButton.class).getLocation().getDescription());
        assertEquals("Zip file", get("btn-browser", BrowserButton.class).getCodeSource());
        assertEquals(ControlType.FULL_SCREEN, get("btn-browser", BrowserButton.class).getControlType());
        assertEquals("http://127.0.0.1:8080/www/manual.pdf", get("btn-pdf", PDFButton.class).getUrl());
        assertTrue(config.getNavigationButtons().contains(get("btn-navigate", NavigationButton.class)));
        assertEquals(7, get("btn-track", TrackingButton.class).getDatasourceId());
        assertEquals("sample.monthly", get("btn-subscribe", SubscriptionButton.class).getProductId());
        assertEquals(1, get("btn-upload", FileUploadInput.class).getDatasourceId());
        assertEquals("business", get("btn-search", SearchButton.class).getSearchType());
        assertTrue(get("btn-calculator", UniversalFormControl.class).isCalculator());
        UniversalFormControl framed = get("btn-uform", UniversalFormControl.class);
        assertEquals(UniversalForm.FrameType.FRAMED_VIEW, framed.getFrameType());
        assertEquals(ControlType.FRAME, framed.getControlType());
        // a PDF form shown as a button opens full screen from its wrapper
        PdfFormControl pdf = get("btn-pdfform", PdfFormControl.class);
        assertEquals(UniversalForm.FrameType.FULLSCREEN_VIEW, pdf.getFrameType());
        assertEquals(ControlType.FULL_SCREEN, pdf.getControlType());
    }

    @Test
    public void listsMapsCalendarsAndChartsAreBoundToTheirDataSource() {
        AdvancedListControl list = get("tab-list", AdvancedListControl.class);
        assertEquals(1, list.getDataSourceId());
        assertEquals("tab-list_add", list.getAddFormControlId());
        assertEquals("tab-list_update", list.getUpdateFormControlId());
        assertEquals("name", ((Label) list.getCellControls().get(0)).getFieldId().getId());
        assertEquals(AdvancedGalleryControl.class, config.getControlById("tab-gallery").getClass());
        AdvancedMapControl map = get("tab-map", AdvancedMapControl.class);
        assertEquals("location", map.getLocationFieldId());
        assertNotNull(map.getListRepresentationControlId());
        CalendarButton calendar = get("tab-calendar", CalendarButton.class);
        assertEquals("month", calendar.getViewMode());
        assertEquals("name", calendar.getEventTitleFieldId());
        assertEquals(-1, get("tab-reports", FormReportList.class).getDataSourceId());
        assertEquals(-2, get("btn-cart", ShoppingCart.class).getDataSourceId());
        assertFalse(get("btn-cart", ShoppingCart.class).isShowPayButton());
        assertEquals("line", get("btn-chart", ChartControl.class).getChartType().toString().toLowerCase());

        DataSource sites = config.getDataSourceById(1);
        assertTrue(sites.isRemote());
        assertEquals("snappii_primary_key", sites.getPrimaryKeyField().getId());
        assertEquals("numeric", sites.getFieldById("price").getFieldType());
        assertFalse(config.getDataSourceById(-1).isRemote());
        assertFalse(config.getDataSourceById(-2).isRemote());
    }

    @Test
    public void webServiceSettingsGiveThePageTheirOAuthMode() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new DataSourceTypeAdapterFactory()).create();
        assertEquals("{\"oAuthMode\":\"user\"}", gson.toJson(DataSourceWebServiceSettings.ParseFromJson(JsonParser.parseString("{\"oAuthMode\":\"user\"}").getAsJsonObject())));
        assertEquals("{}", gson.toJson(DataSourceWebServiceSettings.ParseFromJson(new JsonObject())));
    }

    @Test
    public void tabWithoutTabTypeIsSkipped() {
        Config parsed = parseTabs("[{\"tabId\":\"t0\",\"tabName\":\"No type\",\"title\":\"No type\"},"
                + "{\"tabType\":\"Drawing\",\"tabId\":\"t1\",\"tabName\":\"Draw\",\"title\":\"Draw\",\"showDividerAfter\":\"true\"}]");
        assertEquals("SnappiiButton>DrawingButton,NavigationDivider", kinds(parsed.getTabs()));
        assertNull(parsed.getControlById("t0"));
    }

    @Test
    public void textInputWithoutScrollableFailsTheWholeConfig() {
        try {
            parseTabs("[{\"tabType\":\"Form\",\"tabId\":\"t1\",\"tabName\":\"F\",\"title\":\"F\",\"controls\":["
                    + "{\"controlType\":\"TextInput\",\"controlId\":\"x\",\"name\":\"Name\"}]}]");
            fail("parsed a TextInput without scrollable");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid config. Cannot parse controls. Error at TextInput  Name", e.getMessage());
        }
    }

    @Test
    public void paginationGivesOnePagePerControlPage() {
        String input = "{\"controlType\":\"TextInput\",\"controlId\":\"%s\",\"name\":\"%s\",\"scrollable\":\"0\"}";
        Config parsed = parseTabs("[{\"tabType\":\"Form\",\"tabId\":\"paged\",\"tabName\":\"P\",\"title\":\"P\",\"pagination\":1,"
                + "\"controlPages\":[{\"title\":\"One\",\"controls\":[" + String.format(input, "a", "A") + "]},"
                + "{\"title\":\"Two\",\"controls\":[" + String.format(input, "b", "B") + "," + String.format(input, "c", "C") + "]}]},"
                + "{\"tabType\":\"Form\",\"tabId\":\"flat\",\"tabName\":\"F\",\"title\":\"F\",\"pagination\":0,"
                + "\"controls\":[" + String.format(input, "d", "D") + "]}]");
        List<SnappiiPage> pages = ((UniversalFormControl) parsed.getControlById("paged")).getPages();
        assertEquals(2, pages.size());
        assertEquals("Two", pages.get(1).getTitle());
        assertSame(parsed.getControlById("c"), pages.get(1).getControls().get(1));
        List<SnappiiPage> flat = ((UniversalFormControl) parsed.getControlById("flat")).getPages();
        assertEquals(1, flat.size());
        assertSame(parsed.getControlById("d"), flat.get(0).getControls().get(0));
    }
}
