package com.solrafen.snappii.payments.util;

import java.util.Calendar;

/**
 * Checks card details on the device before they go to the card processor: the brand from the
 * number's prefix, the number's length and Luhn check digit, the expiry date and the security code.
 */
public class CreditCardValidator {

    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String MASTERCARD = "MasterCard";
    public static final String VISA = "Visa";
    public static final String UNKNOWN = "Unknown";

    /**
     * The number without the spaces and dashes people type in it.
     */
    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[\\s-]", "");
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static boolean startsWithRange(String number, int length, int from, int to) {
        if (number.length() < length) {
            return false;
        }
        int prefix = parseInt(number.substring(0, length));
        return prefix >= from && prefix <= to;
    }

    public String getType(String number) {
        String n = digits(number);
        if (!n.matches("\\d+")) {
            return UNKNOWN;
        }
        if (n.startsWith("34") || n.startsWith("37")) {
            return AMERICAN_EXPRESS;
        }
        if (startsWithRange(n, 3, 300, 305) || n.startsWith("36") || n.startsWith("38") || n.startsWith("39")) {
            return DINERS_CLUB;
        }
        if (n.startsWith("6011") || startsWithRange(n, 3, 644, 649) || n.startsWith("65")) {
            return DISCOVER;
        }
        if (startsWithRange(n, 4, 3528, 3589)) {
            return JCB;
        }
        if (startsWithRange(n, 2, 51, 55) || startsWithRange(n, 4, 2221, 2720)) {
            return MASTERCARD;
        }
        if (n.startsWith("4")) {
            return VISA;
        }
        return UNKNOWN;
    }

    /**
     * A number of 13 to 19 digits (15 for American Express, 14 for Diners Club) whose last digit
     * is its Luhn check digit.
     */
    public boolean isValidNumber(String number) {
        String n = digits(number);
        if (!n.matches("\\d{13,19}")) {
            return false;
        }
        String type = getType(n);
        if (AMERICAN_EXPRESS.equals(type) && n.length() != 15 || DINERS_CLUB.equals(type) && n.length() != 14) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = n.length() - 1; i >= 0; i--) {
            int digit = n.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    /**
     * Month 1..12 and a year of two or four digits; the card is valid until the end of that month.
     */
    public boolean isValidExpiryDate(String month, String year) {
        int m = month == null ? -1 : parseInt(month);
        int y = year == null ? -1 : parseInt(year);
        if (m < 1 || m > 12 || y < 0) {
            return false;
        }
        if (year.trim().length() <= 2) {
            y += 2000;
        }
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        int currentMonth = now.get(Calendar.MONTH) + 1;
        return y > currentYear || y == currentYear && m >= currentMonth;
    }

    /**
     * Three digits, four for American Express (three or four when the brand is unknown).
     */
    public boolean isValidCvc(String cvc, String type) {
        String c = cvc == null ? "" : cvc.trim();
        if (AMERICAN_EXPRESS.equals(type)) {
            return c.matches("\\d{4}");
        }
        return UNKNOWN.equals(type) ? c.matches("\\d{3,4}") : c.matches("\\d{3}");
    }
}
