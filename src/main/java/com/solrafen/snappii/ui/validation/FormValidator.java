package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.List;

/**
 * Validates the inputs of a form before it is saved or submitted: a visible, enabled input that is required must
 * not be empty, and its value must pass the input's validations. The first failing input gives the result.
 */
public class FormValidator {

    public ValidationResult validateForm(List<FormInput> inputs, SFormValue formValue) {
        for (FormInput input : inputs) {
            SValue value = formValue.getValueByControlId(input.getControlId());
            if (value != null && (!value.isVisible() || !value.isEnabled())) {
                continue;
            }
            ValidationResult result = validateInput(input, value);
            if (result.getStatus() != 0) {
                return new ValidationResult(result.getStatus(), result.getMessage(), input.getControlId(), 0);
            }
        }
        return ValidationResult.OK;
    }

    private ValidationResult validateInput(FormInput input, SValue value) {
        if (input.isRequired()) {
            ValidationResult result = ValidationsFactory.empty().validate(value);
            if (result.getStatus() != 0) {
                return result;
            }
        }
        if (value == null) {
            return ValidationResult.OK;
        }
        for (Validation validation : input.getValidations()) {
            ValidationResult result = validation.validate(value);
            if (result.getStatus() != 0) {
                return result;
            }
        }
        return ValidationResult.OK;
    }
}
