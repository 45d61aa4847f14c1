package com.solrafen.snappii.formulas;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SNumericValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates the config's formulas over a form's values.
 * <p>
 * A variable is a field's name in angle brackets, &lt;Price&gt; (a name holds none of &lt;&gt;(),"' and
 * starts with no space or =); &lt;Table.Column&gt; is the list of a
 * table input's column (for SUM, AVG, MIN, MAX, COUNT), &lt;Place.latitude&gt; / .longitude / .address
 * parts of a location; &lt;user.*&gt; and &lt;device.*&gt; are the user's and the device's values,
 * &lt;submissions&gt; the number of unfinished submissions. An empty field is empty ("" in text, 0 in
 * arithmetic). Literals: numbers, "text" or 'text', TRUE, FALSE. Operators by precedence:
 * OR ||, AND &&, NOT !, comparisons = == != &lt;&gt; &lt; &lt;= &gt; &gt;=, &amp; (joins text), + -, * / %, ^,
 * unary minus. + joins when one side is text that is no number. A date minus a date gives days, a
 * date plus a number adds days. Functions (any case): IF, AND, OR, NOT, ISEMPTY, SUM, AVG (AVERAGE),
 * MIN, MAX, COUNT, ROUND, FLOOR, CEILING, ABS, SQRT, POWER, CONCAT (CONCATENATE), LEN, UPPER, LOWER,
 * TRIM, LEFT, RIGHT, CONTAINS, NUMBER, TEXT, TODAY, NOW, DATE(y, m, d), YEAR, MONTH, DAY, DAYS(a, b),
 * ADDDAYS(d, n). Values are BigDecimal, String, Boolean, Calendar, List or null (empty).
 */
public class FormulasEngine {
    public static final Pattern variablesPattern = Pattern.compile("<([^<>\\s=(),\"'][^<>(),\"']*)>");
    private static final MathContext MATH = MathContext.DECIMAL64;

    private final SFormValue formValue;
    private final Map<String, String> controlNames;
    private final boolean lookInParent;

    public FormulasEngine(SFormValue formValue, Map<String, String> controlNames, boolean lookInParent) {
        this.formValue = formValue;
        this.controlNames = controlNames;
        this.lookInParent = lookInParent;
    }

    /**
     * @throws IllegalArgumentException when the formula cannot be read
     */
    public Object evaluate(String formula) {
        if (formula == null || formula.trim().isEmpty()) {
            return null;
        }
        String text = formula;
        if (text.contains("<user")) {
            SnappiiApplication app = SnappiiApplication.getInstance();
            UserLoginInfo user = app != null ? app.getUserInfo() : null;
            text = UserLoginInfo.replaceUserTags(text, user, true);
        }
        Parser parser = new Parser(text);
        Object result = parser.parseExpression();
        parser.expectEnd();
        return result;
    }

    // ---- variables

    Object getVariable(String name) {
        if (name.startsWith("device.")) {
            return Utils.replaceDeviceTags("<" + name + ">");
        }
        if (name.startsWith("submissions")) {
            return BigDecimal.valueOf(SubmitUtils.getUnfinishedSubmissionsCount());
        }
        String[] parts = name.split("\\.", 2);
        SValue value = findValue(parts[0]);
        if (parts.length == 1) {
            return fromValue(value);
        }
        String part = parts[1];
        if (value instanceof STableValueBase) {
            List<Object> column = new ArrayList<>();
            for (SFormValue row : ((STableValueBase) value).getRows()) {
                column.add(fromValue(findRowValue(value.getControlId(), row, part)));
            }
            return column;
        }
        if (value instanceof SLocationValue && !value.isEmpty()) {
            SLocationValue location = (SLocationValue) value;
            switch (part.toLowerCase(Locale.US)) {
                case "latitude":
                    return BigDecimal.valueOf(location.getLatitude());
                case "longitude":
                    return BigDecimal.valueOf(location.getLongitude());
                case "address":
                    return location.getDescription();
                default:
                    return location.toString();
            }
        }
        if (value instanceof SListValue && "count".equalsIgnoreCase(part)) {
            return BigDecimal.valueOf(((SListValue) value).getData().size());
        }
        return fromValue(value);
    }

    private SValue findValue(String name) {
        for (SFormValue form = formValue; form != null; form = lookInParent ? form.getParentValue() : null) {
            String controlId = form == formValue && controlNames != null ? controlNames.get(name) : null;
            if (controlId != null) {
                SValue value = form.getValueByControlId(controlId);
                if (value != null) {
                    return value;
                }
            }
            SValue value = findByName(form, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static SValue findByName(SFormValue form, String name) {
        Config config = SnappiiApplication.getConfig();
        for (SValue value : form.getValues()) {
            if (name.equals(value.getControlId())) {
                return value;
            }
            Control control = config != null ? config.getControlById(value.getControlId()) : null;
            if (control != null && name.equals(control.getName())) {
                return value;
            }
        }
        return null;
    }

    private static SValue findRowValue(String tableId, SFormValue row, String column) {
        Config config = SnappiiApplication.getConfig();
        Control table = config != null ? config.getControlById(tableId) : null;
        if (table != null && table.getControls() != null) {
            for (Control control : table.getControls()) {
                if (column.equals(control.getName())) {
                    return row.getValueByControlId(control.getControlId());
                }
            }
        }
        return findByName(row, column);
    }

    /**
     * A form value as a formula value.
     */
    public static Object fromValue(SValue value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value instanceof SNumericValue) {
            return ((SNumericValue) value).decimalValue();
        }
        if (value instanceof SCalendarValue) {
            Calendar calendar = ((SCalendarValue) value).getCalendar();
            return calendar != null ? calendar.clone() : null;
        }
        if (value instanceof SBooleanValue) {
            return ((SBooleanValue) value).isChecked();
        }
        if (value instanceof SRadioInputValue) {
            return ((SRadioInputValue) value).isChecked();
        }
        if (value instanceof STableValueBase) {
            return BigDecimal.valueOf(((STableValueBase) value).getRows().size());
        }
        if (value instanceof SLocationValue) {
            return value.toString();
        }
        return value.getTextValue();
    }

    // ---- conversions

    public static boolean toBoolean(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        if (value instanceof List) {
            return !((List) value).isEmpty();
        }
        if (value instanceof Calendar) {
            return true;
        }
        String text = value.toString().trim();
        return !(text.isEmpty() || "false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text) || "0".equals(text));
    }

    /**
     * @return the number, null when the value is no number (text that reads as one counts)
     */
    public static BigDecimal toNumber(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Calendar) {
            return BigDecimal.valueOf(((Calendar) value).getTimeInMillis()).divide(BigDecimal.valueOf(86400000L), MATH);
        }
        if (value instanceof List) {
            return null;
        }
        String text = value.toString().trim();
        if (!text.matches("[-+]?[$€£]?[0-9][0-9,]*(\\.[0-9]+)?([eE][-+]?[0-9]+)?|[-+]?\\.[0-9]+")) {
            return null;
        }
        return SNumericValue.parse(text);
    }

    private static BigDecimal number(Object value) {
        BigDecimal number = toNumber(value);
        return number != null ? number : BigDecimal.ZERO;
    }

    public static String toText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof BigDecimal) {
            return formatNumber((BigDecimal) value);
        }
        if (value instanceof Calendar) {
            return DateTimeUtils.convertDateToLocalString(((Calendar) value).getTime(), "datetime");
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (List) value) {
                String text = toText(item);
                if (!text.isEmpty()) {
                    sb.append(sb.length() > 0 ? ", " : "").append(text);
                }
            }
            return sb.toString();
        }
        return value.toString();
    }

    /**
     * A number without trailing zeros and without exponent ("2.5", "10").
     */
    public static String formatNumber(BigDecimal number) {
        BigDecimal stripped = number.stripTrailingZeros();
        if (stripped.scale() < 0) {
            stripped = stripped.setScale(0);
        }
        return stripped.toPlainString();
    }

    public static Calendar toCalendar(Object value) {
        if (value instanceof Calendar) {
            return (Calendar) value;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            for (String type : new String[]{"datetime", "date", "time"}) {
                Date date = DateTimeUtils.localStringToDate((String) value, type);
                if (date != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    return calendar;
                }
            }
        }
        return null;
    }

    private static boolean isEmpty(Object value) {
        return value == null || (value instanceof String && ((String) value).isEmpty())
                || (value instanceof List && ((List) value).isEmpty());
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Calendar || b instanceof Calendar) {
            Calendar ca = toCalendar(a);
            Calendar cb = toCalendar(b);
            if (ca != null && cb != null) {
                return ca.compareTo(cb);
            }
        }
        BigDecimal na = toNumber(a);
        BigDecimal nb = toNumber(b);
        if ((na != null || isEmpty(a)) && (nb != null || isEmpty(b)) && !(isEmpty(a) && isEmpty(b))) {
            return number(a).compareTo(number(b));
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        return toText(a).compareToIgnoreCase(toText(b));
    }

    private static List<Object> flatten(List<Object> args) {
        List<Object> result = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof List) {
                result.addAll(flatten((List<Object>) arg));
            } else {
                result.add(arg);
            }
        }
        return result;
    }

    private static Object add(Object a, Object b) {
        if (a instanceof Calendar && toNumber(b) != null) {
            return addDays((Calendar) a, toNumber(b));
        }
        if (b instanceof Calendar && toNumber(a) != null) {
            return addDays((Calendar) b, toNumber(a));
        }
        if ((a instanceof String && !isEmpty(a) && toNumber(a) == null) || (b instanceof String && !isEmpty(b) && toNumber(b) == null)) {
            return toText(a) + toText(b);
        }
        return number(a).add(number(b), MATH);
    }

    private static Object subtract(Object a, Object b) {
        if (a instanceof Calendar && b instanceof Calendar) {
            return daysBetween((Calendar) a, (Calendar) b);
        }
        if (a instanceof Calendar && toNumber(b) != null) {
            return addDays((Calendar) a, toNumber(b).negate());
        }
        return number(a).subtract(number(b), MATH);
    }

    private static Calendar addDays(Calendar calendar, BigDecimal days) {
        Calendar result = (Calendar) calendar.clone();
        result.add(Calendar.DAY_OF_YEAR, days.intValue());
        BigDecimal fraction = days.subtract(BigDecimal.valueOf(days.intValue()));
        if (fraction.signum() != 0) {
            result.add(Calendar.MINUTE, fraction.multiply(BigDecimal.valueOf(1440)).intValue());
        }
        return result;
    }

    private static BigDecimal daysBetween(Calendar a, Calendar b) {
        long millis = a.getTimeInMillis() - b.getTimeInMillis()
                + a.get(Calendar.DST_OFFSET) - b.get(Calendar.DST_OFFSET);
        return BigDecimal.valueOf(millis).divide(BigDecimal.valueOf(86400000L), 6, RoundingMode.HALF_UP);
    }

    private Object call(String name, List<Object> args) {
        String fn = name.toUpperCase(Locale.US);
        List<Object> all;
        switch (fn) {
            case "IF":
                check(fn, args, 2, 3);
                return toBoolean(args.get(0)) ? args.get(1) : (args.size() > 2 ? args.get(2) : null);
            case "AND":
                for (Object arg : flatten(args)) {
                    if (!toBoolean(arg)) {
                        return false;
                    }
                }
                return true;
            case "OR":
                for (Object arg : flatten(args)) {
                    if (toBoolean(arg)) {
                        return true;
                    }
                }
                return false;
            case "NOT":
                check(fn, args, 1, 1);
                return !toBoolean(args.get(0));
            case "ISEMPTY":
            case "ISBLANK":
                check(fn, args, 1, 1);
                return isEmpty(args.get(0));
            case "SUM": {
                BigDecimal sum = BigDecimal.ZERO;
                for (Object arg : flatten(args)) {
                    sum = sum.add(number(arg), MATH);
                }
                return sum;
            }
            case "AVG":
            case "AVERAGE": {
                BigDecimal sum = BigDecimal.ZERO;
                int count = 0;
                for (Object arg : flatten(args)) {
                    if (!isEmpty(arg)) {
                        sum = sum.add(number(arg), MATH);
                        count++;
                    }
                }
                return count == 0 ? null : sum.divide(BigDecimal.valueOf(count), MATH);
            }
            case "MIN":
            case "MAX": {
                Object best = null;
                for (Object arg : flatten(args)) {
                    if (!isEmpty(arg) && (best == null || (compare(arg, best) < 0) == "MIN".equals(fn))) {
                        best = arg;
                    }
                }
                return best instanceof String && toNumber(best) != null ? toNumber(best) : best;
            }
            case "COUNT": {
                int count = 0;
                for (Object arg : flatten(args)) {
                    if (!isEmpty(arg)) {
                        count++;
                    }
                }
                return BigDecimal.valueOf(count);
            }
            case "ROUND": {
                check(fn, args, 1, 2);
                int digits = args.size() > 1 ? number(args.get(1)).intValue() : 0;
                return args.get(0) == null ? null : number(args.get(0)).setScale(digits, RoundingMode.HALF_UP);
            }
            case "FLOOR":
                check(fn, args, 1, 1);
                return number(args.get(0)).setScale(0, RoundingMode.FLOOR);
            case "CEILING":
            case "CEIL":
                check(fn, args, 1, 1);
                return number(args.get(0)).setScale(0, RoundingMode.CEILING);
            case "ABS":
                check(fn, args, 1, 1);
                return number(args.get(0)).abs();
            case "SQRT":
                check(fn, args, 1, 1);
                return new BigDecimal(Math.sqrt(number(args.get(0)).doubleValue()), MATH);
            case "POWER":
            case "POW":
                check(fn, args, 2, 2);
                return power(args.get(0), args.get(1));
            case "CONCAT":
            case "CONCATENATE": {
                StringBuilder sb = new StringBuilder();
                for (Object arg : args) {
                    sb.append(toText(arg));
                }
                return sb.toString();
            }
            case "LEN":
            case "LENGTH":
                check(fn, args, 1, 1);
                return BigDecimal.valueOf(toText(args.get(0)).length());
            case "UPPER":
                check(fn, args, 1, 1);
                return toText(args.get(0)).toUpperCase(Locale.getDefault());
            case "LOWER":
                check(fn, args, 1, 1);
                return toText(args.get(0)).toLowerCase(Locale.getDefault());
            case "TRIM":
                check(fn, args, 1, 1);
                return toText(args.get(0)).trim();
            case "LEFT":
            case "RIGHT": {
                check(fn, args, 2, 2);
                String text = toText(args.get(0));
                int n = Math.max(0, Math.min(text.length(), number(args.get(1)).intValue()));
                return "LEFT".equals(fn) ? text.substring(0, n) : text.substring(text.length() - n);
            }
            case "CONTAINS":
                check(fn, args, 2, 2);
                return toText(args.get(0)).toLowerCase(Locale.getDefault()).contains(toText(args.get(1)).toLowerCase(Locale.getDefault()));
            case "NUMBER":
            case "VALUE":
                check(fn, args, 1, 1);
                return args.get(0) == null ? null : SNumericValue.parse(toText(args.get(0)));
            case "TEXT":
                check(fn, args, 1, 1);
                return toText(args.get(0));
            case "TODAY": {
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                return today;
            }
            case "NOW":
                return Calendar.getInstance();
            case "DATE": {
                check(fn, args, 3, 3);
                Calendar date = Calendar.getInstance();
                date.clear();
                date.set(number(args.get(0)).intValue(), number(args.get(1)).intValue() - 1, number(args.get(2)).intValue());
                return date;
            }
            case "YEAR":
            case "MONTH":
            case "DAY": {
                check(fn, args, 1, 1);
                Calendar date = toCalendar(args.get(0));
                if (date == null) {
                    return null;
                }
                int field = "YEAR".equals(fn) ? date.get(Calendar.YEAR)
                        : "MONTH".equals(fn) ? date.get(Calendar.MONTH) + 1 : date.get(Calendar.DAY_OF_MONTH);
                return BigDecimal.valueOf(field);
            }
            case "DAYS": {
                check(fn, args, 2, 2);
                Calendar a = toCalendar(args.get(0));
                Calendar b = toCalendar(args.get(1));
                return a == null || b == null ? null : daysBetween(a, b).setScale(0, RoundingMode.HALF_UP);
            }
            case "ADDDAYS": {
                check(fn, args, 2, 2);
                Calendar date = toCalendar(args.get(0));
                return date == null ? null : addDays(date, number(args.get(1)));
            }
            default:
                throw new IllegalArgumentException("Unknown function " + name);
        }
    }

    private static Object power(Object a, Object b) {
        BigDecimal exponent = number(b);
        if (exponent.signum() >= 0 && exponent.stripTrailingZeros().scale() <= 0 && exponent.intValue() < 1000) {
            return number(a).pow(exponent.intValue(), MATH);
        }
        return new BigDecimal(Math.pow(number(a).doubleValue(), exponent.doubleValue()), MATH);
    }

    private static void check(String name, List<Object> args, int min, int max) {
        if (args.size() < min || args.size() > max) {
            throw new IllegalArgumentException("Wrong number of arguments of " + name);
        }
    }

    // ---- parser: evaluates while it reads

    private class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        void expectEnd() {
            skipSpaces();
            if (pos < text.length()) {
                throw error("Unexpected " + text.substring(pos));
            }
        }

        Object parseExpression() {
            Object left = parseAnd();
            while (matchWord("OR") || match("||")) {
                Object right = parseAnd();
                left = toBoolean(left) || toBoolean(right);
            }
            return left;
        }

        private Object parseAnd() {
            Object left = parseNot();
            while (matchWord("AND") || match("&&")) {
                Object right = parseNot();
                left = toBoolean(left) && toBoolean(right);
            }
            return left;
        }

        private Object parseNot() {
            if (matchWord("NOT") || (peek('!') && !peekAt(1, '=') && match("!"))) {
                return !toBoolean(parseNot());
            }
            return parseComparison();
        }

        private Object parseComparison() {
            Object left = parseConcat();
            String[] operators = {"==", "!=", "<>", "<=", ">=", "=", "<", ">"};
            for (String operator : operators) {
                if (!isVariableAhead() && match(operator)) {
                    Object right = parseConcat();
                    switch (operator) {
                        case "==":
                        case "=":
                            return compare(left, right) == 0;
                        case "!=":
                        case "<>":
                            return compare(left, right) != 0;
                        case "<=":
                            return compare(left, right) <= 0;
                        case ">=":
                            return compare(left, right) >= 0;
                        case "<":
                            return compare(left, right) < 0;
                        default:
                            return compare(left, right) > 0;
                    }
                }
            }
            return left;
        }

        private Object parseConcat() {
            Object left = parseAdditive();
            while (!peekAt(1, '&') && match("&")) {
                left = toText(left) + toText(parseAdditive());
            }
            return left;
        }

        private Object parseAdditive() {
            Object left = parseMultiplicative();
            while (true) {
                if (match("+")) {
                    left = add(left, parseMultiplicative());
                } else if (match("-")) {
                    left = subtract(left, parseMultiplicative());
                } else {
                    return left;
                }
            }
        }

        private Object parseMultiplicative() {
            Object left = parseUnary();
            while (true) {
                if (match("*")) {
                    left = number(left).multiply(number(parseUnary()), MATH);
                } else if (match("/")) {
                    BigDecimal divisor = number(parseUnary());
                    left = divisor.signum() == 0 ? null : number(left).divide(divisor, MATH);
                } else if (match("%")) {
                    BigDecimal divisor = number(parseUnary());
                    left = divisor.signum() == 0 ? null : number(left).remainder(divisor, MATH);
                } else {
                    return left;
                }
            }
        }

        private Object parseUnary() {
            if (match("-")) {
                Object value = parseUnary();
                return value == null ? null : number(value).negate();
            }
            if (match("+")) {
                return parseUnary();
            }
            Object base = parsePrimary();
            if (match("^")) {
                return power(base, parseUnary());
            }
            return base;
        }

        private Object parsePrimary() {
            skipSpaces();
            if (pos >= text.length()) {
                throw error("Unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '(') {
                pos++;
                Object value = parseExpression();
                expect(')');
                return value;
            }
            if (c == '<') {
                Matcher m = variablesPattern.matcher(text);
                if (m.find(pos) && m.start() == pos) {
                    pos = m.end();
                    return getVariable(m.group(1).trim());
                }
                throw error("Bad variable");
            }
            if (c == '"' || c == '\'') {
                return readString(c);
            }
            if (Character.isDigit(c) || c == '.') {
                int start = pos;
                while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                    pos++;
                }
                return new BigDecimal(text.substring(start, pos));
            }
            if (Character.isLetter(c) || c == '_') {
                int start = pos;
                while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
                    pos++;
                }
                String word = text.substring(start, pos);
                if ("STRING".equals(word) && peek('{')) {
                    pos++;
                    skipSpaces();
                    String value = readString(text.charAt(pos));
                    expect('}');
                    return value;
                }
                if ("TRUE".equalsIgnoreCase(word)) {
                    return true;
                }
                if ("FALSE".equalsIgnoreCase(word)) {
                    return false;
                }
                expect('(');
                List<Object> args = new ArrayList<>();
                skipSpaces();
                if (!peek(')')) {
                    do {
                        args.add(parseExpression());
                    } while (match(","));
                }
                expect(')');
                return call(word, args);
            }
            throw error("Unexpected " + c);
        }

        private String readString(char quote) {
            if (quote != '"' && quote != '\'') {
                throw error("Text expected");
            }
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < text.length() && text.charAt(pos) != quote) {
                sb.append(text.charAt(pos++));
            }
            if (pos >= text.length()) {
                throw error("Unclosed text");
            }
            pos++;
            return sb.toString();
        }

        private boolean isVariableAhead() {
            skipSpaces();
            Matcher m = variablesPattern.matcher(text);
            return pos < text.length() && text.charAt(pos) == '<' && m.find(pos) && m.start() == pos;
        }

        private boolean match(String token) {
            skipSpaces();
            if (text.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private boolean matchWord(String word) {
            skipSpaces();
            int end = pos + word.length();
            if (text.regionMatches(true, pos, word, 0, word.length())
                    && (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)))
                    && !(end < text.length() && text.charAt(end) == '(')) {
                pos = end;
                return true;
            }
            return false;
        }

        private boolean peek(char c) {
            skipSpaces();
            return pos < text.length() && text.charAt(pos) == c;
        }

        private boolean peekAt(int offset, char c) {
            skipSpaces();
            return pos + offset < text.length() && text.charAt(pos + offset) == c;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("'" + c + "' expected");
            }
            pos++;
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " in formula: " + text);
        }
    }
}
