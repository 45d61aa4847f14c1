/*
 * Turns screen controls into SValue objects, the runtime values that carry a control's content
 * along with its enabled and visible state. createControlValue reads a control's value from a
 * DatasourceItem, branching on the control's type to read fields, query child rows or build
 * composite values. Most branches hand their result to valueResolver, which replaces a null result
 * with createNewSValue's default. createNewSValue builds that default from the control's own
 * configuration, then sets its starting enabled and visible flags from formulas, calculated-field
 * visibility and purchase state. The private helpers create specific empty value types, load
 * matching data source rows for choice lists and decide whether a purchase button may be pressed.
 */
package com.solrafen.snappii.values;

import android.location.Address;
import android.location.Location;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.ChoiceFromDBOptions;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MapButton;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.NearbyBusinessListControl;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyItemControl;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.interfaces.HasDefaultValue;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.view.TableUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Declared abstract, so it cannot be created directly; every member is a static factory or helper
 * method.
 */
public abstract class SValueFactory {

    /**
     * Same as the three-argument form with ignoreElementAutoFill false, so a FormInput with
     * auto-fill disabled gets its configured default instead of the item's data.
     */
    public static SValue createControlValue(Control control, DatasourceItem datasourceItem) {
        return createControlValue(control, datasourceItem, false);
    }

    /**
     * Type checks run in order and the first matching branch wins, so a control that matches
     * several types takes the earliest one. ignoreElementAutoFill set to true makes a FormInput
     * read the item even when its auto-fill is disabled, and the same flag is passed on to table
     * columns and choice lists. Some branches check datasourceItem for null and others pass it
     * straight to DataSourceUtils.
     */
    public static SValue createControlValue(Control control, DatasourceItem datasourceItem, boolean ignoreElementAutoFill) {
        SValue value = null;
        // MultiplePhotoInput is tested before the FormInput auto-fill rule, so its photos are
        // always read from the item. Its value then goes through the valueResolver call at the end
        // of the method.
        if (control instanceof MultiplePhotoInput) {
            value = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
            if (value != null) {
                value.setControlId(control.getControlId());
            }
        } else if (control instanceof FormInput && !ignoreElementAutoFill && !((FormInput) control).isEnableAutoFill()) {
            // Auto-fill is off and not overridden, so the item's data is ignored and the control
            // gets its configured default from createNewSValue.
            return valueResolver(null, control);
        } else {
            // Simple inputs read their stored value directly. CountInput and AddressInput, when
            // they also match one of these types, are rewrapped below before the control id is
            // set.
            if (control instanceof TextInput || control instanceof BooleanInput || control instanceof DatetimeInput
                    || control instanceof Image || control instanceof PhotoInput || control instanceof DrawingInput
                    || control instanceof AudioInput || control instanceof RadioGroup || control instanceof AddressInput) {
                value = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
                // CountInput is only reached here when it also matches a type tested above. With
                // no stored value the count starts at the control's minimum, so a minimum of 1
                // gives the text "1". A stored value keeps its text and also records the item's
                // primary key.
                if (control instanceof CountInput) {
                    SCountValue countValue = new SCountValue();
                    if (value != null) {
                        countValue.setTextValue(value.getTextValue());
                        countValue.setDSItemPrimaryKey(datasourceItem.getPrimaryKey());
                    } else {
                        countValue.setTextValue(String.valueOf(((CountInput) control).getMinValue()));
                    }
                    value = countValue;
                } else if (control instanceof AddressInput) {
                    // The address is rebuilt from six raw columns of the item, not from the parsed
                    // value. When nothing is stored, an SAddressInputValue holding only the
                    // control id is returned, and because it is non-null it replaces the default.
                    SAddressInputValue addressInputValue = new SAddressInputValue(control.getControlId());
                    if (value != null) {
                        SAddressInputValue.Address currentAddr = new SAddressInputValue.Address()
                                .setline1(datasourceItem.getRawValues().get("AddressLine1"))
                                .setline2(datasourceItem.getRawValues().get("AddressLine2"))
                                .setCity(datasourceItem.getRawValues().get("AddressCity"))
                                .setState(datasourceItem.getRawValues().get("AddressState"))
                                .setCountry(datasourceItem.getRawValues().get("AddressCountry"))
                                .setZip(datasourceItem.getRawValues().get("AddressZip"));
                        addressInputValue.setAddress(currentAddr);
                    }
                    value = addressInputValue;
                }

                // The control id is stamped on the value read from the item so that the value is
                // keyed to this control.
                if (value != null) {
                    value.setControlId(control.getControlId());
                }
                return valueResolver(value, control);
            }

            // Code and document values come from dedicated DataSourceUtils readers, and a null
            // result falls back to the default value.
            if (control instanceof CodeInput) {
                value = DataSourceUtils.getCodeValueFromDatasourceItem((CodeInput) control, datasourceItem);
                return valueResolver(value, control);
            }

            if (control instanceof DocumentUploadInput) {
                value = DataSourceUtils.getDocumentValueFromDataSource((DocumentUploadInput) control, datasourceItem);
                return valueResolver(value, control);
            }

            // The media field's value is taken through clone with this control's id. A missing
            // field value falls back to the default.
            if (control instanceof AudioPlayer) {
                AudioPlayer audioPlayer = (AudioPlayer) control;
                SValue audioValue = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, audioPlayer.getMediaFieldId());
                if (audioValue != null) {
                    value = audioValue.clone(control.getControlId());
                }
                return valueResolver(value, control);
            }

            // valueResolver runs before the URL overrides so that they also apply to a default
            // value. The casts rely on both the value read from the item and the default being
            // SVideoValue; the VideoPlayer branch of createNewSValue builds an SVideoValue. When
            // no media or thumbnail field is configured, the control's static URL replaces what
            // was read.
            if (control instanceof VideoPlayer) {
                VideoPlayer videoPlayer = (VideoPlayer) control;
                SValue sVideoValue = DataSourceUtils.getVideoValueFromDatasourceItem(videoPlayer, datasourceItem);
                value = valueResolver(sVideoValue, control);
                if (StringUtils.isEmpty(videoPlayer.getMediaFieldId())) {
                    ((SVideoValue) value).setPath(videoPlayer.getMediaUrl());
                }
                if (StringUtils.isEmpty(videoPlayer.getThumbnailFieldId())) {
                    ((SVideoValue) value).setThumbnail(videoPlayer.getThumbnailUrl());
                }
                return value;
            }

            if (control instanceof VideoInput) {
                value = DataSourceUtils.getVideoValueFromDatasourceItem((VideoInput) control, datasourceItem);
                return valueResolver(value, control);
            }

            if (control instanceof ChartControl) {
                value = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
                if (value != null) {
                    value.setControlId(control.getControlId());
                }
                return valueResolver(value, control);
            }

            // A location is enriched from two optional fields: an address field supplies the
            // description and a map image field supplies the path. A field id that is marked as
            // unused for the item's data source is skipped.
            if (control instanceof LocationInput) {
                value = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
                if (value != null) {
                    value.setControlId(control.getControlId());
                    SLocationValue locationInputValue = (SLocationValue) value;
                    LocationInput locationInput = (LocationInput) control;

                    FieldId addressFieldId = locationInput.getAddressFieldId();
                    if (!addressFieldId.isDontUse(datasourceItem.getDataSourceId())) {
                        SValue addressValue = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, addressFieldId.getId());
                        if (addressValue != null) {
                            locationInputValue.setDescription(addressValue.toString());
                        }
                    }

                    FieldId addressImageId = locationInput.getMapImageFieldId();
                    if (!addressImageId.isDontUse(datasourceItem.getDataSourceId())) {
                        SValue imageValue = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, addressImageId.getId());
                        if (imageValue != null) {
                            locationInputValue.setPath(imageValue.toString());
                        }
                    }

                    // A stored map image wins. Only a non-empty location that still has no path
                    // gets a map image URL generated from its latitude and longitude.
                    if (!value.isEmpty() && StringUtils.isBlank(locationInputValue.getPath())) {
                        locationInputValue.setPath(LocationUtils.getMapImageUrl(locationInputValue.getLatitude(), locationInputValue.getLongitude()));
                    }
                }
                return valueResolver(value, control);
            }

            // Child rows are loaded with a synchronous select, so this call blocks until the query
            // returns. With a null item, or a failure before the table value is assigned, value
            // stays null and the result is an empty default table.
            if (control instanceof AbstractTableInput) {
                if (datasourceItem != null) {
                    try {
                        AbstractTableInput table = (AbstractTableInput) control;
                        List<Control> columns = table.getControls();
                        SelectDataQuery query = DataSourceUtils.composeChildDataSourceSelectQuery(datasourceItem, table.getDataSourceId());
                        DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(query);
                        STableInputValue tableInputValue = new STableInputValue(table.getControlId());
                        // rows filled before a failure are kept
                        value = tableInputValue;
                        // Soft-deleted child rows are skipped. Each remaining row becomes an
                        // SFormValue keyed by the table id, holding one value per column in column
                        // order, built by recursion with the same auto-fill flag. The row also
                        // keeps its source item.
                        for (DatasourceItem item : result.getItems()) {
                            if (item.isSnappiiIsDeleted()) {
                                continue;
                            }
                            SFormValue row = new SFormValue(table.getControlId());
                            for (Control column : columns) {
                                SValue rowValue = createControlValue(column, item, ignoreElementAutoFill);
                                if (rowValue != null) {
                                    rowValue.setControlId(column.getControlId());
                                    row.addControlValue(rowValue);
                                }
                            }
                            row.setDatasourceItem(item);
                            tableInputValue.add(row);
                        }
                        // Recalculation runs once, after every row has been added. An exception
                        // inside the loop skips it, so any rows already added are left without
                        // recalculation.
                        TableUtils.fullRecalculateTableRows(tableInputValue, table);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                }
                return valueResolver(value, control);
            }

            // The choice list's stored text is turned into a set of selected choices. Empty or
            // missing text leaves value null, which gives the default list.
            if (control instanceof MultipleChoiceList) {
                MultipleChoiceList multipleChoiceList = (MultipleChoiceList) control;
                SValue rawValue = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
                if (rawValue != null) {
                    String strValues = rawValue.getTextValue();
                    if (StringUtils.isNotEmpty(strValues)) {
                        // Auto-fill here is true when the caller forces it or the list enables it.
                        // The same flag makes getSListValue create the data source item set, so
                        // that set exists whenever loadChoiceDataFromDB adds rows to it.
                        boolean isEnableAutoFill = ignoreElementAutoFill || multipleChoiceList.isEnableAutoFill();
                        SListValue listValue = getSListValue(multipleChoiceList, isEnableAutoFill);

                        Set<String> selectedData;
                        // MULTIPLE selection splits the text on commas, trims each part and drops
                        // blanks and repeats, keeping first-seen order: "a, b,,a" gives {a, b}.
                        // Any other selection type keeps the whole text as a single choice, commas
                        // included.
                        if (MultipleChoiceList.SelectionType.MULTIPLE.equals(multipleChoiceList.getSelectionType())) {
                            selectedData = Sets.newLinkedHashSet(Splitter.on(',').trimResults().omitEmptyStrings().split(strValues));
                        } else {
                            selectedData = Sets.newLinkedHashSet();
                            selectedData.add(strValues);
                        }

                        // With auto-fill, matching rows are loaded from the choice data source and
                        // the selections are added to the list's existing data. Without auto-fill,
                        // the data is replaced by a copy of the selections.
                        if (isEnableAutoFill) {
                            if (multipleChoiceList.getChoiceListSource() == MultipleChoiceList.ChoiceListSource.DATA_SOURCE
                                    && multipleChoiceList.getDbOptions() != null) {
                                loadChoiceDataFromDB(multipleChoiceList.getDbOptions(), selectedData, listValue);
                            }
                            listValue.getData().addAll(selectedData);
                        } else {
                            listValue.setData(Sets.newLinkedHashSet(selectedData));
                        }

                        // The parsed selections become the initial data. The list is marked
                        // non-empty because the stored text was non-empty, even when splitting
                        // leaves no choices, as with ",,".
                        listValue.setInitialData(selectedData);
                        listValue.setEmpty(false);
                        value = listValue;
                    }
                }
                return valueResolver(value, control);

            }

            // A location read for a label is replaced by a plain SValue that holds the location's
            // string form under the label's id.
            if (control instanceof Label || control instanceof AdvancedLabel) {
                value = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
                if (value != null) {
                    value.setControlId(control.getControlId());
                }
                if (value instanceof SLocationValue) {
                    SLocationValue locationValue = (SLocationValue) value;
                    value = new SValue(control.getControlId());
                    value.setTextValue(locationValue.toString());
                }
                return valueResolver(value, control);
            }

            // The URL field is read only when an item exists and the field is in use. The value's
            // text is then replaced by the video id taken from that URL.
            if (control instanceof VideoButton) {
                VideoButton videoButton = (VideoButton) control;
                if (datasourceItem != null && !videoButton.getFieldId().isDontUse()) {
                    value = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, videoButton.getFieldId().getId());
                    if (value != null) {
                        value.setControlId(control.getControlId());
                        value.setTextValue(VideoButton.getVideoIdFromUrl(value.getTextValue()));
                    }
                }
                return valueResolver(value, control);
            }

            // The stored text becomes the URL of a web view value flagged as a PDF viewer. With no
            // stored value, the default built from the control's static URL is used.
            if (control instanceof PDFViewerControl) {
                SValue urlValue = DataSourceUtils.getValueFromDatasourceItem(datasourceItem, control);
                if (urlValue != null) {
                    SWebViewValue webViewValue = new SWebViewValue(control.getControlId());
                    value = webViewValue;
                    webViewValue.setPDFViewer(true);
                    webViewValue.setUrl(urlValue.getTextValue());
                }
                return valueResolver(value, control);
            }

            // A web view value is built when the HTML field, the URL field or both have a value.
            // The zip file, code source, index path and new-tab settings always come from the
            // control. When neither field has a value, the default built from the control's static
            // URL and HTML is used.
            if (control instanceof BrowserButton) {
                BrowserButton browserButton = (BrowserButton) control;
                SValue url = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, browserButton.getUrlFieldId());
                SValue html = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, browserButton.getHtmlFieldId());
                if (html != null || url != null) {
                    SWebViewValue webViewValue = new SWebViewValue(control.getControlId());
                    value = webViewValue;
                    if (html != null) {
                        webViewValue.setHtml(html.getTextValue());
                    }
                    if (url != null) {
                        webViewValue.setUrl(url.getTextValue());
                    }
                    webViewValue.setZipFileUrl(browserButton.getZipFileUrl());
                    webViewValue.setCodeSource(browserButton.getCodeSource());
                    webViewValue.setIndexPath(browserButton.getIndexPath());
                    webViewValue.setNewWebTab(browserButton.isNewWebTab());
                }
                return valueResolver(value, control);
            }

            // The map button always gets a one-element location list. It holds either the item's
            // location, with its description taken from the pin field when that has a value, or
            // the control's configured location. The value is therefore never null, so
            // valueResolver never builds a default here. The cast expects the location field to
            // hold an SLocationValue.
            if (control instanceof MapButton) {
                MapButton mapButton = (MapButton) control;
                SLocationValue locationValue = (SLocationValue) DataSourceUtils.getValueFromDSByFiledId(datasourceItem, mapButton.getLocationFieldId());
                if (locationValue != null) {
                    SValue description = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, mapButton.getPinFieldId());
                    if (description != null) {
                        locationValue.setDescription(description.getTextValue());
                    }
                    SLocationListValue listValue = new SLocationListValue(control.getControlId());
                    List<SLocationValue> list = new ArrayList<>();
                    list.add(locationValue);
                    listValue.setData(list);
                    value = listValue;
                } else {
                    SLocationListValue listValue = new SLocationListValue(control.getControlId());
                    List<SLocationValue> list = new ArrayList<>();
                    list.add(mapButton.getLocation());
                    listValue.setData(list);
                    value = listValue;
                }
                return valueResolver(value, control);
            }

            // The PDF path comes from the URL field when one is configured and has a value, and
            // otherwise from the control's template; the value also keeps the item itself. This
            // branch returns directly, so createNewSValue's formula flags are not applied.
            if (control instanceof PdfFormControl) {
                PdfFormControl pdfFormControl = (PdfFormControl) control;
                SPdfFormValue sPdfFormValue = new SPdfFormValue();
                value = sPdfFormValue;
                value.setControlId(control.getControlId());
                SValue pdfUrlValue = StringUtils.isNotBlank(pdfFormControl.getPdfUrlFieldId()) && datasourceItem != null
                        ? DataSourceUtils.getValueFromDSByFiledId(datasourceItem, pdfFormControl.getPdfUrlFieldId())
                        : null;
                String path = pdfUrlValue != null ? pdfUrlValue.getTextValue() : pdfFormControl.getPdfFormTemplate();
                sPdfFormValue.setPath(path);
                sPdfFormValue.setDataSourceItem(datasourceItem);
                return value;
            }

            // A framed-view form gets a new empty item whose parent is the current item, so its
            // data starts empty but stays linked to that item. The mode is 1 for an ADD action and
            // 2 for UPDATE; other submission types, or no action, leave the mode unchanged. Forms
            // of any other frame type fall through to the final valueResolver.
            if (control instanceof UniversalForm) {
                UniversalForm universalForm = (UniversalForm) control;
                if (universalForm.getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
                    SFormValue sFormValue = new SFormValue(control.getControlId());
                    value = sFormValue;
                    sFormValue.setDatasourceItem(DatasourceItem.createEmpty());
                    sFormValue.getDatasourceItem().setParentItem(datasourceItem);
                    FormAction action = universalForm.getDataSourceAction();
                    if (action != null) {
                        switch (action.getSubmissionType()) {
                            case ADD:
                                sFormValue.setMode(1);
                                break;
                            case UPDATE:
                                sFormValue.setMode(2);
                                break;
                        }
                    }
                    return value;
                }
            }

            // The PDF URL comes from the bound field when an item exists and the field is in use,
            // falling back to the control's static URL when the field is unused or empty. The
            // control image serves as both the path and the not-loaded image, and the second image
            // marks the loaded state. The text here is the control's title, while createNewSValue
            // uses its label. This branch returns directly, without formula flags.
            if (control instanceof PDFButton) {
                SPdfButtonValue pdfButtonValue = new SPdfButtonValue(control.getControlId());
                value = pdfButtonValue;
                String url;
                if (datasourceItem != null && !((PDFButton) control).getFieldId().isDontUse()) {
                    SValue urlValue = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, ((PDFButton) control).getFieldId().getId());
                    url = urlValue != null ? urlValue.getTextValue() : ((PDFButton) control).getUrl();
                } else {
                    url = ((PDFButton) control).getUrl();
                }
                pdfButtonValue.setPdfUrl(url);
                pdfButtonValue.setPath(control.getImageUrl());
                value.setTextValue(control.getTitle());
                pdfButtonValue.setNotLoadedImageUrl(control.getImageUrl());
                pdfButtonValue.setLoadedImageUrl(((PDFButton) control).getImageUrl2());
                return value;
            }

            // The scanner value is built only from the control's settings, never from the item,
            // with its actions shown, and it returns without formula flags.
            if (control instanceof ScannerDetailControl) {
                SScannerDetailValue sScannerDetailValue = new SScannerDetailValue();
                sScannerDetailValue.setControlId(control.getControlId());
                ScannerDetailControl scannerDetailControl = (ScannerDetailControl) control;
                sScannerDetailValue.setContent(scannerDetailControl.getQrCodeContent());
                sScannerDetailValue.setUseFrontCamera(scannerDetailControl.isUseFrontCamera());
                sScannerDetailValue.setNotShowActions(false);
                return sScannerDetailValue;
            }

            // A FRAME tab control gets a container with one page per ExpandedSnappiiPage,
            // identified by page id; other page types are skipped. Like a framed form, it holds a
            // new empty item parented to the current item. Tab controls that are not FRAME fall
            // through to the final valueResolver.
            if (control instanceof MultiTabControl) {
                if (ControlType.FRAME.equals(control.getControlType())) {
                    SContainerValue sFrameValue = new SContainerValue(control.getControlId());
                    List<? extends SnappiiPage> pages = ((MultiTabControl) control).getPages();
                    if (pages != null) {
                        for (SnappiiPage page : pages) {
                            if (page instanceof ExpandedSnappiiPage) {
                                String pageId = ((ExpandedSnappiiPage) page).getPageId();
                                sFrameValue.addPage(new SContainerValue.Page(pageId));
                            }
                        }
                    }
                    sFrameValue.setDatasourceItem(DatasourceItem.createEmpty());
                    sFrameValue.getDatasourceItem().setParentItem(datasourceItem);
                    return sFrameValue;
                }
            }
        }

        // Reached by MultiplePhotoInput, non-framed UniversalForm, non-FRAME MultiTabControl and
        // any control that no branch handles. These get their default unless a value was read.
        return valueResolver(value, control);
    }

    /**
     * A NUMBER type gets an SNumericValue and every other type a plain empty SValue. fieldType
     * must not be null, because switching on a null enum throws.
     */
    private static SValue createEmpty(DataType fieldType) {
        SValue value;
        switch (fieldType) {
            case NUMBER:
                value = SNumericValue.createEmpty();
                break;
            default:
                value = SValue.createEmpty();
                break;
        }
        return value;
    }

    /**
     * Builds a control's default value from its configuration alone. The instanceof chain is
     * ordered and the first match wins; a control that matches no branch gives null. Any non-null
     * value then gets its starting enabled and visible flags from the control's formulas.
     */
    public static SValue createNewSValue(Control control) {
        SValue value = null;
        if (control instanceof TableSelectionControl) {
            TableSelectionControl tableSelectionControl = (TableSelectionControl) control;
            STableSelectionValue tableSelectionValue = new STableSelectionValue(control.getControlId());
            value = tableSelectionValue;
            tableSelectionValue.setFields(tableSelectionControl.getFields());
            // A table selection whose control type is INVISIBLE is marked as having a condition.
            tableSelectionValue.setHasCondition(ControlType.INVISIBLE.equals(tableSelectionControl.getControlType()));
        } else if (control instanceof AddressInput) {
            value = new SAddressInputValue(control.getControlId());
        } else if (control instanceof CardInput) {
            value = new SCardInputValue(control.getControlId());
        } else if (control instanceof AbstractTableInput) {
            // A table starts explicitly empty, with no rows.
            value = new STableInputValue(control.getControlId());
            value.setEmpty(true);
        } else if (control instanceof Image) {
            SImageValue imageValue = new SImageValue();
            value = imageValue;
            value.setControlId(control.getControlId());
            imageValue.setPath(control.getImageUrl());
        } else if (control instanceof Label) {
            value = new SValue(control.getControlId());
            value.setTextValue(((Label) control).getText());
        } else if (control instanceof AdvancedLabel) {
            AdvancedLabel label = (AdvancedLabel) control;
            String text = label.getText();
            value = new SValue(label.getControlId());
            value.setTextValue(text);
        } else if (control instanceof TextInput) {
            TextInput textInput = (TextInput) control;
            value = createEmpty(textInput.getDataType());
            value.setControlId(control.getControlId());
        } else if (control instanceof BooleanInput) {
            BooleanInput booleanInput = (BooleanInput) control;
            SBooleanValue booleanValue = SBooleanValue.createEmpty();
            value = booleanValue;
            value.setControlId(booleanInput.getControlId());
            booleanValue.setYesValue(booleanInput.getYesValue());
            booleanValue.setNoValue(booleanInput.getNoValue());
            booleanValue.setChecked(false);
            value.setEmpty(false);
        } else if (control instanceof DatetimeInput) {
            value = getSCalendarValue(control);
        } else if (control instanceof MultipleChoiceList) {
            // A choice list gets a data source item set only when its choices come from a data
            // source.
            value = getSListValue((MultipleChoiceList) control);
        } else if (control instanceof NearbyButton) {
            value = getSListCategoriesValue(control);
        } else if (control instanceof NearbyBusinessListControl || control instanceof NearbyNoCategoriesButton
                || control instanceof SearchButton || control instanceof FavoritesControl) {
            value = getSBusinessListValue(control);
        } else if (control instanceof NearbyItemControl) {
            value = getSBusinessValue(control);
        } else if (control instanceof CodeInput) {
            value = getSCodeValue(control);
        } else if (control instanceof VideoInput) {
            value = new SVideoValue(control.getControlId());
            value.setEmpty(true);
        } else if (control instanceof AudioInput) {
            value = new SAudioValue(control.getControlId());
            value.setEmpty(true);
        } else if (control instanceof VideoPlayer) {
            SVideoValue videoValue = new SVideoValue();
            value = videoValue;
            value.setControlId(((VideoPlayer) control).getControlId());
            videoValue.setPath(((VideoPlayer) control).getMediaUrl());
            videoValue.setThumbnail(((VideoPlayer) control).getThumbnailUrl());
            value.setEmpty(StringUtils.isEmpty(videoValue.getPath()));
        } else if (control instanceof AudioPlayer) {
            SAudioValue audioValue = new SAudioValue();
            value = audioValue;
            value.setControlId(((AudioPlayer) control).getControlId());
            audioValue.setPath(((AudioPlayer) control).getMediaUrl());
            value.setEmpty(StringUtils.isEmpty(audioValue.getPath()));
        } else if (control instanceof ChartControl) {
            value = SChartValue.createEmpty();
            value.setControlId(((ChartControl) control).getControlId());
            value.setEmpty(true);
        } else if (control instanceof RadioInput) {
            SRadioInputValue radioInputValue = new SRadioInputValue();
            value = radioInputValue;
            value.setControlId(((RadioInput) control).getControlId());
            radioInputValue.setChecked(((RadioInput) control).isChecked());
            value.setTextValue(((RadioInput) control).getValue());
            radioInputValue.setGroupId(((RadioInput) control).getGroupId());
        } else if (control instanceof RadioGroup) {
            value = SValue.createEmpty();
            value.setControlId(((RadioGroup) control).getControlId());
        } else if (control instanceof BrowserButton || control instanceof PDFViewerControl) {
            value = getSWebViewValue(control);
        } else if (control instanceof RSSReaderButton) {
            // An RSS reader button holds its configured URL as text.
            value = new SValue(control.getControlId());
            value.setTextValue(((RSSReaderButton) control).getUrl());
        } else if (control instanceof PhotoInput || control instanceof DrawingInput) {
            SImageValue imageValue = SImageValue.createEmpty();
            value = imageValue;
            value.setControlId(control.getControlId());
            String path = ((HasDefaultValue) control).getDefaultValue();
            boolean isEmpty = path == null || path.isEmpty();
            value.setEmpty(isEmpty);
            if (!isEmpty) {
                imageValue.setPath(path);
            }
        } else if (control instanceof LocationInput) {
            LocationInput locationInput = (LocationInput) control;
            SLocationValue locationValue = SLocationValue.createEmpty();
            value = locationValue;
            value.setControlId(control.getControlId());
            if (locationInput.isDefaultValue()) {
                Location currentLocation = SnappiiApplication.getInstance().getLocation();
                if (!Utils.isLocationEmpty(currentLocation)) {
                    locationValue.setLatitude(currentLocation.getLatitude());
                    locationValue.setLongitude(currentLocation.getLongitude());
                    Address address = SnappiiApplication.getInstance().getAddress();
                    if (address != null) {
                        locationValue.setDescription(LocationUtils.addressToString(address));
                    }
                    locationValue.setPath(LocationUtils.getMapImageUrl(locationValue.getLatitude(), locationValue.getLongitude()));
                    value.setEmpty(false);
                    locationValue.initializeDefault();
                }
            }
        } else if (control instanceof VideoButton) {
            value = SValue.createEmpty();
            value.setControlId(control.getControlId());
            value.setTextValue(((VideoButton) control).getYoutubeId());
        } else if (control instanceof DSCalculatedField) {
            value = getDSFieldNewValue((DSCalculatedField) control);
            value.setControlId(control.getControlId());
        } else if (control instanceof CalculatedField) {
            CalculatedField calculatedField = (CalculatedField) control;
            DataType format = calculatedField.getFieldType();
            // Time, date, date-time and full-time formats become calendar values with that format.
            // Any other format goes to createEmpty, where NUMBER gives a numeric value and the
            // rest a plain value.
            if (DataType.TIME.equals(format) || DataType.DATE.equals(format)
                    || DataType.DATETIME.equals(format) || DataType.FULL_TIME.equals(format)) {
                SCalendarValue calendarValue = SCalendarValue.createEmpty();
                value = calendarValue;
                calendarValue.setFormat(calculatedField.getFieldType());
            } else {
                value = createEmpty(format);
            }
            value.setControlId(control.getControlId());
        } else if (control instanceof DocumentUploadInput) {
            value = SPdfDocumentValue.createEmpty();
            value.setControlId(control.getControlId());
        } else if (control instanceof UniversalForm
                && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            UniversalForm universalForm = (UniversalForm) control;
            SFormValue sFormValue = new SFormValue(control.getControlId());
            value = sFormValue;
            FormAction action = universalForm.getDataSourceAction();
            if (action != null) {
                switch (action.getSubmissionType()) {
                    case ADD:
                        sFormValue.setMode(1);
                        break;
                    case UPDATE:
                        sFormValue.setMode(2);
                        break;
                }
            }
        } else if (control instanceof PDFButton) {
            SPdfButtonValue pdfButtonValue = new SPdfButtonValue(control.getControlId());
            value = pdfButtonValue;
            pdfButtonValue.setControlId(control.getControlId());
            pdfButtonValue.setTextValue(control.getLabel());
            pdfButtonValue.setPath(control.getImageUrl());
            pdfButtonValue.setEmpty((pdfButtonValue.getPath() == null || pdfButtonValue.getPath().isEmpty())
                    && (pdfButtonValue.getTextValue() == null || pdfButtonValue.getTextValue().isEmpty()));
        } else if (control instanceof FileUploadInput) {
            FileUploadInput fileUploadInput = (FileUploadInput) control;
            SDataUploadValue dataUploadValue = new SDataUploadValue(fileUploadInput.getControlId());
            value = dataUploadValue;
            value.setControlId(fileUploadInput.getControlId());
            value.setTextValue(fileUploadInput.getLabel());
            dataUploadValue.setPath(fileUploadInput.getImageUrl());
            dataUploadValue.setDocumentType(fileUploadInput.getDocumentType());
            dataUploadValue.setAddType(fileUploadInput.getAddType());
            value.setEmpty((dataUploadValue.getPath() == null || dataUploadValue.getPath().isEmpty())
                    && (dataUploadValue.getTextValue() == null || dataUploadValue.getTextValue().isEmpty()));
        } else if (control instanceof DataPreloadButton && ((DataPreloadButton) control).hasOfflineMode()) {
            value = new SOfflineDataPreloadValue();
            value.setControlId(control.getControlId());
            value.setEmpty(false);
        } else if (ControlType.BUTTON_IMAGE.equals(control.getControlType()) || ControlType.BUTTON_TEXT.equals(control.getControlType())) {
            SImageValue imageValue;
            if (control.getWrappedControl() != null && control.getWrappedControl() instanceof TableSelectionControl) {
                imageValue = new STableSelectionButtonValue(new STableSelectionValue(control.getWrappedControl().getControlId()));
            } else {
                imageValue = new SImageValue();
            }
            value = imageValue;
            value.setControlId(control.getControlId());
            value.setTextValue(control.getLabel());
            imageValue.setPath(control.getImageUrl());
            value.setEmpty((imageValue.getPath() == null || imageValue.getPath().isEmpty()) &&
                    (imageValue.getTextValue() == null || imageValue.getTextValue().isEmpty()));
        } else if (control instanceof FramedCaledarButton) {
            value = getSCalendarValueForCalendar(control);
        } else if (control instanceof AdvancedControl) {
            value = SValue.createEmpty();
            value.setControlId(control.getControlId());
        } else if (control instanceof MultiplePhotoInput) {
            MultiplePhotoInput photoInput = (MultiplePhotoInput) control;
            SPhotoSetValue photoSetValue = new SPhotoSetValue(photoInput.getControlId());
            value = photoSetValue;
            List<SImageValue> defaultValues = photoInput.getDefaultValues();
            boolean isEmpty = defaultValues == null || defaultValues.isEmpty();
            photoSetValue.setEmpty(isEmpty);
            if (!isEmpty) {
                photoSetValue.addAll(defaultValues);
            }
        }

        if (value != null) {
            // With no formula text the value starts enabled. A non-empty formula starts it
            // disabled unless the formula is inverted, which starts it enabled. Visibility tests
            // isBlank while enabling tests isEmpty, so a formula of only spaces, when not
            // inverted, leaves the value visible but disabled. A missing Formula leaves the flag
            // as created.
            Formula enablingFormula = control.getEnablingFormula();
            if (enablingFormula != null) {
                value.setEnabled(StringUtils.isEmpty(enablingFormula.getFormula()) || enablingFormula.isInverted());
            }
            Formula viewingFormula = control.getViewingFormula();
            if (viewingFormula != null) {
                value.setVisible(StringUtils.isBlank(viewingFormula.getFormula()) || viewingFormula.isInverted());
            }
            // A calculated field that is not visible ends up both disabled and hidden, whatever
            // its formula flags were.
            if (control instanceof CalculatedField) {
                value.setEnabled(value.isEnabled() && ((CalculatedField) control).isVisible());
                value.setVisible(value.isVisible() && ((CalculatedField) control).isVisible());
            }

            // A subscription button is enabled only when its formula allows it and the purchase
            // state allows buying.
            if (control instanceof SubscriptionButton) {
                boolean enabledBuyParentButton = isEnabledSubscriptionButton((SubscriptionButton) control);
                value.setEnabled(value.isEnabled() && enabledBuyParentButton);
            }
        }

        return value;
    }

    /**
     * Maps the data source field type string to an empty value of the matching class; calendar
     * types take their format from the control's field type. An unknown type logs an error and
     * falls back to a plain SValue. The type must not be null, because switching on a null String
     * throws.
     */
    public static SValue getDSFieldNewValue(DSCalculatedField control) {
        SValue value;
        String dsFieldType = control.getDsFieldType();
        switch (dsFieldType) {
            case "address":
            case "text":
                value = SValue.createEmpty();
                break;
            case "date":
            case "time":
            case "fulltime":
            case "datetime":
                SCalendarValue calendarValue = SCalendarValue.createEmpty();
                value = calendarValue;
                calendarValue.setFormat(control.getFieldType());
                break;
            case "image":
                value = SImageValue.createEmpty();
                break;
            case "video":
                value = SVideoValue.createEmpty();
                break;
            case "audio":
                value = SAudioValue.createEmpty();
                break;
            case "boolean":
                value = SBooleanValue.createEmpty();
                break;
            case "location":
                value = SLocationValue.createEmpty();
                break;
            case "numeric":
                value = SNumericValue.createEmpty();
                break;
            case "datasourceitem":
                value = new SCalculatedFieldValue();
                break;
            case "photoset":
                value = new SPhotoSetValue();
                break;
            default:
                value = new SValue();
                Timber.e("DS field " + control.getControlId() + " with unknown data type");
                break;
        }
        return value;
    }

    private static SBusinessListValue getSBusinessListValue(Control control) {
        SBusinessListValue businessListValue = new SBusinessListValue();
        businessListValue.setControlId(control.getControlId());
        if (control instanceof NearbyNoCategoriesButton) {
            // Only this control type seeds the business list's query, using its search text.
            businessListValue.setQuery(((NearbyNoCategoriesButton) control).getSearchText());
        }
        return businessListValue;
    }

    private static SBusinessValue getSBusinessValue(Control control) {
        SBusinessValue businessValue = new SBusinessValue();
        businessValue.setControlId(control.getControlId());
        return businessValue;
    }

    private static SCalendarValue getSCalendarValue(Control control) {
        DatetimeInput dateTimeInput = (DatetimeInput) control;
        SCalendarValue calendarValue = SCalendarValue.createEmpty();
        calendarValue.setControlId(dateTimeInput.getControlId());
        // The calendar's format comes from the input's own format setting.
        calendarValue.setFormat(dateTimeInput.getFormat());
        return calendarValue;
    }

    private static SCalendarFramedValue getSCalendarValueForCalendar(Control control) {
        FramedCaledarButton calendarButton = (FramedCaledarButton) control;
        SCalendarFramedValue calendarFramedValue = SCalendarFramedValue.createEmpty();
        calendarFramedValue.setControlId(calendarButton.getControlId());
        return calendarFramedValue;
    }

    private static SCodeValue getSCodeValue(Control control) {
        SCodeValue codeValue = SCodeValue.createEmpty();
        codeValue.setControlId(control.getControlId());
        return codeValue;
    }

    private static SListCategoriesValue getSListCategoriesValue(Control control) {
        SListCategoriesValue listCategoriesValue = new SListCategoriesValue();
        listCategoriesValue.setControlId(control.getControlId());
        return listCategoriesValue;
    }

    public static SListValue getSListValue(MultipleChoiceList multipleChoiceList) {
        // The public form leaves auto-fill out, so data source items are prepared only for lists
        // whose choices come from a data source.
        return getSListValue(multipleChoiceList, false);
    }

    private static SListValue getSListValue(MultipleChoiceList multipleChoiceList, boolean useDataSourceItems) {
        SListValue listValue = SListValue.createEmpty();
        listValue.setControlId(multipleChoiceList.getControlId());
        // The empty item set is created when the list draws its choices from a data source or when
        // the caller asks for it. loadChoiceDataFromDB adds rows to this set, so the set must
        // exist before that call.
        if (MultipleChoiceList.ChoiceListSource.DATA_SOURCE.equals(multipleChoiceList.getChoiceListSource()) || useDataSourceItems) {
            listValue.setDataSourceItems(new LinkedHashSet<>());
        }
        return listValue;
    }

    /**
     * Fills a web view value from the control's static configuration; a PDF viewer sets only the
     * PDF flag and its URL.
     */
    private static SWebViewValue getSWebViewValue(Control control) {
        SWebViewValue webViewValue = new SWebViewValue(control.getControlId());
        if (control instanceof BrowserButton) {
            BrowserButton browserControl = (BrowserButton) control;
            webViewValue.setUrl(browserControl.getUrl());
            webViewValue.setHtml(browserControl.getHtml());
            webViewValue.setZipFileUrl(browserControl.getZipFileUrl());
            webViewValue.setCodeSource(browserControl.getCodeSource());
            webViewValue.setIndexPath(browserControl.getIndexPath());
            webViewValue.setNewWebTab(browserControl.isNewWebTab());
        } else if (control instanceof PDFViewerControl) {
            PDFViewerControl pdfViewerControl = (PDFViewerControl) control;
            webViewValue.setPDFViewer(true);
            webViewValue.setUrl(pdfViewerControl.getUrl());
        }

        return webViewValue;
    }

    /**
     * Returns false unless the config, its purchase config and the purchase info all exist and the
     * product is listed in the purchase config. With no purchase recorded, a product of type
     * "subs" stays enabled until a subscription is bought, and any other product until ad removal
     * is bought; without product details the button stays disabled. A recorded purchase enables
     * the button only while its state is not PURCHASED, for example while it is pending.
     */
    private static boolean isEnabledSubscriptionButton(SubscriptionButton subscriptionButton) {
        Config config = SnappiiApplication.getConfig();
        boolean enabledSubscriptionButton = false;
        if (config != null) {
            PurchaseConfig purchaseConfig = config.getPurchaseConfig();
            if (purchaseConfig != null) {
                PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
                if (purchasesInfo != null) {
                    String productId = subscriptionButton.getProductId();
                    if (PurchaseHelper.containsInPurchaseConfig(purchaseConfig, productId)) {
                        Purchase purchase = purchasesInfo.getPurchase(productId);
                        if (purchase == null) {
                            ProductDetails productDetails = purchasesInfo.getSkuDetails(productId);
                            if (productDetails != null) {
                                if ("subs".equals(productDetails.getProductType())) {
                                    enabledSubscriptionButton = !PurchaseHelper.isSubscriptionPurchased();
                                } else {
                                    enabledSubscriptionButton = !PurchaseHelper.isAdRemovePurchased();
                                }
                            }
                        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            enabledSubscriptionButton = true;
                        }
                    }
                }
            }
        }

        return enabledSubscriptionButton;
    }

    /**
     * Loads the data source rows whose choice field equals one of the selected values and adds
     * them to the list's data source items. Any exception, including one from a data source or
     * field lookup that finds nothing, is logged and keeps whatever rows were added so far.
     */
    private static void loadChoiceDataFromDB(ChoiceFromDBOptions options, Set<String> srcData, SListValue listValue) {
        try {
            String fieldId = options.getFieldId();

            List<WhereItem> whereItems = new ArrayList<>();
            DataField field = SnappiiApplication.getConfig().getDataSourceById(options.getDataSourceId()).getFieldById(fieldId);

            // The items open a bracket, add one equality test per selection, each joined with OR,
            // and close the bracket; the bracket items carry AND. Two selections "x" and "y" give
            // two equality tests between the brackets.
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND"));
            for (String data : srcData) {
                whereItems.add(new WhereItem(field, AdvancedSearchCondition.EQUALS, data.trim(), "OR"));
            }
            whereItems.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));

            SelectDataQuery selectDataQuery = new SelectDataQuery();
            selectDataQuery.setWhereItems(whereItems);
            selectDataQuery.setDataSourceId(options.getDataSourceId());
            // The page size is the largest int so that every matching row arrives in one page.
            selectDataQuery.setPageSize(Integer.MAX_VALUE);

            DataSourceSelectResult result = DataSourceManager.getInstance().selectSync(selectDataQuery);
            // A failed select adds nothing. Deleted rows are skipped, and a row is kept only if
            // its raw field text is exactly one of the selections.
            if (result.isSuccess()) {
                for (DatasourceItem item : result.getItems()) {
                    if (item.isSnappiiIsDeleted()) {
                        continue;
                    }
                    String listChoice = item.getRawValues().get(fieldId);
                    if (listChoice != null && srcData.contains(listChoice)) {
                        listValue.getDataSourceItems().add(item);
                    }
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Returns the value that was read when there is one, and otherwise the control's default; a
     * control with no default gives null.
     */
    private static SValue valueResolver(SValue value, Control control) {
        if (value != null) {
            return value;
        }
        return createNewSValue(control);
    }
}
