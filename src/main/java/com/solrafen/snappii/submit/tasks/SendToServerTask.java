/*
 * Sends a form's values to the action's external URL and records the raw response. When the
 * action's parameter format is "JSON", each value's JSON goes into one array sent as the single
 * "data" parameter. Otherwise each value is matched to its control in the form and sent under that
 * control's parameter name. Location inputs and code inputs add extra named parameters. The
 * request runs through the task's requestor with the action's method type, and the result counts
 * as successful only when a non-null response comes back.
 */
package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

import timber.log.Timber;

class SendToServerTask extends FormSubmitTask {
    /**
     * Used only in the non-JSON path, to resolve each value's control by ID.
     */
    private UniversalForm formControl;

    public SendToServerTask(FormAction action, SFormValue formValue, UniversalForm universalForm) {
        super(action, formValue);
        this.formControl = universalForm;
    }

    private ActionResult sendToServer(FormAction action, SFormValue formValue) {

        ActionResult sendToServerActionResult = new ActionResult();
        // The response type is copied from the action onto the result below, next to this action
        // type.
        sendToServerActionResult.setActionType("serverRequest");
        String urlString = action.getUrl();
        String responseType = action.getResponseType();
        String parametersFormat = action.getParametersFormat();
        // Parameter names are map keys, so a name used twice keeps only the value put last.
        Map<String, String> parameters = new HashMap<>();
        boolean isJsonFormat = "JSON".equals(parametersFormat);
        Collection<SValue> formActionValues = formValue.getValues();
        if (isJsonFormat) {
            JSONArray array = new JSONArray();
            for (SValue value : formActionValues) {
                // A value whose toJson throws is logged and left out of the array; the rest are
                // still sent.
                try {
                    array.put(value.toJson());
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
            parameters.put("data", array.toString());
        } else {
            for (SValue value : formActionValues) {
                try {
                    // Each value has its own try, so one failing value does not stop the others.
                    // Values whose control is not a FormInput are skipped.
                    Control control = formControl.getControlByControlId(value.getControlId());
                    if (control instanceof FormInput) {
                        if (control instanceof LocationInput) {
                            if (value instanceof SLocationValue) {
                                SLocationValue locationValue = (SLocationValue) value;
                                LocationInput locationInput = (LocationInput) control;
                                String addressParameterName = locationInput.getAddressParameterName();
                                if (StringUtils.isNotBlank(addressParameterName)) {
                                    try {
                                        // A failed address lookup is logged and drops only the
                                        // address parameter; latitude and longitude are still
                                        // added.
                                        parameters.put(addressParameterName, LocationUtils.addressToString(
                                                LocationUtils.getAddressByLocation(locationValue.getLatitude(), locationValue.getLongitude())));
                                    } catch (Exception e) {
                                        Timber.e(e);
                                    }
                                }
                                String latitudeParameterName = locationInput.getLatitudeParameterName();
                                if (StringUtils.isNotBlank(latitudeParameterName)) {
                                    parameters.put(latitudeParameterName, String.valueOf(locationValue.getLatitude()));
                                }
                                String longitudeParameterName = locationInput.getLongitudeParameterName();
                                if (StringUtils.isNotBlank(longitudeParameterName)) {
                                    parameters.put(longitudeParameterName, String.valueOf(locationValue.getLongitude()));
                                }
                                // The map image path is sent only when the control enables it and
                                // names a non-blank parameter.
                                if (locationInput.isIncludeMapImage()) {
                                    String mapImageParameterName = locationInput.getMapImageParameterName();
                                    if (StringUtils.isNotBlank(mapImageParameterName)) {
                                        parameters.put(mapImageParameterName, locationValue.getPath());
                                    }
                                }
                            }
                        } else if (control instanceof CodeInput) {
                            if (value instanceof SCodeValue) {
                                CodeInput codeInput = (CodeInput) control;
                                SCodeValue codeValue = (SCodeValue) value;
                                String parameterImageName = codeInput.getParameterImageName();
                                if (StringUtils.isNotBlank(parameterImageName)) {
                                    parameters.put(parameterImageName, codeValue.getPath());
                                }
                            }
                        }
                        // Every FormInput, including location and code inputs, also sends
                        // value.toString() under its parameter name. If that name matches an extra
                        // parameter above, this value replaces it.
                        String name = ((FormInput) control).getParameterName();
                        String parameterValue = value.toString();
                        if (StringUtils.isNotBlank(name) && parameterValue != null) {
                            parameters.put(name, parameterValue);
                        }
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }

        String methodType = action.getMethodType();
        String result;

        try {
            // Any exception from the request is logged and leaves the result null.
            result = getRequestor().executeExternalServerRequest(urlString, parameters, methodType);
        } catch (Exception e) {
            Timber.e(e, "on sendToServer");
            result = null;
        }
        sendToServerActionResult.setResult(result);
        sendToServerActionResult.setResponseType(responseType);
        // Success means only a non-null response, so an empty response string still counts as
        // success.
        sendToServerActionResult.setSuccess(result == null ? false : true);
        return sendToServerActionResult;
    }

    @Override
    public boolean canRunOffline() {
        // Returns false, whereas the login and payment tasks in this package return true.
        return false;
    }

    @Override
    public void run() {
        ActionResult actionResult = sendToServer(getAction(), getFormValue());
        setSuccessfullyFinished(actionResult.isSuccess());
        setActionResult(actionResult);

    }

}
