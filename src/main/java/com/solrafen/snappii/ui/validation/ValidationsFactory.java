package com.solrafen.snappii.ui.validation;

import android.util.Patterns;

import com.solrafen.snappii.values.SValue;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The validations of the inputs. Except {@link #empty()}, a value without text passes: whether it may be empty is
 * the input's "required" setting.
 */
public final class ValidationsFactory {
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9 ()\\-.]{7,}$");
    private static final Pattern SSN = Pattern.compile("^\\d{3}-\\d{2}-\\d{4}$");
    private static final Pattern ZIP = Pattern.compile("^\\d{5}(-\\d{4})?$");

    private ValidationsFactory() {
    }

    private static boolean isBlank(SValue value) {
        return value == null || value.isEmpty() || StringUtils.isBlank(value.getTextValue());
    }

    private static Validation regex(final Pattern pattern, final String message) {
        return value -> isBlank(value) || pattern.matcher(value.getTextValue().trim()).matches()
                ? ValidationResult.OK : new ValidationResult(1, message);
    }

    public static Validation empty() {
        return value -> isBlank(value) ? new ValidationResult(1, "requiredFieldIsEmpty") : ValidationResult.OK;
    }

    public static Validation email() {
        return regex(Patterns.EMAIL_ADDRESS, "invalidEmail");
    }

    public static Validation phone() {
        return regex(PHONE, "invalidPhone");
    }

    public static Validation webAddress() {
        return regex(Patterns.WEB_URL, "invalidWebAddress");
    }

    public static Validation ssn() {
        return regex(SSN, "invalidSSN");
    }

    public static Validation zip() {
        return regex(ZIP, "invalidZip");
    }

    public static Validation customRegex(String regex) {
        return regex(Pattern.compile(regex), "invalidValue");
    }

    /** At least 6 characters, with a letter and a digit. */
    public static Validation password() {
        return value -> {
            if (isBlank(value)) {
                return ValidationResult.OK;
            }
            String text = value.getTextValue();
            boolean valid = text.length() >= 6 && text.matches(".*[A-Za-z].*") && text.matches(".*\\d.*");
            return valid ? ValidationResult.OK : new ValidationResult(1, "invalidPassword");
        };
    }

    public static Validation maxChars(final int maxChars) {
        return value -> isBlank(value) || value.getTextValue().length() <= maxChars
                ? ValidationResult.OK : new ValidationResult(1, "tooManyCharacters");
    }

    public static Validation maxNumber(final BigDecimal max) {
        return value -> {
            if (isBlank(value)) {
                return ValidationResult.OK;
            }
            try {
                BigDecimal number = new BigDecimal(value.getTextValue().trim().replaceAll("[^0-9.\\-]", ""));
                return number.compareTo(max) <= 0 ? ValidationResult.OK : new ValidationResult(1, "numberIsTooBig");
            } catch (NumberFormatException e) {
                return new ValidationResult(1, "invalidNumber");
            }
        };
    }
}
