package com.solrafen.snappii.ui.validation;

import com.solrafen.snappii.values.SValue;

/**
 * A rule that an input's value must keep; status 0 of the result means the value passed.
 */
public interface Validation {
    ValidationResult validate(SValue value);
}
