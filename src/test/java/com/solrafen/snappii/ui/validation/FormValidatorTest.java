package com.solrafen.snappii.ui.validation;

import static org.junit.Assert.assertEquals;

import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

/** The validation rules of the form inputs, and how a form's inputs are validated before a submit. */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    @Test
    public void validationsRefuseBadTextsWithTheirMessagesAndPassBlankOnes() {
        check(ValidationsFactory.email(), "invalidEmail", "ann@example.com", "ann@", "ann example.com");
        check(ValidationsFactory.phone(), "invalidPhone", "+1 (555) 010-0100", "12ab", "555");
        check(ValidationsFactory.ssn(), "invalidSSN", "123-45-6789", "123456789", "123-45-678");
        check(ValidationsFactory.zip(), "invalidZip", "12345-6789", "1234", "12345-67");
        check(ValidationsFactory.zip(), "invalidZip", "12345");
        check(ValidationsFactory.webAddress(), "invalidWebAddress", "http://example.com/a", "not a site");
        check(ValidationsFactory.customRegex("[A-Z]{3}\\d"), "invalidValue", " ABC1 ", "ABC", "abc1");
        check(ValidationsFactory.password(), "invalidPassword", "abc123", "abcdef", "12345", "ab1");
        check(ValidationsFactory.maxChars(5), "tooManyCharacters", "abcde", "abcdef");
        check(ValidationsFactory.maxNumber(new BigDecimal("100")), "numberIsTooBig", "$100.00", "100.01", "$1,150");
        check(ValidationsFactory.maxNumber(new BigDecimal("100")), "invalidNumber", "99.5", "ten");

        assertEquals("requiredFieldIsEmpty", ValidationsFactory.empty().validate(text("  ")).getMessage());
        assertEquals("requiredFieldIsEmpty", ValidationsFactory.empty().validate(null).getMessage());
        SValue emptied = text("old");
        emptied.setEmpty(true);
        assertEquals(1, ValidationsFactory.empty().validate(emptied).getStatus());
        assertEquals(0, ValidationsFactory.empty().validate(text("x")).getStatus());

        CompoundValidation compound = new CompoundValidation();
        compound.add(ValidationsFactory.email());
        compound.add(ValidationsFactory.maxChars(8));
        assertEquals("tooManyCharacters", compound.validate(text("ann@example.com")).getMessage());
        assertEquals("invalidEmail", compound.validate(text("ann")).getMessage());
        assertEquals(0, compound.validate(text("a@b.io")).getStatus());
    }

    @Test
    public void formValidatorReportsTheFirstFailingVisibleEnabledInput() {
        TextInput name = input("name", true);
        TextInput email = input("email", false);
        email.getValidations().add(ValidationsFactory.email());
        TextInput hidden = input("hidden", true);
        TextInput disabled = input("disabled", true);
        SFormValue form = new SFormValue("form");
        form.addControlValue(text("name", ""));
        form.addControlValue(text("email", "bad"));
        SValue hiddenValue = text("hidden", "");
        hiddenValue.setVisible(false);
        form.addControlValue(hiddenValue);
        SValue disabledValue = text("disabled", "");
        disabledValue.setEnabled(false);
        form.addControlValue(disabledValue);
        FormValidator validator = new FormValidator();

        ValidationResult result = validator.validateForm(Arrays.<FormInput>asList(hidden, disabled, name, email), form);
        assertEquals("name", result.getControlId());
        assertEquals("requiredFieldIsEmpty", result.getMessage());

        form.getValueByControlId("name").setTextValue("Depot");
        result = validator.validateForm(Arrays.<FormInput>asList(hidden, disabled, name, email), form);
        assertEquals("email", result.getControlId());
        assertEquals("invalidEmail", result.getMessage());

        form.getValueByControlId("email").setTextValue("");
        assertEquals(0, validator.validateForm(Arrays.<FormInput>asList(hidden, disabled, name, email), form).getStatus());
        assertEquals("missing", validator.validateForm(Arrays.<FormInput>asList(name, input("missing", true)), form).getControlId());
    }

    private static void check(Validation validation, String message, String good, String... bad) {
        assertEquals(good, 0, validation.validate(text(good)).getStatus());
        assertEquals(0, validation.validate(text("")).getStatus());
        for (String text : bad) {
            ValidationResult result = validation.validate(text(text));
            assertEquals(text, 1, result.getStatus());
            assertEquals(text, message, result.getMessage());
        }
    }

    private static TextInput input(String controlId, boolean required) {
        TextInput input = new TextInput();
        input.setControlId(controlId);
        input.setRequired(required);
        return input;
    }

    private static SValue text(String text) {
        return text("c", text);
    }

    private static SValue text(String controlId, String text) {
        SValue value = new SValue(controlId);
        value.setTextValue(text);
        return value;
    }
}
