/*
 * Converts one control's JSON object from the app configuration into a Control model. `parse`
 * first fills a base SnappiiButton with the properties that every control shares: frame, image,
 * ids, theme, formulas, title and font. It then branches on the "controlType" string, wrapping or
 * replacing that base with a type-specific class, and hands some types to NearbyParser,
 * AdvancedControlParser, FormParser or PagesParser. Several types become a separate full-screen
 * control registered in Config, while the visible button gets a fresh guid and points to it.
 * Config is shared mutable state throughout, and any failure other than IllegalArgumentException
 * is rethrown as an IllegalArgumentException that names the control.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.config.SnappiiPageExtendedParser;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.config.controls.AddToContactsButton;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CallButton;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.ClearButton;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.ForgotPasswordButton;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.ImageScaleType;
import com.solrafen.snappii.config.controls.Instructions;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.RecordQuality;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ResetButton;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SectionBreaker;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SendSMSButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressListWrapper;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardListWrapper;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;
import com.solrafen.snappii.ui.validation.Validation;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Every member is static, so the class is only a holder for parsing functions and is never
 * instantiated for state.
 */
public abstract class ControlParser {

    /**
     * Any missing key defaults to 0, so {"width":100} yields top 0, left 0, width 100, height 0.
     * The values are read as height, width, top, left but passed to the constructor in the order
     * top, left, width, height.
     */
    private static SnappiiFrame getFrameFromObj(JsonObject frame) {
        double height = frame.has("height") ? frame.get("height").getAsDouble() : 0d;
        double width = frame.has("width") ? frame.get("width").getAsDouble() : 0d;
        double top = frame.has("top") ? frame.get("top").getAsDouble() : 0d;
        double left = frame.has("left") ? frame.get("left").getAsDouble() : 0d;
        return new SnappiiFrame(top, left, width, height);
    }

    /**
     * Requires a "controlType" string in `json`; `gson` deserializes the Gson-mapped control
     * classes and the constraints, and `config` receives fonts, registered controls, dynamic
     * controls and form ids along the way. The returned object is what the caller places on the
     * page, and in the wrapper cases it is the base button rather than the type-specific control.
     */
    public static Control parse(JsonObject json, Gson gson, Config config) {
        try {
            // The common properties below are set on this base instance before dispatch. Most
            // branches then pass it to a subclass constructor and reassign `control`, while the
            // full-screen branches keep it and attach a new control to it.
            SnappiiButton control = new SnappiiButton();
            control.setAdSettings(AdSettings.parse(json));
            String imageUrl;

            // "frame" is optional, but if present it must be a JSON object. Otherwise
            // getAsJsonObject throws, and the outer catch reports that as an invalid config.
            JsonElement jsonFrame = json.get("frame");
            if (jsonFrame != null) {
                control.setFrame(getFrameFromObj(jsonFrame.getAsJsonObject()));
            }

            // "pdfFrame" uses the same optional-object rule and the same zero defaults as "frame".
            JsonElement jsonPdfFrame = json.get("pdfFrame");
            if (jsonPdfFrame != null) {
                control.setPdfFrame(getFrameFromObj(jsonPdfFrame.getAsJsonObject()));
            }

            JsonElement jsonImageUrl = json.get("imageUrl");
            // The type starts as BUTTON_IMAGE and drops to BUTTON_TEXT when "imageUrl" is absent
            // or blank; StringUtils.isBlank also treats whitespace-only as blank. The image URL is
            // stored only in the image case.
            control.setControlType(ControlType.BUTTON_IMAGE);
            if (jsonImageUrl == null || StringUtils.isBlank(jsonImageUrl.getAsString())) {
                control.setControlType(ControlType.BUTTON_TEXT);
            } else {
                imageUrl = jsonImageUrl.getAsString();
                control.setImageUrl(imageUrl);
            }
            // The raw element is handed over unchanged and is null when "controlId" is absent.
            control.setControlIdFromJson(json.get("controlId"));

            JsonElement tableInputId = json.get("tableInputId");
            // The literal "_dontuse_" is treated the same as a missing key, so no table input id
            // is set for it.
            if (tableInputId != null && !"_dontuse_".equals(tableInputId.getAsString())) {
                control.setTableInputId(tableInputId.getAsString());
            }

            // "controlType" is mandatory: a missing key throws a NullPointerException here, and
            // the catch turns it into an IllegalArgumentException described by the title and name
            // only.
            String controlType = json.get("controlType").getAsString();
            // The raw type string is kept on the control as well as driving the dispatch below.
            control.setControlTypeConfig(controlType);

            // An empty string stands for a missing "frameType". Only the ChartButton and
            // ReminderButton branches read it, and for both an empty value falls into their
            // wrapper case.
            String frameType = "";
            if (json.has("frameType")) {
                frameType = json.get("frameType").getAsString();
            }

            // The Label branch may later replace this linked id with "linkedButtonId" when the
            // label belongs to a button.
            if (json.has("linkedLabelId")) {
                control.setLinkedControlId(json.get("linkedLabelId").getAsString());
            }

            // The button theme is parsed from the same object for every control type, including
            // ones that later ignore the base button.
            control.setTheme(ButtonTheme.parseFromJson(json, config));

            // These elements are fetched once and shared by many branches. Each is null when its
            // key is absent, so branches test for null before use, except where a branch treats a
            // key as required and dereferences it directly.
            JsonElement emailAddress = json.get("emailAddress");
            JsonElement emailFieldId = json.get("emailFieldId");
            JsonElement textFieldId = json.get("textFieldId");
            JsonElement text = json.get("text");

            JsonElement urlFieldId = json.get("urlFieldId");
            JsonElement mediaFieldId = json.get("mediaFieldId");
            JsonElement thumbnailFieldId = json.get("thumbnailFieldId");
            JsonElement dataSourceId = json.get("dataSourceId");
            JsonElement url = json.get("url");
            JsonElement mediaUrl = json.get("mediaUrl");
            JsonElement thumbnailUrl = json.get("thumbnailUrl");
            JsonElement imageFieldId = json.get("imageFieldId");
            JsonElement isSharingEnabled = json.get("isSharingEnabled");
            JsonElement mode = json.get("mode");
            JsonElement operationName = json.get("operationName");
            JsonElement consumerId = json.get("consumerId");
            JsonElement type = json.get("type");
            JsonElement navigationBarTitle = json.get("initNavigationBarTitle");
            JsonElement locationFieldId = json.get("locationFieldId");
            JsonElement tabId = json.get("tabId");
            JsonElement tabType = json.get("tabType");
            JsonElement scrollable = json.get("scrollable");
            JsonElement name = json.get("name");
            JsonElement fieldId = json.get("fieldId");
            JsonElement placeHolder = json.get("placeHolder");
            JsonElement autoMoveOtherControlToFillSpace = json.get("autoMoveOtherControlToFillSpace");
            // Formulas are parsed before dispatch and set on the base. The Gson-built branches
            // re-apply them because their objects never see this base, and the wrapper branches
            // clear them on the inner control so only the outer button carries them.
            Formula enablingFormula = parseEnableDisableFormula(json);
            Formula viewingFormula = parseShowHideFormula(json);
            control.setEnablingFormula(enablingFormula);
            control.setViewingFormula(viewingFormula);
            // The name is set on the base now; several branches set it again on the subclass after
            // construction.
            if (name != null) {
                control.setName(name.getAsString());
            }

            JsonElement formView = json.get("formView");
            JsonElement showMessages = json.get("showMessages");
            JsonElement subject = json.get("subject");
            JsonElement phone = json.get("phoneNumber");
            JsonElement phoneFieldId = json.get("phoneFieldId");
            JsonElement addressFieldId = json.get("addressFieldId");
            JsonElement codeImageFieldId = json.get("codeImageFieldId");
            JsonElement codeDataFieldId = json.get("codeDataFieldId");
            JsonElement imageParameterName = json.get("imageParameterName");
            JsonElement camera = json.get("camera");
            // "title" sets the label and is the fallback title. With {"title":"Menu"} both label
            // and title are "Menu"; adding "initNavigationBarTitle":"Home" makes the title "Home"
            // while the label stays "Menu".
            JsonElement label = json.get("title");
            if (label != null) {
                control.setLabel(label.getAsString());
            }

            if (navigationBarTitle != null) {
                control.setTitle(navigationBarTitle.getAsString());
            } else if (label != null) {
                control.setTitle(label.getAsString());
            }

            // Each custom font name is also reported to config through addFont, alongside being
            // stored on the control.
            JsonElement customFont = json.get("customFont");
            if (customFont != null) {
                String customFontNameStr = customFont.getAsString();
                control.setCustomFontName(customFontNameStr);
                config.addFont(customFontNameStr);
            }

            // Dispatch on the exact, case-sensitive type string. A type matching no branch leaves
            // the base SnappiiButton in place, and it still gets constraints, registration and the
            // sharing flags after the chain.
            if ("DataPreloadButton".equals(controlType)) {
                control = new DataPreloadButton(control, json, config);
            } else if (controlType.equals("EmailButton")
                    || controlType.equals("SendEmailButton")) {
                EmailButton emailButton = new EmailButton(control);
                control = emailButton;
                if (emailAddress != null)
                    emailButton.setEmailAddress(emailAddress.getAsString());
                if (emailFieldId != null)
                    emailButton.setEmailFieldId(emailFieldId.getAsString().replace("<", "").replace(">", ""));
                if (textFieldId != null)
                    emailButton.setEmailTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                if (text != null)
                    emailButton.setEmailText(text.getAsString());
            } else if (controlType.equals("VideoButton") || controlType.equals("Video")) {
                // This is the full-screen pattern: the new VideoButton takes the configured
                // controlId, the visible button gets a fresh Utils.guid so the two never share an
                // id, and the button points to the video through setControl.
                VideoButton video = new VideoButton(control.getControlId());
                control.setControlId(Utils.guid());
                video.setControlType(ControlType.FULL_SCREEN);
                JsonElement youTubeUrl = json.get("YouTubeUrl");
                if (youTubeUrl != null) {
                    video.setVideoUrl(youTubeUrl.getAsString());
                }

                if (urlFieldId != null) {
                    video.setUrlFieldId(FieldId.parseFromJson(urlFieldId));
                }
                // The video is registered here, and the outer button is registered after the chain
                // under its new guid.
                config.addControlToControlMap(video);
                control.setControl(video);
            } else if (controlType.equals("Label")) {
                Label labelControl = new Label(control);
                control = labelControl;
                // Label requires both "color" (an object) and "fontSize"; either missing throws
                // and is reported as an invalid config.
                labelControl.setColor(ColorParser.jsonToColor(json.get("color").getAsJsonObject()));

                labelControl.setFontSize(json.get("fontSize").getAsDouble());

                if (text != null) {
                    String labelStr = text.getAsString();
                    if (labelStr.contains("<") && labelStr.contains(">"))
                        labelControl.setTextFieldId(FieldId.parseFromJson(text));
                    else
                        labelControl.setText(labelStr);
                }

                JsonElement textAlignment = json.get("textAlignment");
                if (textAlignment != null) {
                    labelControl.setTextAlignment(textAlignment.getAsString());
                }

                JsonElement verticalAlign = json.get("verticalAlign");
                if (verticalAlign != null) {
                    labelControl.setVerticalAlign(verticalAlign.getAsString());
                }

                // Second pass: an explicit "textFieldId" wins and the text is set as plain text.
                // Otherwise the text becomes a field id only if the whole string is one
                // placeholder; "<price>" qualifies but "Total: <price>" does not, so the latter
                // gets setText here.
                String textValue = "";
                if (text != null) {
                    textValue = text.getAsString();
                }

                if (textFieldId != null) {
                    labelControl.setTextFieldId(FieldId.parseFromJson(textFieldId));
                    labelControl.setText(textValue);
                } else {
                    // The pattern is compiled on every Label parse. `matches()` needs the entire
                    // string to be "<...>" with no angle brackets inside, so "<a<b>>" does not
                    // match.
                    Pattern pattern = Pattern.compile("<([^<>]*)>");
                    Matcher matcher = pattern.matcher(textValue);
                    if (matcher.matches()) {
                        JsonElement useDataSource = json.get("useDataSource");
                        // "useDataSource" equal to "0" keeps a whole-string placeholder such as
                        // "<price>" as literal text instead of a field reference.
                        if (useDataSource != null && "0".equals(useDataSource.getAsString()))
                            labelControl.setText(textValue);
                        else labelControl.setTextFieldId(FieldId.parseFromJson(text));
                    } else {
                        labelControl.setText(textValue);
                    }
                }


                if (dataSourceId != null) {
                    // A non-numeric "dataSourceId" string makes getAsInt throw
                    // NumberFormatException, which is only logged. The label then has no data
                    // source and parsing continues.
                    try {
                        labelControl.setDataSourceId(dataSourceId.getAsInt());
                    } catch (NumberFormatException nfe) {
                        Timber.e(nfe);
                    }
                }
                if (json.has("forButton")) {
                    // Only the value 1 counts as true. "linkedButtonId" is read only when
                    // forButton is true, and it then replaces the linked id taken from
                    // "linkedLabelId".
                    boolean forButton = json.get("forButton").getAsInt() == 1;
                    labelControl.setForButton(forButton);
                    if (forButton && json.has("linkedButtonId")) {
                        control.setLinkedControlId(json.get("linkedButtonId").getAsString());
                    }
                }
            } else if (controlType.equals("Image")) {
                control = new Image(control);
                // A "url" containing both '<' and '>' is treated as a field reference through
                // FieldId.fromString; otherwise it becomes the image URL. A separate
                // "imageFieldId" is applied afterwards, so it sets the field id last.
                if (url != null) {
                    String imageLink = url.getAsString();
                    if (imageLink.contains("<") && imageLink.contains(">"))
                        ((Image) control).setImageFieldId(FieldId.fromString(imageLink));
                    else
                        control.setImageUrl(imageLink);
                }
                if (imageFieldId != null) {
                    ((Image) control).setImageFieldId(FieldId.parseFromJson(imageFieldId));
                }

                // The original ratio is kept only when "keepImageRatio" is 1; without the key the
                // setter is not called.
                if (json.has("keepImageRatio")) {
                    ((Image) control).setKeepOriginalRatio(json.get("keepImageRatio").getAsInt() == 1);
                }
                ((Image) control).setImageScaleType(ImageScaleType.parseFromJson(json));
            } else if ("AudioPlayer".equals(controlType)) {
                // AudioPlayer also receives the raw json in its constructor; media field ids have
                // their angle brackets stripped before storing.
                AudioPlayer audioPlayer = new AudioPlayer(control, json);
                control = audioPlayer;
                if (mediaFieldId != null)
                    audioPlayer.setMediaFieldId(mediaFieldId.getAsString().replace("<", "").replace(">", ""));
                if (mediaUrl != null)
                    audioPlayer.setMediaUrl(mediaUrl.getAsString());
            } else if ("VideoPlayer".equals(controlType)) {
                VideoPlayer videoPlayer = new VideoPlayer(control);
                control = videoPlayer;
                if (mediaFieldId != null)
                    videoPlayer.setMediaFieldId(mediaFieldId.getAsString().replace("<", "").replace(">", ""));
                if (mediaUrl != null)
                    videoPlayer.setMediaUrl(mediaUrl.getAsString());
                if (thumbnailFieldId != null)
                    videoPlayer.setThumbnailFieldId(thumbnailFieldId.getAsString().replace("<", "").replace(">", ""));
                if (thumbnailUrl != null)
                    videoPlayer.setThumbnailUrl(thumbnailUrl.getAsString());
            } else if (controlType.equals("LoginButton")) {
                // Mode, operation name and consumer id are optional. "consumerId" must be numeric
                // because it is read with getAsInt.
                LoginButton loginButton = new LoginButton(control);
                control = loginButton;
                if (mode != null)
                    loginButton.setMode(mode.getAsString());
                if (operationName != null)
                    loginButton.setOperationName(operationName.getAsString());
                if (consumerId != null)
                    loginButton.setConsumerId(consumerId.getAsInt());
            } else if (controlType.equals("SignupButton")) {
                control = new SignupButton(control);
            } else if (controlType.equals("BrowserButton")) {
                BrowserButton browser;
                // With type "view" the browser replaces the base and is embedded in the page as a
                // FRAME. Any other type, or none, follows the full-screen pattern with a fresh
                // guid on the button. Both paths then configure the same `browser`.
                if (type != null && "view".equals(type.getAsString())) {
                    browser = new BrowserButton(control);
                    control = browser;
                    control.setControlType(ControlType.FRAME);
                } else {
                    browser = new BrowserButton(control.getControlId());
                    control.setControlId(Utils.guid());
                    browser.setControlType(ControlType.FULL_SCREEN);
                    config.addControlToControlMap(browser);
                    control.setControl(browser);
                }

                // Both the download and cookie-confirmation flags are true only for the value 1.
                if (json.has("enableFileDownload")) {
                    browser.setFileDownload(json.get("enableFileDownload").getAsInt() == 1);
                }

                if (json.has("hasCookieConfirmation")) {
                    browser.setCookieConfirmation(json.get("hasCookieConfirmation").getAsInt() == 1);
                }

                if (url != null)
                    browser.setUrl(url.getAsString());
                JsonElement html = json.get("html");
                if (html != null)
                    browser.setHtml(html.getAsString());

                if (urlFieldId != null)
                    browser.setUrlFieldId(urlFieldId.getAsString().replace("<", "").replace(">", ""));
                JsonElement htmlFieldId = json.get("htmlFieldId");
                if (htmlFieldId != null)
                    browser.setHtmlFieldId(htmlFieldId.getAsString().replace("<", "").replace(">", ""));

                JsonElement codeSource = json.get("codeSource");
                if (codeSource != null)
                    browser.setCodeSource(codeSource.getAsString());

                JsonElement zipFileUrl = json.get("zipFileUrl");
                if (zipFileUrl != null)
                    browser.setZipFileUrl(zipFileUrl.getAsString());
                JsonElement indexPath = json.get("indexPath");
                if (indexPath != null)
                    browser.setIndexPath(indexPath.getAsString());

                JsonElement newWebTab = json.get("newWebTab");
                // Read with getAsBoolean, so a JSON true or the string "true" enables it.
                if (newWebTab != null)
                    browser.setNewWebTab(newWebTab.getAsBoolean());

                if (type != null)
                    browser.setType(type.getAsString());
                // Set for every browser control in either mode, so config knows at least one web
                // view exists.
                config.setWebViewExist(true);
            } else if (controlType.equals("CallButton")) {
                // The phone number and phone field id are both optional; the field id has its
                // angle brackets stripped.
                CallButton callButton = new CallButton(control);
                control = callButton;
                if (phone != null)
                    callButton.setPhoneNumber(phone.getAsString());
                if (phoneFieldId != null)
                    callButton.setPhoneFieldId(phoneFieldId.getAsString().replace("<", "").replace(">", ""));
            } else if (controlType.equals("SendTextButton")) {
                // SMS number, message text and their field ids are all optional and are stored as
                // given.
                SendSMSButton sendSMSButton = new SendSMSButton(control);
                control = sendSMSButton;
                if (phone != null)
                    sendSMSButton.setPhoneNumber(phone.getAsString());
                if (phoneFieldId != null)
                    sendSMSButton.setPhoneFieldId(phoneFieldId.getAsString());
                if (text != null)
                    sendSMSButton.setMessageText(text.getAsString());
                if (textFieldId != null)
                    sendSMSButton.setMessageTextFieldId(textFieldId.getAsString());
            } else if (controlType.equals("AddToContactsButton")) {
                AddToContactsButton addToContactsButton = new AddToContactsButton(control);
                control = addToContactsButton;
                // Each contact field reference is optional and has "<" and ">" stripped before
                // storing.
                JsonElement nameFieldId = json.get("nameFieldId");
                if (nameFieldId != null)
                    addToContactsButton.setNameFieldId(nameFieldId.getAsString().replace("<", "").replace(">", ""));
                if (addressFieldId != null)
                    addToContactsButton.setAddressFieldId(addressFieldId.getAsString().replace("<", "").replace(">", ""));
                if (phoneFieldId != null)
                    addToContactsButton.setPhoneFieldId(phoneFieldId.getAsString().replace("<", "").replace(">", ""));
                if (emailFieldId != null)
                    addToContactsButton.setEmailFieldId(emailFieldId.getAsString().replace("<", "").replace(">", ""));
                JsonElement companyFieldId = json.get("companyFieldId");
                if (companyFieldId != null)
                    addToContactsButton.setCompanyFieldId(companyFieldId.getAsString().replace("<", "").replace(">", ""));
                JsonElement homePageFieldId = json.get("homePageFieldId");
                if (homePageFieldId != null) {
                    addToContactsButton.setHomePageFieldId(homePageFieldId.getAsString().replace("<", "").replace(">", ""));
                }
            } else if (controlType.equals("PostFacebookButton")) {
                PostFacebookButton facebookButton = new PostFacebookButton(control);
                control = facebookButton;
                if (textFieldId != null)
                    facebookButton.setTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                if (text != null) {
                    facebookButton.setPostText(text.getAsString());
                }
            } else if (controlType.equals("PostTwitterButton")) {
                PostTwitterButton postTwitterButton = new PostTwitterButton(control);
                control = postTwitterButton;
                // This branch dereferences "imageUrl" directly, so the key is required for
                // PostTwitterButton; its absence throws and is reported as an invalid config.
                control.setImageUrl(jsonImageUrl.getAsString());
                if (textFieldId != null)
                    postTwitterButton.setTextFieldId(textFieldId.getAsString().replace("<", "").replace(">", ""));
                if (text != null) {
                    postTwitterButton.setPostText(text.getAsString());
                }
            } else if (controlType.equals("MapButton")) {
                // Map buttons are built by NearbyParser from the base, its id, the navigation
                // title and the location field id (null when absent). The result is registered and
                // attached, while the base keeps its configured id and is what gets returned.
                SnappiiButton mapButton = NearbyParser.parse(
                        json,
                        control,
                        control.getControlId(),
                        navigationBarTitle != null ? navigationBarTitle.getAsString() : null,
                        locationFieldId != null ? locationFieldId.getAsString() : null,
                        config);
                config.addControlToControlMap(mapButton);
                control.setControl(mapButton);
            } else if (controlType.equals("RSSReaderButton")) {
                // Full-screen pattern again. "initNavigationBarTitle" is required here and is
                // copied to both the reader and the outer button.
                RSSReaderButton rssReaderButton = new RSSReaderButton(control.getControlId());
                control.setControlId(Utils.guid());
                ControlType fullScreenType = ControlType.FULL_SCREEN;
                rssReaderButton.setControlType(fullScreenType);
                rssReaderButton.setTitle(navigationBarTitle.getAsString());

                control.setTitle(navigationBarTitle.getAsString());

                if (tabId != null)
                    rssReaderButton.setTabId(tabId.getAsString());
                if (tabType != null)
                    rssReaderButton.setTabType(tabType.getAsString());
                if (urlFieldId != null)
                    rssReaderButton.setUrlFieldId(FieldId.parseFromJson(urlFieldId));
                if (url != null)
                    rssReaderButton.setUrl(url.getAsString());

                /* create dynamic control*/
                RSSItemControl dynamicControl = new RSSItemControl("rss-item-control");
                dynamicControl.setControlType(fullScreenType);
                config.addDynamicControl("rss-item-control", dynamicControl);
                config.addControlToControlMap(rssReaderButton);
                control.setControl(rssReaderButton);

            } else if (controlType.equals("TextInput")) {
                // "scrollable" is required for TextInput, and only the string "1" turns scrolling
                // on. The name, field id and placeholder are optional.
                TextInput textInput = new TextInput(control, json);
                control = textInput;
                textInput.setScrollable("1".equals(scrollable.getAsString()));
                if (name != null) {
                    textInput.setName(name.getAsString());
                }
                if (fieldId != null) {
                    textInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (placeHolder != null) {
                    textInput.setPlaceHolder(placeHolder.getAsString());
                }

            } else if (controlType.equals("CountInput")) {
                // CountInput takes the raw json in its constructor; only the field id is read
                // here.
                CountInput countInput = new CountInput(control, json);
                control = countInput;
                if (fieldId != null) {
                    countInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
            } else if (controlType.equals("AdvancedCardInput")) {
                // The card input parses its own json first. The list and the wrapper are built
                // from the parsed form and registered as dynamic controls, and the form stores the
                // wrapper's id so it can find its list.
                CardInput form = new CardInput(control);
                control = form;
                form.parseFromJson(json, config, gson);

                AdvancedCardList cardList = new AdvancedCardList(form, config);
                config.addDynamicControl(cardList.getControlId(), cardList);

                AdvancedCardListWrapper cardListWrapper = new AdvancedCardListWrapper(form, cardList);
                config.addDynamicControl(cardListWrapper.getControlId(), cardListWrapper);
                form.setListControlId(cardListWrapper.getControlId());
            } else if (controlType.equals("AddressInput")) {
                // Same shape as the card input, but only the address list wrapper is registered as
                // a dynamic control. The list reads the json itself before being wrapped.
                AddressInput addressInput = new AddressInput(control);
                control = addressInput;
                addressInput.parseFromJson(json, config, gson);

                AdvancedAddressList list = new AdvancedAddressList(addressInput);
                list.fromJson(json, config, gson);

                AdvancedAddressListWrapper addressListWrapper = new AdvancedAddressListWrapper(list);
                config.addDynamicControl(addressListWrapper.getControlId(), addressListWrapper);
                addressInput.setListControlId(addressListWrapper.getControlId());
            } else if (controlType.equals("AudioInput")) {
                AudioInput audioInput = new AudioInput(control);
                control = audioInput;
                // "maxDuration" and "quality" are required for AudioInput; the quality string goes
                // through RecordQuality.fromString.
                audioInput.setMaxDuration(json.get("maxDuration").getAsInt());
                audioInput.setRecordQuality(RecordQuality.fromString(json.get("quality").getAsString()));
                if (mediaFieldId != null) {
                    audioInput.setFieldId(FieldId.parseFromJson(mediaFieldId));
                }

            } else if (controlType.equals("VideoInput")) {
                VideoInput videoInput = new VideoInput(control);
                control = videoInput;
                // VideoInput has the same required duration and quality keys. Its thumbnail field
                // id is stripped of angle brackets, whereas the media field id goes through
                // FieldId.parseFromJson.
                videoInput.setMaxDuration(json.get("maxDuration").getAsInt());
                videoInput.setRecordQuality(RecordQuality.fromString(json.get("quality").getAsString()));
                if (mediaFieldId != null) {
                    videoInput.setFieldId(FieldId.parseFromJson(mediaFieldId));
                }
                if (thumbnailFieldId != null) {
                    videoInput.setThumbnailFieldId(thumbnailFieldId.getAsString().replace("<", "").replace(">", ""));
                }
                videoInput.setImageScaleType(ImageScaleType.parseFromJson(json));

            } else if (controlType.equals("NumberCalculatedField")
                    || controlType.equals("DatetimeCalculatedField")
                    || controlType.equals("TextCalculatedField")) {
                // Number, datetime and text calculated fields share one class, which reads its
                // details from json and config.
                control = new CalculatedField(control, json, config);
            } else if (controlType.equals("DSCalculatedField")) {
                control = new DSCalculatedField(control, json, config);
            } else if (controlType.equals("DatetimeInput")) {
                // DatetimeInput receives json in its constructor; name, field id and placeholder
                // are optional extras.
                DatetimeInput datetimeInput = new DatetimeInput(control, json);
                control = datetimeInput;
                if (name != null) {
                    datetimeInput.setName(name.getAsString());
                }
                if (fieldId != null) {
                    datetimeInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (placeHolder != null) {
                    datetimeInput.setPlaceHolder(placeHolder.getAsString());
                }

            } else if (controlType.equals("DocumentUploadInput")) {
                // A document upload may reference both a URL field and an image field.
                // "useForImport" is read as a JSON boolean.
                DocumentUploadInput documentUploadInput = new DocumentUploadInput(control);
                control = documentUploadInput;
                if (urlFieldId != null) {
                    documentUploadInput.setUrlFieldId(FieldId.parseFromJson(urlFieldId));
                }
                if (imageFieldId != null) {
                    documentUploadInput.setImageFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (json.has("cloudStorage")) {
                    documentUploadInput.setCloudStorage(json.get("cloudStorage").getAsString());
                }
                if (json.has("useForImport")) {
                    documentUploadInput.setUseForImport(json.get("useForImport").getAsBoolean());
                }
                String documentType = "";
                if (json.get("documentType") != null) {
                    documentType = json.get("documentType").getAsString();
                }
                // Only the exact "PDF" gives PDF, "any" in any case gives ANY, and anything else,
                // including a missing key, gives INVALID. So "pdf" becomes INVALID and "ANY"
                // becomes ANY.
                DocumentUploadInput.DocumentType docType = documentType.equals("PDF") ?
                        DocumentUploadInput.DocumentType.PDF : documentType.equalsIgnoreCase("any") ?
                        DocumentUploadInput.DocumentType.ANY : DocumentUploadInput.DocumentType.INVALID;

                documentUploadInput.setDocumentType(docType);
                // True only when the key is present and equals 1.
                documentUploadInput.setShowActionForAddedElements(
                        json.has("showActionForAddedElements") && json.get("showActionForAddedElements").getAsInt() == 1);
                // When "helpMode" is present, "helpMessageUrl" becomes required and is read
                // without a null check.
                if (json.has("helpMode")) {
                    documentUploadInput.setHelpMessageMode(HelpMessageMode.fromInt(json.get("helpMode").getAsInt()));
                    documentUploadInput.setHelpMessageUrl(json.get("helpMessageUrl").getAsString());
                }
                JsonElement docUrlWebParamName = json.get("docUrlWebParamName");
                if (docUrlWebParamName != null) {
                    documentUploadInput.setParameterName(docUrlWebParamName.getAsString());
                }

                documentUploadInput.setImageScaleType(ImageScaleType.parseFromJson(json));
            } else if (controlType.equals("EmailPhotoButton")) {
                // EmailPhotoButton requires both "emailAddress" and "subject".
                EmailPhotoButton emailPhotoButton = new EmailPhotoButton(control);
                control = emailPhotoButton;
                emailPhotoButton.setEmailAddress(emailAddress.getAsString());
                emailPhotoButton.setSubject(subject.getAsString());
            } else if (controlType.equals("PhotoInput")) {
                PhotoInput photoInput = new PhotoInput(control);
                control = photoInput;
                if (imageFieldId != null) {
                    photoInput.setFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (name != null) {
                    photoInput.setName(name.getAsString());
                }
                // The allowed sources are masked to two bits by parseAllowedImageSources before
                // being stored.
                if (json.has("allowedImageSource")) {
                    photoInput.setAllowedActions(parseAllowedImageSources(json));
                }
                if (json.has("default")) {
                    photoInput.setDefaultValue(json.get("default").getAsString());
                }
                if (json.has("resolution")) {
                    photoInput.setResolution(json.get("resolution").getAsInt());
                }
                // "allowMemos" is required for PhotoInput, and only 1 enables memos.
                photoInput.setAllowMemos(1 == json.get("allowMemos").getAsInt());
                photoInput.setImageScaleType(ImageScaleType.parseFromJson(json));
            } else if (controlType.equals("LocationInput")) {
                LocationInput locationInput = new LocationInput(control);
                control = locationInput;
                // LocationInput requires the address, latitude and longitude parameter names plus
                // "includeMapImage", where only "1" means true.
                locationInput.setAddressParameterName(json.get("addressParameterName").getAsString());
                locationInput.setIncludeMapImage("1".equals(json.get("includeMapImage").getAsString()));
                locationInput.setLatitudeParameterName(json.get("latitudeParameterName").getAsString());
                locationInput.setLongitudeParameterName(json.get("longitudeParameterName").getAsString());
                JsonElement mapImageParameterName = json.get("mapImageParameterName");
                if (name != null) {
                    locationInput.setName(name.getAsString());
                }

                if (mapImageParameterName != null) {
                    locationInput.setMapImageParameterName(mapImageParameterName.getAsString());
                }
                if (locationFieldId != null) {
                    locationInput.setLocationFieldId(FieldId.parseFromJson(locationFieldId));
                }
                if (addressFieldId != null) {
                    locationInput.setAddressFieldId(FieldId.parseFromJson(addressFieldId));
                }
                JsonElement mapImageFieldId = json.get("mapImageFieldId");
                if (mapImageFieldId != null) {
                    locationInput.setMapImageFieldId(FieldId.parseFromJson(mapImageFieldId));
                }
                if (json.get("default") != null) {
                    locationInput.setDefaultValue("<user.location>".equals(json.get("default").getAsString()));
                    locationInput.setDefaultValue(json.get("default").getAsString());
                }
                locationInput.setImageScaleType(ImageScaleType.parseFromJson(json));
            } else if (controlType.equals("BarCodeInput") || controlType.equals("QRCodeInput")) {
                CodeInput codeFieldInput = new CodeInput(control);
                control = codeFieldInput;
                if (controlType.equals("QRCodeInput")) {
                    codeFieldInput.setQRCode(true);
                    // QR Code Autofill
                    if (json.get("startFormula") != null) {
                        codeFieldInput.setAutofillFormula(json.get("startFormula").getAsString());
                    }
                }
                // "imageParameterName" is required for both code input types.
                codeFieldInput.setParameterImageName(imageParameterName.getAsString());
                if (codeDataFieldId != null) {
                    codeFieldInput.setCodeDataFieldId(FieldId.parseFromJson(codeDataFieldId));
                }
                if (codeImageFieldId != null) {
                    codeFieldInput.setCodeImageFieldId(FieldId.parseFromJson(codeImageFieldId));
                }
                if (name != null) {
                    control.setName(name.getAsString());
                }
                if (camera != null) {
                    // Only the value "front" selects the front camera; any other value selects the
                    // default.
                    codeFieldInput.setUseFrontCamera("front".equals(camera.getAsString()));
                }
                codeFieldInput.setImageScaleType(ImageScaleType.parseFromJson(json));
            } else if (controlType.equals("CustomButton")) {
                // CustomButton requires "initNavigationBarTitle", and its pages are filled from
                // the same json by PagesParser.
                CustomButton customButton = new CustomButton(control);
                control = customButton;
                customButton.setTitle(navigationBarTitle.getAsString());
                PagesParser.parse(customButton, json, gson, config);
                if (json.has("availableForSubscribersOnly")) {
                    // Subscriber-only access is enabled only when the key is 1.
                    customButton.setAvailableForSubscribersOnly(json.get("availableForSubscribersOnly").getAsInt() == 1);
                }
            } else if (controlType.equals("MultipleChoiceList")) {
                // MultipleChoiceList reads its options from json and config in the constructor;
                // name, field id and placeholder are optional.
                MultipleChoiceList multipleChoiceList = new MultipleChoiceList(control, json, config);
                control = multipleChoiceList;
                if (name != null) {
                    multipleChoiceList.setName(name.getAsString());
                }
                if (fieldId != null) {
                    multipleChoiceList.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (placeHolder != null) {
                    multipleChoiceList.setPlaceHolder(placeHolder.getAsString());
                }

            } else if (controlType.equals("NearbyNoCategoriesButton")) {
                // Full-screen pattern. "dataSource" and "initNavigationBarTitle" are required, and
                // a fixed fallback image URL is used when "imageUrl" is absent.
                NearbyNoCategoriesButton nearbyButton = new NearbyNoCategoriesButton(control.getControlId());
                control.setControlId(Utils.guid());
                nearbyButton.setControlType(ControlType.FULL_SCREEN);

                nearbyButton.setDataSource(json.get("dataSource").getAsString());
                JsonElement searchText = json.get("searchText");
                if (searchText != null) {
                    nearbyButton.setSearchText(searchText.getAsString());
                }
                nearbyButton.setTitle(navigationBarTitle.getAsString());

                control.setTitle(navigationBarTitle.getAsString());
                nearbyButton.setImageUrl(jsonImageUrl != null ? jsonImageUrl.getAsString() : "http://cdn.example/temp/app.png");
                if (label != null) {
                    nearbyButton.setLabel(label.getAsString());
                }
                // The list item control is taken from config under the fixed id "nearby-item".
                nearbyButton.setControl(config.getControlById("nearby-item"));

                config.addControlToControlMap(nearbyButton);

                JsonElement forceResultMatch = json.get("forceResultMatch");
                if (forceResultMatch != null) {
                    // "forceResultMatch" is stored as the exclude-from-search value on this button
                    // type.
                    nearbyButton.setExcludeFromSearch(forceResultMatch.getAsString());
                }

                control.setControl(nearbyButton);
            } else if (controlType.equals("NearbyButton")) {
                // Same full-screen pattern as the no-categories variant, plus optional tab
                // settings. The item control uses a different fixed id.
                NearbyButton nearbyButton = new NearbyButton(control.getControlId());
                control.setControlId(Utils.guid());
                nearbyButton.setControlType(ControlType.FULL_SCREEN);

                nearbyButton.setDataSource(json.get("dataSource").getAsString());

                nearbyButton.setTitle(navigationBarTitle.getAsString());
                control.setTitle(navigationBarTitle.getAsString());

                if (tabType != null) {
                    nearbyButton.setTabType(tabType.getAsString());
                }
                if (tabId != null) {
                    nearbyButton.setTabId(tabId.getAsString());
                }
                nearbyButton.setImageUrl(jsonImageUrl != null ? jsonImageUrl.getAsString() : "http://cdn.example/temp/app.png");
                if (label != null) {
                    nearbyButton.setLabel(label.getAsString());
                }
                nearbyButton.setControl(config.getControlById("nearby-bisiness-list"));

                config.addControlToControlMap(nearbyButton);
                control.setControl(nearbyButton);
            } else if (controlType.equals("SearchButton")) {
                // Full-screen pattern; "searchType" is required and the other settings are
                // optional strings.
                SearchButton searchButton = new SearchButton(control.getControlId());
                control.setControlId(Utils.guid());
                searchButton.setControlType(ControlType.FULL_SCREEN);
                JsonElement findDestinationText = json.get("findDestinationText");
                if (findDestinationText != null) {
                    searchButton.setFindDestinationText(findDestinationText.getAsString());
                }
                JsonElement forceResultMatch = json.get("forceResultMatch");
                if (forceResultMatch != null) {
                    searchButton.setForceResultMatch(forceResultMatch.getAsString());
                }
                JsonElement searchRestrictionText = json.get("searchRestrictionText");
                if (searchRestrictionText != null) {
                    searchButton.setSearchRestrictionText(searchRestrictionText.getAsString());
                }
                searchButton.setSearchType(json.get("searchType").getAsString());
                JsonElement showOnlineSwitch = json.get("showOnlineSwitch");
                if (showOnlineSwitch != null) {
                    searchButton.setShowOnlineSwitch(showOnlineSwitch.getAsString());
                }
                JsonElement showSearchBar = json.get("showSearchBar");
                if (showSearchBar != null) {
                    searchButton.setShowSearchBar(showSearchBar.getAsString());
                }
                JsonElement websiteUrl = json.get("websiteUrl");
                if (websiteUrl != null) {
                    searchButton.setWebsiteUrl(websiteUrl.getAsString());
                }
                // A "business" search uses the "nearby-item" detail control; every other search
                // type uses "web-item".
                searchButton.setControl("business".equals(searchButton.getSearchType()) ? config.getControlById("nearby-item") : config.getControlById("web-item"));
                config.addControlToControlMap(searchButton);
                control.setControl(searchButton);
            } else if (controlType.equals("AdvancedListButton")
                    || controlType.equals("AdvancedGalleryButton")
                    || controlType.equals("AdvancedMapButton")
                    || controlType.equals("FormReportListButton")
                    || controlType.equals("TableSelectionInput")
                    || controlType.equals("ShoppingCartControl")
                    || controlType.equals("CalendarButton")) {
                // Seven list, gallery, map, report, selection, cart and calendar types are built
                // by AdvancedControlParser, and its result replaces the base.
                control = AdvancedControlParser.parse(controlType, json, control, gson, config);

            } else if (controlType.equals("QRScannerButton")) {

                // Full-screen pattern; the three flags are required, and each is true only for
                // "1".
                QRScannerButton scanner = new QRScannerButton(control.getControlId());
                control.setControlId(Utils.guid());
                scanner.setControlType(ControlType.FULL_SCREEN);

                scanner.setLoadQRCodeList("1".equals(json.get("loadQRCodeList").getAsString()));
                scanner.setShowScanButton("1".equals(json.get("showScanButton").getAsString()));
                scanner.setNotShowActions("1".equals(json.get("notShowActions").getAsString()));
                scanner.setControl(config.getControlById("scanner-detail"));
                if (camera != null) {
                    scanner.setUseFrontCamera("front".equals(camera.getAsString()));
                }
                config.addControlToControlMap(scanner);
                control.setControl(scanner);
            } else if (controlType.equals("QRCodeButton")) {
                // QRCodeButton is not split into two controls. The button itself holds the
                // required content and image URL and opens the "scanner-detail" control.
                QRCodeButton qrCodeButton = new QRCodeButton(control);
                control = qrCodeButton;
                qrCodeButton.setQrCodeContent(json.get("qrCodeContent").getAsString());
                qrCodeButton.setQrCodeImageUrl(json.get("qrCodeImageUrl").getAsString());
                control.setControl(config.getControlById("scanner-detail"));
            } else if (controlType.equals("DrawingButton")) {
                // Full-screen pattern with no further settings.
                DrawingButton drawingButton = new DrawingButton(control.getControlId());
                control.setControlId(Utils.guid());
                drawingButton.setControlType(ControlType.FULL_SCREEN);

                config.addControlToControlMap(drawingButton);
                control.setControl(drawingButton);
            } else if (controlType.equals("DrawingInput")) {
                DrawingInput drawingInput = new DrawingInput(control);
                control = drawingInput;
                // DrawingInput requires "name".
                control.setName(name.getAsString());
                if (imageFieldId != null) {
                    drawingInput.setFieldId(FieldId.parseFromJson(imageFieldId));
                }
                if (json.has("default")) {
                    drawingInput.setDefaultValue(json.get("default").getAsString());
                }
                drawingInput.setImageScaleType(ImageScaleType.parseFromJson(json));
            } else if (controlType.equals("CalculatorButton")) {
                // The calculator is a UniversalFormControl flagged as a calculator. It requires a
                // "formView" object whose controls are parsed into one single page.
                UniversalFormControl calculator = new UniversalFormControl(control);
                control = calculator;
                calculator.setCalculator(true);
                JsonObject formViewObject = formView.getAsJsonObject();
                if (formViewObject.has("initNavigationBarTitle")) {
                    calculator.setTitle(formViewObject.get("initNavigationBarTitle").getAsString());
                }
                List<FormInput> items = PagesParser.parseControls(formViewObject, gson, config);
                List<SnappiiPage> pages = new ArrayList<>();

                SnappiiPage page = new SnappiiPage();
                page.setControls(items);
                pages.add(page);
                calculator.setPages(pages);
            } else if ("UniversalFormButton".equals(controlType)
                    || "FormButton".equals(controlType)
                    || "SignupFormButton".equals(controlType)
                    || "LoginFormButton".equals(controlType)
                    || "PDFormButton".equals(controlType)
                    || "PaymentFormButton".equals(controlType)) {
                // The base is remembered so a PDF form in button-view mode can be wrapped behind
                // it. FormParser returns the form that replaces the base.
                SnappiiButton originalButton = control;
                UniversalFormControl formButton = FormParser.parse(controlType, json, control, gson, config);
                control = formButton;

                // A default sign-up form claims the sign-up id; the login check runs only when the
                // first condition fails.
                if (control instanceof SignUpControl && ((SignUpControl) control).isDefaultForm()) {
                    config.setDefaultSignUpFormId(control.getControlId());
                } else if (control instanceof LoginControl && ((LoginControl) control).isDefaultForm()) {
                    config.setDefaultLoginFormId(control.getControlId());
                }

                // Only an invisible UniversalFormButton with "useAutoSubmission" equal to 1
                // qualifies, and only while no auto-update form is set. If two forms qualify, the
                // first one parsed keeps the id.
                if ("UniversalFormButton".equals(controlType)) {
                    if (formButton.isUseInvisibleFormMode()) {
                        if (json.has("useAutoSubmission")) {
                            boolean useAutoSubmission = json.get("useAutoSubmission").getAsInt() == 1;
                            if (useAutoSubmission && config.getAutoUpdateFormId() == null) {
                                config.setAutoUpdateFormId(control.getControlId());
                            }
                        }
                    }
                }

                if (control instanceof PdfFormControl) {
                    // PDF forms always end up full screen. In BUTTON_VIEW the base button stays on
                    // the page and opens the form; any other frame type is converted in place.
                    switch (formButton.getFrameType()) {
                        case BUTTON_VIEW: {
                            // the original button stays in place and opens the form in full screen
                            originalButton.setControl(formButton);

                            // The form keeps the configured id and the button gets a fresh guid,
                            // matching the other wrapper branches.
                            originalButton.setControlId(Utils.guid());
                            config.addControlToControlMap(formButton);

                            formButton.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            formButton.setControlType(ControlType.FULL_SCREEN);
                            // The formulas are cleared on the inner form because the outer button
                            // already carries them from the base parse.
                            formButton.setEnablingFormula(null);
                            formButton.setViewingFormula(null);
                            control = originalButton;
                            break;
                        }
                        default: {
                            formButton.setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            formButton.setControlType(ControlType.FULL_SCREEN);
                            break;
                        }
                    }
                }
            } else if (controlType.equals("ShareButton")) {
                ShareButton shareButton = new ShareButton(control);
                control = shareButton;
                // ShareButton requires "emailAddress", "subject", "message" and "shareOptions". A
                // non-array "shareOptions" is ignored, and empty names are skipped, so
                // ["email","","sms"] adds two options.
                shareButton.setEmailAddress(emailAddress.getAsString());
                shareButton.setSubject(subject.getAsString());
                shareButton.setMessage(json.get("message").getAsString());
                JsonElement jshareOptions = json.get("shareOptions");
                if (jshareOptions.isJsonArray()) {
                    JsonArray shareOptions = jshareOptions.getAsJsonArray();
                    for (int i = 0; i < shareOptions.size(); i++) {
                        String optionName = shareOptions.get(i).getAsString();
                        if (optionName.length() > 0)
                            shareButton.getShareOptions().add(optionName);
                    }
                }

                JsonElement jsonElement = json.get("isAttachScreenshot");
                // Both flags are true only when the key is present and equals 1.
                shareButton.setAttachScreenshot(jsonElement != null && jsonElement.getAsInt() == 1);
                jsonElement = json.get("sharePredefinedOnly");
                shareButton.setSharePredefinedOnly(jsonElement != null && jsonElement.getAsInt() == 1);

            } else if (controlType.equals("SelectContactButton")) {
                SelectContactButton selectContactButton = new SelectContactButton(control);
                control = selectContactButton;

                if (json.get("formulaFields") != null) {
                    // "formulaFields" is optional but must be an array when present.
                    selectContactButton.setFieldsFromJsonArray(json.get("formulaFields").getAsJsonArray());
                }
            } else if (controlType.equals("SubscriptionButton")) {
                SubscriptionButton subscriptionButton = new SubscriptionButton(control);
                control = subscriptionButton;
                // The product id is read from "googlePlayProductId" and stays unset when the key
                // is absent.
                JsonElement googlePlayProductId = json.get("googlePlayProductId");
                if (googlePlayProductId != null) {
                    subscriptionButton.setProductId(googlePlayProductId.getAsString());
                }
            } else if (controlType.equals("CalculateButton")) {
                CalculateButton calculateButton = new CalculateButton(control);
                control = calculateButton;
                if (json.has("calculateFields")) {
                    // Field ids are appended in array order to the button's existing list.
                    JsonArray calculateFields = json.get("calculateFields").getAsJsonArray();
                    for (int i = 0; i < calculateFields.size(); i++) {
                        calculateButton.getCalculatedFieldsId().add(calculateFields.get(i).getAsString());
                    }
                }
            } else if (controlType.equals("GetDirectionsButton")) {
                GetDirectionsButton getDirectionsButton = new GetDirectionsButton(control);
                control = getDirectionsButton;
                if (locationFieldId != null) {
                    getDirectionsButton.setLocationFieldId(FieldId.parseFromJson(locationFieldId));
                }
            } else if (controlType.equals("NavigationButton")) {
                NavigationButton navigationButton = new NavigationButton(control);
                control = navigationButton;
                // getAsJsonObject returns null when "navigationPath" is absent. When it is
                // present, its "controlId" is required.
                JsonObject object = json.getAsJsonObject("navigationPath");
                if (object != null) {
                    navigationButton.setReferControlId(object.get("controlId").getAsString());
                }

                // Every navigation button is recorded in config, whether or not it has a target
                // id.
                config.getNavigationButtons().add(navigationButton);
            } else if (controlType.equals("AddToCartButton")) {
                control = new AddToCartButton(control, json);
            } else if (controlType.equals("AddToFavoritesButton")) {
                control = new AddToFavoritesButton(control, json, config);
            } else if (controlType.equals("SelectButton")) {
                control = new SelectButton(control, json);
            } else if (controlType.equals("DataUploadButton")) {
                // The "DataUploadButton" type produces a FileUploadInput.
                control = new FileUploadInput(control, json, config);
            } else if ("ChartButton".equals(controlType)) {
                SnappiiButton originalButton = control;
                ChartControl chartControl = new ChartControl(control, json, config);
                control = chartControl;
                // "fullScreenView" makes the chart full screen in place, and "framedView" embeds
                // it as a FRAME with an optional image field. Any other value, including an empty
                // one, uses the wrapper pattern.
                if ("fullScreenView".equals(frameType)) {
                    control.setControlType(ControlType.FULL_SCREEN);
                } else if ("framedView".equals(frameType)) {
                    control.setControlType(ControlType.FRAME);
                    if (imageFieldId != null) {
                        chartControl.setFieldId(FieldId.parseFromJson(imageFieldId));
                    }
                } else {
                    control.setControlType(ControlType.FULL_SCREEN);
                    // In the wrapper case the chart keeps the configured id and loses its
                    // formulas, while the outer button gets a fresh guid and is returned.
                    control.setEnablingFormula(null);
                    control.setViewingFormula(null);
                    config.addControlToControlMap(control);
                    originalButton.setControlId(Utils.guid());
                    originalButton.setControl(chartControl);
                    control = originalButton;
                }
            } else if ("RadioInput".equals(controlType)) {
                // RadioInput reads its options in the constructor; name is optional.
                RadioInput radioInput = new RadioInput(control, json, config);
                control = radioInput;
                if (name != null) {
                    radioInput.setName(name.getAsString());
                }
            } else if ("RadioGroup".equals(controlType)) {
                // RadioGroup optionally takes a field id and a name after construction.
                RadioGroup radioGroup = new RadioGroup(control, json, config);
                control = radioGroup;
                if (fieldId != null) {
                    radioGroup.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (name != null) {
                    radioGroup.setName(name.getAsString());
                }
            } else if ("SectionBreak".equals(controlType)) {
                SectionBreaker sectionBreaker = new SectionBreaker(control);
                control = sectionBreaker;
                // SectionBreaker reads its settings from json itself.
                sectionBreaker.parseFromJson(json);
            } else if ("MultilineEntry".equals(controlType)) {
                MultilineEntryInput multilineEntryInput = new MultilineEntryInput(control);
                control = multilineEntryInput;
                multilineEntryInput.parseFromJson(json, config, gson);
                // FRAME is set after parseFromJson, so it is the type this control ends with.
                multilineEntryInput.setControlType(ControlType.FRAME);
                if (name != null) {
                    multilineEntryInput.setName(name.getAsString());
                }
            } else if ("ReminderButton".equals(controlType)) {
                SnappiiButton originalButton = control;
                ReminderButton reminderButton = new ReminderButton(control);
                control = reminderButton;
                // A reminder is always full screen. Unless "frameType" is "fullScreenView", it is
                // registered separately without formulas and the base button, with a fresh guid,
                // is returned.
                control.setControlType(ControlType.FULL_SCREEN);
                if (!"fullScreenView".equals(frameType)) {
                    control.setEnablingFormula(null);
                    control.setViewingFormula(null);
                    config.addControlToControlMap(control);
                    originalButton.setControlId(Utils.guid());
                    originalButton.setControl(reminderButton);
                    control = originalButton;
                }
            } else if ("TableInput".equals(controlType)) {
                TableInput tableInput = new TableInput(control);
                control = tableInput;
                // TableInput parses its own json, is forced to FRAME, and requires "name".
                tableInput.parseFromJson(json, config, gson);
                control.setControlType(ControlType.FRAME);
                control.setName(name.getAsString());
            } else if ("ClearButton".equals(controlType)) {
                // "ClearButton" produces a ResetButton, while "Clear" produces a ClearButton.
                control = new ResetButton(control);
            } else if ("Clear".equals(controlType)) {
                control = new ClearButton(control);
            } else if ("TrackingButton".equals(controlType)) {
                TrackingButton trackingButton = new TrackingButton(control);
                control = trackingButton;
                // The data source id is applied after fromJson and only when present; it must be
                // numeric.
                trackingButton.fromJson(json, config);
                if (dataSourceId != null) {
                    trackingButton.setDatasourceId(dataSourceId.getAsInt());
                }
            } else if ("StopTrackingButton".equals(controlType)) {
                StopTrackingButton stopTrackingButton = new StopTrackingButton(control);
                control = stopTrackingButton;
                // StopTrackingButton follows the same order as the tracking button: fromJson
                // first, then the optional numeric data source id.
                stopTrackingButton.fromJson(json, config);
                if (dataSourceId != null) {
                    stopTrackingButton.setDatasourceId(dataSourceId.getAsInt());
                }
            } else if ("ForgotPasswordButton".equals(controlType)) {
                control = new ForgotPasswordButton(control);
            } else if ("BooleanInput".equals(controlType)) {
                // BooleanInput optionally takes a field id and a name.
                BooleanInput booleanInput = new BooleanInput(control, json);
                control = booleanInput;
                if (fieldId != null) {
                    booleanInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
                if (name != null) {
                    control.setName(name.getAsString());
                }
            } else if ("LogoutButton".equals(controlType)) {
                LogoutButton logoutButton = new LogoutButton(control);
                control = logoutButton;
                // Logout mode, operation and consumer id are optional. Confirmation is required
                // only when "needConfirmation" is 1.
                if (mode != null) {
                    logoutButton.setMode(mode.getAsString());
                }
                if (json.has("needConfirmation")) {
                    logoutButton.setNeedConfirmation(json.get("needConfirmation").getAsInt() == 1);
                }
                if (operationName != null) {
                    logoutButton.setOperationName(operationName.getAsString());
                }
                if (consumerId != null) {
                    logoutButton.setConsumerId(consumerId.getAsInt());
                }
            } else if ("RemoveAccountButton".equals(controlType)) {
                control = new RemoveAccountButton(control);
            } else if ("SubmitButton".equals(controlType)) {
                SubmitButton submitButton = new SubmitButton(control);
                control = submitButton;
                // The submit mode falls back to "General" when "mode" is absent.
                submitButton.setSubmitMode(mode != null ? mode.getAsString() : "General");
                JsonElement ignoreValidation = json.get("ignoreValidation");
                if (ignoreValidation != null) {
                    // Validation is skipped only when "ignoreValidation" is 1, and messages are
                    // shown only when "showMessages" is 1.
                    submitButton.setIgnoreValidation(ignoreValidation.getAsInt() == 1);
                }
                if (showMessages != null) {
                    submitButton.setShowMessages(showMessages.getAsInt() == 1);
                }
                JsonElement customCommand = json.get("command");
                if (customCommand != null) {
                    submitButton.setCustomCommand(customCommand.getAsString());
                }
            } else if ("PDFViewer".equals(controlType)) {
                // Type "view" gives a full-screen PDFViewerControl in place. Any other type gives
                // a PDFButton, where "icon2" becomes a second image URL.
                if (type != null && "view".equals(type.getAsString())) {
                    PDFViewerControl pdfViewerControl = new PDFViewerControl(control);
                    control = pdfViewerControl;
                    control.setControlType(ControlType.FULL_SCREEN);
                    if (url != null) {
                        pdfViewerControl.setUrl(url.getAsString());
                    }
                    if (fieldId != null) {
                        pdfViewerControl.setFieldId(FieldId.parseFromJson(fieldId));
                    }
                    JsonElement icon2 = json.get("icon2");
                    if (icon2 != null) {
                        pdfViewerControl.setIcon2(icon2.getAsString());
                    }
                } else {
                    PDFButton pdfButton = new PDFButton(control);
                    control = pdfButton;

                    JsonElement icon2 = json.get("icon2");
                    if (icon2 != null) {
                        pdfButton.setImageUrl2(icon2.getAsString());
                    }
                    if (url != null) {
                        pdfButton.setUrl(url.getAsString());
                    }
                    if (fieldId != null) {
                        pdfButton.setFieldId(FieldId.parseFromJson(fieldId));
                    }
                }
            } else if ("AdvancedLabel".equals(controlType)) {
                // The base button is discarded and Gson builds the label directly from the json.
                // Only the formulas are carried over, and the theme's font is registered when a
                // theme exists.
                control = gson.fromJson(json, AdvancedLabel.class);
                TextLabelTheme textLabelTheme = ((AdvancedLabel) control).getTextLabelTheme();
                if (textLabelTheme != null) {
                    config.addFont(textLabelTheme.getFontName());
                }
                control.setEnablingFormula(enablingFormula);
                control.setViewingFormula(viewingFormula);
            } else if ("MultiTab".equals(controlType)) {
                // The multi-tab control is built by Gson, fixed as a FRAME, and given pages from
                // the extended page parser. Its tab font is registered with config.
                MultiTabControl multiTabControl = gson.fromJson(json, MultiTabControl.class);
                control = multiTabControl;
                multiTabControl.setControlType(ControlType.FRAME);
                control.setPages(PagesParser.parseSnappiiPage(new SnappiiPageExtendedParser(), json, gson, config));
                multiTabControl.setEnablingFormula(enablingFormula);
                multiTabControl.setViewingFormula(viewingFormula);
                config.addFont(multiTabControl.getTabFontName());
            } else if ("MultiplePhotoInput".equals(controlType)) {
                // Gson builds this control as well, so the formulas and the field id are applied
                // afterwards by hand.
                MultiplePhotoInput multiplePhotoInput = gson.fromJson(json, MultiplePhotoInput.class);
                control = multiplePhotoInput;
                multiplePhotoInput.setEnablingFormula(enablingFormula);
                multiplePhotoInput.setViewingFormula(viewingFormula);

                if (fieldId != null) {
                    multiplePhotoInput.setFieldId(FieldId.parseFromJson(fieldId));
                }
            }

            // "constraints" may be an array or a single object. Any other value, including JSON
            // null, still sets an empty list.
            JsonElement constraints = json.get("constraints");
            if (json.has("constraints")) {
                List<Constraint> constraintList = new ArrayList<>();

                if (constraints instanceof JsonArray) {
                    JsonArray jsonArray = json.getAsJsonArray("constraints");
                    for (JsonElement element : jsonArray) {
                        constraintList.add(gson.fromJson(element, Constraint.class));
                    }
                } else if (constraints instanceof JsonObject) {
                    constraintList.add(gson.fromJson(constraints, Constraint.class));
                }
                control.setConstraints(constraintList);
            }
            // The final control is registered here. In the wrapper cases this is the outer button
            // under its fresh guid, while the inner control was registered inside its branch.
            config.addControlToControlMap(control);
            if (control instanceof FormInput) {
                FormInput formInput = (FormInput) control;
                // Common form-input fields are read from json after registration and before
                // validations are derived.
                FormInput.parseFromJson(json, formInput);

                if (formInput instanceof TextInput) {
                    TextInput textInput = (TextInput) formInput;
                    DataType dataType = textInput.getDataType();
                    List<Validation> validationList = textInput.getValidations();
                    Validation validation;
                    // Validations are appended based on the data type the input holds at this
                    // point. A null data type would make the switch throw, which the catch reports
                    // as an invalid config.
                    switch (dataType) {
                        case ZIP:
                            validation = ValidationsFactory.zip();
                            validationList.add(validation);
                            break;
                        case EMAIL:
                            validation = ValidationsFactory.email();
                            validationList.add(validation);
                            break;
                        case PHONE:
                            validation = ValidationsFactory.phone();
                            validationList.add(validation);
                            break;
                        case SSN:
                            validation = ValidationsFactory.ssn();
                            validationList.add(validation);
                            break;
                        case CURRENCY:
                        case NUMBER:
                            // A max value of 0 means no limit. Otherwise NUMBER and CURRENCY get a
                            // numeric maximum, so maxValue 100 allows values up to 100, and TEXT
                            // gets a character limit.
                            if (textInput.getMaxValue() != 0) {
                                validation = ValidationsFactory.maxNumber(BigDecimal.valueOf(textInput.getMaxValue()));
                                validationList.add(validation);
                            }
                            break;
                        case TEXT:
                            if (textInput.getMaxValue() != 0) {
                                validation = ValidationsFactory.maxChars(textInput.getMaxValue());
                                validationList.add(validation);
                            }
                            break;
                        case PASSWORD:
                            // The password rule is added only for sign-up fields, so login
                            // password inputs are not checked.
                            if (textInput.isSignupField()) {
                                validation = ValidationsFactory.password();
                                validationList.add(validation);
                            }
                            break;
                        case WEB_SITE:
                            validation = ValidationsFactory.webAddress();
                            validationList.add(validation);
                            break;
                        case CUSTOM:
                            Instructions instructions = textInput.getInstructions();
                            // A custom regex is added only when instructions exist and the regex
                            // is non-empty.
                            if (instructions != null && StringUtils.isNotEmpty(instructions.getValidationRegex())) {
                                validation = ValidationsFactory.customRegex(instructions.getValidationRegex());
                                validationList.add(validation);

                            }
                            break;
                    }
                }
            }

            // Both flags are applied to whatever control is returned and are true only for the
            // value 1.
            control.setSharingEnabled(isSharingEnabled != null && isSharingEnabled.getAsInt() == 1);
            control.setAutoMoveIfHidden(autoMoveOtherControlToFillSpace != null
                    && autoMoveOtherControlToFillSpace.getAsInt() == 1);
            return control;

        } catch (IllegalArgumentException exception) {
            throw exception;
        } catch (Exception exception) {
            // The message names the control from its type, title and name joined by two spaces,
            // e.g. "Label  Welcome", and the original exception is kept as the cause.
            String controlDescription = "";
            if (json != null && json.has("controlType")) {
                controlDescription += json.get("controlType").getAsString();
            }
            if (json != null && json.has("title")) {
                controlDescription += "  " + json.get("title").getAsString();
            }
            if (json != null && json.has("name")) {
                controlDescription += "  " + json.get("name").getAsString();
            }
            String errorTxt;
            if (StringUtils.isNotEmpty(controlDescription)) {
                errorTxt = "Invalid config. Cannot parse controls. Error at " + controlDescription;
            } else {
                errorTxt = "Invalid config. Cannot parse controls. ";
            }
            // The raw control json is logged before throwing so the failing entry can be found.
            Timber.e(json.toString());
            throw new IllegalArgumentException(errorTxt, exception);
        }
    }

    /**
     * Only bits 1 and 2 survive the mask, so 7 gives 3, 2 gives 2, and 4 gives 0.
     */
    private static int parseAllowedImageSources(JsonObject json) {
        int allowedSources = json.get("allowedImageSource").getAsInt();
        // keep only the two known image source bits
        int allowedImageSources = 0;
        allowedImageSources |= allowedSources & 1;
        allowedImageSources |= allowedSources & 2;
        return allowedImageSources;
    }

    /**
     * Returns null unless "useFormulaForEnable" reads as "1"; a number 1 and the string "1" both
     * qualify. The formula is inverted when "formulaEnableType" exists and is not "enable", and
     * its text is optional.
     */
    public static Formula parseEnableDisableFormula(JsonObject json) {
        Formula formula = null;
        JsonElement useFormula = json.get("useFormulaForEnable");
        if (useFormula != null && "1".equals(useFormula.getAsString())) {
            formula = new Formula();
            JsonElement formulaType = json.get("formulaEnableType");
            formula.setInverted(formulaType != null ? !"enable".equals(formulaType.getAsString()) : false);
            JsonElement formulaStr = json.get("enableFormula");
            if (formulaStr != null) {
                formula.setFormula(formulaStr.getAsString());
            }
        }
        return formula;
    }

    /**
     * Same rules as the enable formula, using the "New" keys. "show" or a missing type means not
     * inverted, so "formulaTypeNew":"hide" gives an inverted formula.
     */
    public static Formula parseShowHideFormula(JsonObject json) {
        Formula formula = null;
        JsonElement useFormula = json.get("useFormulaForViewingNew");
        if (useFormula != null && "1".equals(useFormula.getAsString())) {
            formula = new Formula();
            JsonElement formulaType = json.get("formulaTypeNew");
            formula.setInverted(formulaType != null ? !"show".equals(formulaType.getAsString()) : false);
            JsonElement formulaStr = json.get("viewingFormulaNew");
            if (formulaStr != null) {
                formula.setFormula(formulaStr.getAsString());
            }
        }
        return formula;
    }
}
