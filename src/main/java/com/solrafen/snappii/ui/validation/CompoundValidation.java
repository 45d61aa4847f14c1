package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the given validations; the first one that fails gives the result.
 */
public class CompoundValidation implements Validation {
    private final List<Validation> validations = new ArrayList<>();

    public void add(Validation validation) {
        validations.add(validation);
    }

    public boolean isEmpty() {
        return validations.isEmpty();
    }

    @Override
    public ValidationResult validate(SValue value) {
        for (Validation validation : validations) {
            ValidationResult result = validation.validate(value);
            if (result.getStatus() != 0) {
                return result;
            }
        }
        return ValidationResult.OK;
    }
}
