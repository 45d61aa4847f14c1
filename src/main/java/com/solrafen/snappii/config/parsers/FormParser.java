package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.FormActionParser;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.utils.ParsingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a form from a form tab (Form, UniversalFormTab, LoginFormTab, SignupFormTab,
 * PaymentFormTab, PDFormTab) or a form button (FormButton, UniversalFormButton, ...; the form
 * itself in its "formView"). The form takes the tab's or button's settings; its controls are
 * "controls" or "pagination":1 + "controlPages", its submit actions "actions", and its other keys
 * are read here. Login, sign-up, payment and PDF forms get their submit action when they lack it.
 */
public abstract class FormParser {

    public static UniversalFormControl parse(String type, JsonObject json, SnappiiButton base, Gson gson, Config config) {
        JsonObject form = json.has("formView") && json.get("formView").isJsonObject() ? json.getAsJsonObject("formView") : json;
        String kind = type.replaceAll("(Tab|Button)$", "");
        UniversalFormControl control;
        String defaultAction = null;
        switch (kind) {
            case "LoginForm": {
                LoginControl login = new LoginControl(base);
                login.setLoginMode(getString(form, "loginMode", ""));
                login.setConsumerId(getString(form, "consumerId", null));
                login.setOperationName(getString(form, "operationName", null));
                control = login;
                defaultAction = FormAction.ACTION_TYPE_LOGIN;
                break;
            }
            case "SignupForm":
                control = new SignUpControl(base);
                defaultAction = FormAction.ACTION_TYPE_SIGN_UP;
                break;
            case "PaymentForm":
                control = new PaymentControl(base, form);
                defaultAction = FormAction.ACTION_TYPE_PAYMENT;
                break;
            case "PDForm":
                control = parsePdfForm(base, form);
                defaultAction = FormAction.ACTION_TYPE_PDF_FORM;
                break;
            default:
                control = new UniversalFormControl(base);
                break;
        }

        JsonElement title = form.get("initNavigationBarTitle");
        if (title != null && !title.isJsonNull()) {
            control.setTitle(title.getAsString());
        }
        control.setFrameType(parseFrameType(json.has("frameType") ? json : form));
        if (control.getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            control.setControlType(ControlType.FRAME);
        }

        PagesParser.parse(control, form, gson, config);

        List<FormAction> actions = new ArrayList<>();
        JsonElement actionsElement = form.get("actions");
        if (actionsElement != null && actionsElement.isJsonArray()) {
            for (JsonElement action : actionsElement.getAsJsonArray()) {
                actions.add(FormActionParser.getFromJsonObject(action.getAsJsonObject()));
            }
        }
        if (defaultAction != null && !hasAction(actions, defaultAction)) {
            actions.add(new FormAction(defaultAction));
        }
        FormActionParser.removeDoubleAction(actions);
        control.setActions(actions);

        control.setActionAfterSubmit(parseActionAfterSubmit(getString(form, "actionAfterSubmit", "")));
        control.setDefaultForm(isOne(form, "isDefaultForm"));
        control.setShowSubmitButton(!form.has("showSubmitButton") || isOne(form, "showSubmitButton"));
        control.setSubmitButtonLabel(getString(form, "submitButtonLabel", null));
        if (form.has("submitButtonType")) {
            control.setSubmitButtonType(form.get("submitButtonType").getAsInt());
        }
        control.setShowClearButton(isOne(form, "showClearButton"));
        control.setShowResetButton(isOne(form, "showResetButton"));
        control.setSubmitButtonOnEachPage(isOne(form, "submitButtonOnEachPage"));
        control.setShowMessages(!form.has("showMessages") || isOne(form, "showMessages"));
        control.setSubmitStartedMessage(getString(form, "submitStartedMessage", null));
        control.setSuccessfulSubmitMessage(getString(form, "successfulSubmitMessage", null));
        control.setUseInvisibleFormMode(isOne(json, "useInvisibleFormMode") || isOne(form, "useInvisibleFormMode"));
        control.setAutoListOperation(isOne(form, "autoListOperation"));
        control.setPercent(isOne(form, "showFillingPercent"));
        if (form.has("freeSubmissions")) {
            control.setFreeSubmissionsLimit(form.get("freeSubmissions").getAsInt());
        }
        control.setViewAsPdf(isOne(form, "viewAsPdf"));
        control.setPdfTemplate(getString(form, "pdfTemplate", null));
        control.setEnableFormReportSharing(isOne(form, "enableFormReportSharing"));
        control.setFormReportSharingMode(parseSharingMode(getString(form, "formReportSharingMode", "")));
        control.setBooleanInputForChoiceId(getString(form, "booleanInputForChoiceId", null));
        control.setAllowUserChooseFormat(isOne(form, "allowUserChooseFormat"));
        control.setReportDialogText(getString(form, "reportDialogText", null));
        if (isOne(form, "showSubmitConfirmation")) {
            control.setPopupSettings(gson.fromJson(form, SubmitConfirmationSettings.class));
        }
        JsonElement filter = form.get("updateActionServerFilter");
        if (filter != null && filter.isJsonObject()) {
            FormAction dataSourceAction = control.getDataSourceAction();
            control.setUpdateActionServerFilter(ParsingUtils.parseServerConditions(filter,
                    dataSourceAction != null ? config.getDataSourceById(dataSourceAction.getDataSourceId()) : null));
        }
        return control;
    }

    private static PdfFormControl parsePdfForm(SnappiiButton base, JsonObject form) {
        PdfFormControl pdf = new PdfFormControl(base);
        pdf.setPdfFormTemplate(getString(form, "pdfFormTemplate", ""));
        pdf.setPdfUrlFieldId(getString(form, "pdfUrlFieldId", "").replace("<", "").replace(">", ""));
        if (form.has("helpMode")) {
            pdf.setHelpMessageMode(HelpMessageMode.fromInt(form.get("helpMode").getAsInt()));
            pdf.setHelpMessageUrl(getString(form, "helpMessageUrl", null));
        }
        if (form.has("showDefaultControlAction")) {
            pdf.setShowDefaultControlAction(isOne(form, "showDefaultControlAction"));
        }
        JsonElement mappings = form.get("dataMapping");
        if (mappings != null && mappings.isJsonArray()) {
            for (JsonElement mapping : mappings.getAsJsonArray()) {
                pdf.addPdfFormDataMapping(PdfFormDataMapping.parseFromJson(mapping.getAsJsonObject()));
            }
        }
        return pdf;
    }

    private static boolean hasAction(List<FormAction> actions, String actionType) {
        for (FormAction action : actions) {
            if (actionType.equals(action.getActionType())) {
                return true;
            }
        }
        return false;
    }

    static UniversalForm.FrameType parseFrameType(JsonObject json) {
        switch (getString(json, "frameType", "")) {
            case "framedView":
                return UniversalForm.FrameType.FRAMED_VIEW;
            case "buttonView":
                return UniversalForm.FrameType.BUTTON_VIEW;
            case "fixedView":
                return UniversalForm.FrameType.FIXED_VIEW;
            default:
                return UniversalForm.FrameType.FULLSCREEN_VIEW;
        }
    }

    private static UniversalForm.ActionAfterSubmit parseActionAfterSubmit(String value) {
        switch (value) {
            case "close":
                return UniversalForm.ActionAfterSubmit.CLOSE;
            case "clear":
                return UniversalForm.ActionAfterSubmit.CLEAR;
            case "reset":
                return UniversalForm.ActionAfterSubmit.RESET;
            default:
                return UniversalForm.ActionAfterSubmit.NONE;
        }
    }

    private static UniversalForm.FormReportSharingMode parseSharingMode(String value) {
        switch (value) {
            case "always":
                return UniversalForm.FormReportSharingMode.ALWAYS;
            case "byInputChoice":
                return UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE;
            default:
                return UniversalForm.FormReportSharingMode.NONE;
        }
    }

    private static String getString(JsonObject json, String key, String defaultValue) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : defaultValue;
    }

    private static boolean isOne(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && !element.isJsonNull() && "1".equals(element.getAsString());
    }
}
