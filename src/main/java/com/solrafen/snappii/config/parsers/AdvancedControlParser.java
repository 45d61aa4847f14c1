/*
 * Builds one advanced control from a tab definition and registers it, along with the helper
 * screens it needs, in the shared Config. parse strips a trailing "Tab" and then "Button" from the
 * type name and builds the matching control from the nested "control" object. For shopping carts
 * and maps it also registers a payment form or a list wrapper. It then registers add and update
 * forms and an optional detail wrapper, and the control type decides whether the control itself is
 * returned or stays wrapped inside the incoming tab button. Config is changed throughout, so ids
 * are set before the objects that depend on them are registered.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AdvancedControlBase;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.AdvancedListControl;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.FormReportList;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.ShoppingCart;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlCustomForm;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDetailWrapper;
import com.solrafen.snappii.config.controls.dynamic.AdvancedMapToListWrapper;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;

import java.security.InvalidParameterException;
import java.util.List;

public abstract class AdvancedControlParser {
    /**
     * Expects jsonObject to hold a "control" object, otherwise it throws at once. Returns the
     * built control for INVISIBLE and FRAME types, and the incoming tab for every other type.
     */
    public static SnappiiButton parse(String type, JsonObject jsonObject, SnappiiButton tab, Gson gson, Config config) {
        SnappiiButton result = tab;
        JsonObject subObject = jsonObject.get("control").getAsJsonObject();
        // Order matters: "AdvancedListButtonTab" loses "Tab" and then "Button" and becomes
        // "AdvancedList". "AdvancedListTabButton" ends as "AdvancedListTab" and reaches the
        // default case.
        type = type.replaceAll("(Tab$)", ""); // remove Tab suffix
        type = type.replaceAll("(Button)$", ""); // remove Button suffix
        // Every case either assigns this or throws, so all code below the switch runs with a
        // non-null control.
        AdvancedControlBase control = null;
        switch (type) {
            case "AdvancedList":
                control = new AdvancedListControl(result);
                control.fromJson(subObject, config, gson);
                break;
            case "AdvancedGallery":
                control = new AdvancedGalleryControl(result);
                control.fromJson(subObject, config, gson);
                break;
            // Pay-button settings are read from the outer tab object, not from the nested control
            // object. showPayButton has no presence check and is true only for the value 1.
            case "ShoppingCartControl":
                ShoppingCart shoppingCart = new ShoppingCart(result);
                shoppingCart.fromJson(subObject, config, gson);

                shoppingCart.setShowPayButton(jsonObject.get("showPayButton").getAsInt() == 1);
                if (shoppingCart.isShowPayButton()) {
                    String paymentFormId;
                    // An explicit paymentFormCtrlId names an existing form. Otherwise a standard
                    // payment form is built from standardPaymentFormView under the tab id plus
                    // "_paymentform", so tab "abc" gives "abc_paymentform".
                    if (jsonObject.has("paymentFormCtrlId")) {
                        paymentFormId = jsonObject.get("paymentFormCtrlId").getAsString();
                    } else {
                        paymentFormId = result.getControlId() + "_paymentform";
                        JsonObject paymentView = jsonObject.get("standardPaymentFormView").getAsJsonObject();
                        PaymentControl paymentControl = new PaymentControl(paymentView);
                        paymentControl.setControlId(paymentFormId);
                        PagesParser.parse(paymentControl, paymentView, gson, config);

                        // Appends "submitPayment" after whatever actions PagesParser set and
                        // writes the list back onto the form.
                        List<FormAction> paymentActions = paymentControl.getActions();
                        paymentActions.add(new FormAction("submitPayment"));
                        paymentControl.setActions(paymentActions);
                        paymentControl.setDefaultForm(true);

                        paymentControl.setTitle(paymentView.get("title").getAsString());

                        // Registered under paymentFormId, the same id the cart stores just below.
                        config.addControlToControlMap(paymentControl);
                    }
                    shoppingCart.setPaymentFormCtrlId(paymentFormId);
                }

                control = shoppingCart;
                break;
            case "FormReportList":
                control = new FormReportList(result);
                control.fromJson(subObject, config, gson);
                break;
            // The map gets a companion list view registered as a dynamic control under the
            // wrapper's own id. The map keeps only that id.
            case "AdvancedMap":
                AdvancedMapControl mapControl = new AdvancedMapControl(result);
                mapControl.fromJson(subObject, config, gson);
                AdvancedMapToListWrapper wrapper = new AdvancedMapToListWrapper(mapControl);
                config.addDynamicControl(wrapper.getControlId(), wrapper);
                mapControl.setListRepresentationControlId(wrapper.getControlId());
                control = mapControl;
                break;
            case "TableSelectionInput":
                control = new TableSelectionControl(result);
                control.fromJson(subObject, config, gson);
                break;
            case "Calendar":
                // frameType is optional and defaults to "default". Only the exact value
                // "framedView" builds the framed variant.
                JsonElement frameTypeElement = subObject.get("frameType");
                String frameType = frameTypeElement != null ? frameTypeElement.getAsString() : "default";
                if (frameType.equals("framedView")) {
                    CalendarButton button = new FramedCaledarButton(result);
                    button.setControlType(ControlType.FRAME);
                    // Unlike every other case, the framed calendar parses the whole tab object
                    // rather than the nested control object. Its FRAME type is set before fromJson
                    // runs.
                    button.fromJson(jsonObject, config, gson);
                    control = button;
                } else {
                    CalendarButton button = new CalendarButton(result);
                    button.fromJson(subObject, config, gson);
                    control = button;
                }
                break;
            default:
                throw new InvalidParameterException("Unknown type of advanced control: " + type);
        }

        // The subscriber flag is set only when the key exists, and only the value 1 enables it.
        // Otherwise the control keeps its own default.
        boolean advControlsEnable = false;
        if (jsonObject.has("availableForSubscribersOnly")) {
            advControlsEnable = jsonObject.get("availableForSubscribersOnly").getAsInt() == 1;
            control.setAvailableForSubscribersOnly(advControlsEnable);
        }

        // A custom add form keeps its configured id and is registered under that id plus "_add".
        // The default form derives its id from the control id, so control "c1" gets "c1_add". In
        // both branches the control ends up pointing at the "_add" id.
        if (control.isCustomAddForm()) {
            String formId = control.getAddFormControlId();
            AdvancedControlCustomForm form = new AdvancedControlCustomForm(control, formId, DataSourceEnums.SubmissionType.ADD);
            String addFormId = formId + "_add";
            config.addDynamicControl(addFormId, form);
            control.setAddFormControlId(addFormId);
        } else {
            String addFormId = control.getControlId() + "_add";
            control.setAddFormControlId(addFormId);
            AdvancedControlDefaultForm form = new AdvancedControlDefaultForm(control, DataSourceEnums.SubmissionType.ADD, addFormId);
            config.addDynamicControl(addFormId, form);
        }


        // Follows the same scheme as the add form, using the "_update" suffix and the UPDATE
        // submission type.
        if (control.isCustomUpdateForm()) {
            String formId = control.getUpdateFormControlId();
            AdvancedControlCustomForm form = new AdvancedControlCustomForm(control, formId, DataSourceEnums.SubmissionType.UPDATE);
            String updateFormId = formId + "_update";
            config.addDynamicControl(updateFormId, form);
            control.setUpdateFormControlId(updateFormId);
        } else {
            String updateFormId = control.getControlId() + "_update";
            control.setUpdateFormControlId(updateFormId);
            AdvancedControlDefaultForm defaultForm = new AdvancedControlDefaultForm(control, DataSourceEnums.SubmissionType.UPDATE, updateFormId);
            config.addDynamicControl(updateFormId, defaultForm);
        }

        // A detail wrapper is registered, under its own id, only when the control has detail view
        // controls.
        if (control.getDetailViewControls() != null) {
            AdvancedControlDetailWrapper detailWrapper = new AdvancedControlDetailWrapper(control);
            config.addDynamicControl(detailWrapper.getControlId(), detailWrapper);
        }

        // A missing control type is treated as FULL_SCREEN and written back onto the control.
        ControlType controlType = control.getControlType();
        if (controlType == null) {
            controlType = ControlType.FULL_SCREEN;
            control.setControlType(controlType);
        }
        // INVISIBLE and FRAME replace the tab as the result. FULL_SCREEN keeps the tab as a button
        // holding the control. Any other type leaves result as the incoming tab, with nothing
        // further done here.
        switch (controlType) {
            case INVISIBLE:
            case FRAME:
                result = control;
                break;
            case FULL_SCREEN:
                // The wrapping button takes a fresh GUID and is given the ad settings parsed from
                // the nested control object. The control goes into the control map with its
                // enabling and viewing formulas cleared.
                result.setControlId(Utils.guid());
                config.addControlToControlMap(control);
                result.setControl(control);
                AdSettings adSettings = AdSettings.parse(subObject);
                result.setAdSettings(adSettings);
                control.setEnablingFormula(null);
                control.setViewingFormula(null);
        }
        // A map titles the result with its annotation view title; every other control gives its
        // own title.
        if (control instanceof AdvancedMapControl) {
            result.setTitle(((AdvancedMapControl)control).getAnnotationViewTitle());
        } else {
            result.setTitle(control.getTitle());
        }
        return result;
    }
}
