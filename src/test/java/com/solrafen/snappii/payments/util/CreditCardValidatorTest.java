package com.solrafen.snappii.payments.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The card checks made on the device before a charge. */
public class CreditCardValidatorTest {
    private final CreditCardValidator validator = new CreditCardValidator();

    @Test
    public void numbersNeedTheLuhnDigitAndTheirBrandsLength() {
        assertTrue(validator.isValidNumber("4242-4242 4242 4242"));
        assertFalse(validator.isValidNumber("4242 4242 4242 4241"));
        assertTrue(validator.isValidNumber("378282246310005"));
        assertFalse(validator.isValidNumber("3782822463100052")); // Amex has 15 digits, even with a right check digit
        assertFalse(validator.isValidNumber("4242 4242 42"));
        assertEquals(CreditCardValidator.AMERICAN_EXPRESS, validator.getType("378282246310005"));
        assertEquals(CreditCardValidator.MASTERCARD, validator.getType("2221000000000009"));
        assertEquals(CreditCardValidator.DISCOVER, validator.getType("6011111111111117"));
        assertEquals(CreditCardValidator.UNKNOWN, validator.getType("9111111111111111"));
    }

    @Test
    public void aCardIsValidUntilTheEndOfItsMonthAndItsCodeHasTheBrandsLength() {
        Calendar now = Calendar.getInstance();
        String month = String.valueOf(now.get(Calendar.MONTH) + 1);
        int year = now.get(Calendar.YEAR);
        assertTrue(validator.isValidExpiryDate(month, String.valueOf(year)));
        assertTrue(validator.isValidExpiryDate(month, String.valueOf(year % 100)));
        assertFalse(validator.isValidExpiryDate(month, String.valueOf(year - 1)));
        assertFalse(validator.isValidExpiryDate("13", String.valueOf(year + 1)));
        assertTrue(validator.isValidCvc("1234", CreditCardValidator.AMERICAN_EXPRESS));
        assertFalse(validator.isValidCvc("123", CreditCardValidator.AMERICAN_EXPRESS));
        assertFalse(validator.isValidCvc("1234", CreditCardValidator.VISA));
    }
}
