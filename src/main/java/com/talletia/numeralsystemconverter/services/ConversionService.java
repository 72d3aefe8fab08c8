package com.talletia.numeralsystemconverter.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.numeralsystemconverter.R;

import java.math.BigInteger;
import java.util.ArrayList;

/**
 * Converts a number between bases 2 to 36 (type 1) or calculates with two numbers (type 2) and
 * answers through the "receiver" extra: 2222 with "result" ("" for bad input), "instant_answer"
 * and, when "solution" is asked, "list" holding the step-by-step view; 6666 with "errorMessage" on
 * failure. Values are kept exact as a numerator and a positive denominator; only the written
 * result stops after the "rounding" preference's number of fraction digits.
 */
public class ConversionService extends IntentService {

    /** The newest request's id. Requests with another id are dropped. */
    public static volatile long ACTUAL_RUNNING_ID = 0;

    private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String[] OPERATORS = {"+", "-", "·", ":"};

    private int rounding, colorAccent;
    // The solution's steps; null when no solution is asked.
    private LinearLayout steps;

    public ConversionService() {
        super("ConversionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long id = intent.getLongExtra("id", -1);
        if (id != ACTUAL_RUNNING_ID) return;
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        Bundle answer = new Bundle();
        int code = 2222;
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            rounding = preferences.getInt("rounding", 7);
            colorAccent = intent.getIntExtra("colorAccent", 0);
            steps = null;
            if (intent.getBooleanExtra("solution", false)) {
                steps = new LinearLayout(new ContextThemeWrapper(this, preferences.getInt("AppTheme", R.style.OrangeDarkTheme)));
                steps.setOrientation(LinearLayout.VERTICAL);
            }
            String number1 = intent.getStringExtra("number1");
            int system1 = intent.getIntExtra("system1", 10), system2 = intent.getIntExtra("system2", 10);
            String result;
            switch (intent.getIntExtra("type", 0)) {
                case 1:
                    result = convert(number1, system1, system2);
                    break;
                case 2:
                    result = calculate(number1, intent.getStringExtra("number2"), system1, system2, intent.getIntExtra("system3", 10), intent.getIntExtra("method", 0));
                    break;
                default:
                    throw new IllegalArgumentException("Unknown type " + intent.getIntExtra("type", 0));
            }
            answer.putString("result", result);
            answer.putBoolean("instant_answer", intent.getBooleanExtra("instant_answer", false));
            if (steps != null) {
                if (result.isEmpty()) line(getString(R.string.inputError), false);
                ArrayList<View> list = new ArrayList<>();
                list.add(steps);
                answer.putSerializable("list", list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 6666;
            answer.putString("errorMessage", String.valueOf(e));
        }
        // A newer request may have come in while this one was worked out.
        if (id == ACTUAL_RUNNING_ID) receiver.send(code, answer);
    }

    private String convert(String number, int system1, int system2) {
        BigInteger[] value = parse(number, system1);
        if (value == null) return "";
        explainToDecimal(number, system1, value);
        String result = toBase(value, system2, steps != null);
        line(getString(R.string.solution_result) + " " + number + " (" + system1 + ") = " + result + " (" + system2 + ")", true);
        return result;
    }

    private String calculate(String number1, String number2, int system1, int system2, int system3, int method) {
        BigInteger[] a = parse(number1, system1), b = parse(number2, system2), value;
        if (a == null || b == null || (method == 3 && b[0].signum() == 0)) return "";
        explainToDecimal(number1, system1, a);
        explainToDecimal(number2, system2, b);
        switch (method) {
            case 0:
                value = new BigInteger[]{a[0].multiply(b[1]).add(b[0].multiply(a[1])), a[1].multiply(b[1])};
                break;
            case 1:
                value = new BigInteger[]{a[0].multiply(b[1]).subtract(b[0].multiply(a[1])), a[1].multiply(b[1])};
                break;
            case 2:
                value = new BigInteger[]{a[0].multiply(b[0]), a[1].multiply(b[1])};
                break;
            case 3:
                // a/b : c/d = ad/bc, with the sign moved to the numerator
                value = new BigInteger[]{a[0].multiply(b[1]).multiply(BigInteger.valueOf(b[0].signum())), a[1].multiply(b[0].abs())};
                break;
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
        if (steps != null) {
            line(getString(R.string.solution_operation), false);
            line(toBase(a, 10, false) + " " + OPERATORS[method] + " " + toBase(b, 10, false) + " = " + toBase(value, 10, false), true);
        }
        String result = toBase(value, system3, steps != null);
        line(getString(R.string.solution_result) + " " + number1 + " (" + system1 + ") " + OPERATORS[method] + " " + number2 + " (" + system2 + ") = " + result + " (" + system3 + ")", true);
        return result;
    }

    /**
     * Reads an optional '-', digits valid in the base and at most one '.'; at least one digit is
     * needed. Returns {numerator, denominator}, or null for bad input.
     */
    private static BigInteger[] parse(String number, int base) {
        if (number == null) return null;
        String digits = number.startsWith("-") ? number.substring(1) : number;
        int point = digits.indexOf('.');
        if (point != digits.lastIndexOf('.') || digits.replace(".", "").isEmpty()) return null;
        BigInteger radix = BigInteger.valueOf(base), numerator = BigInteger.ZERO;
        for (char c : digits.replace(".", "").toCharArray()) {
            int digit = DIGITS.indexOf(Character.toUpperCase(c));
            if (digit < 0 || digit >= base) return null;
            numerator = numerator.multiply(radix).add(BigInteger.valueOf(digit));
        }
        BigInteger denominator = point < 0 ? BigInteger.ONE : radix.pow(digits.length() - point - 1);
        return new BigInteger[]{number.startsWith("-") ? numerator.negate() : numerator, denominator};
    }

    /**
     * Writes the value in the base: the whole part by repeated division, the fraction by repeated
     * multiplication up to the rounding's digits, with trailing zeros dropped. With explain, each
     * division and multiplication becomes a step of the solution.
     */
    private String toBase(BigInteger[] value, int base, boolean explain) {
        BigInteger radix = BigInteger.valueOf(base);
        BigInteger[] whole = value[0].abs().divideAndRemainder(value[1]);
        if (explain) line(getString(R.string.solution_whole_part, whole[0].toString(), base), false);
        StringBuilder digits = new StringBuilder();
        BigInteger rest = whole[0];
        do {
            BigInteger[] division = rest.divideAndRemainder(radix);
            char digit = DIGITS.charAt(division[1].intValue());
            if (explain) line(rest + " : " + base + " = " + division[0] + ", " + getString(R.string.solution_remainder) + " " + division[1] + " → " + digit, false);
            digits.insert(0, digit);
            rest = division[0];
        } while (rest.signum() > 0);
        if (explain) line(getString(R.string.solution_digits) + " " + digits, true);
        rest = whole[1];
        if (explain && rest.signum() > 0) line(getString(R.string.solution_fraction_part, toBase(new BigInteger[]{rest, value[1]}, 10, false), base), false);
        int wholeLength = digits.length();
        for (int i = 0; i < rounding && rest.signum() > 0; i++) {
            BigInteger[] product = rest.multiply(radix).divideAndRemainder(value[1]);
            char digit = DIGITS.charAt(product[0].intValue());
            if (explain) line(toBase(new BigInteger[]{rest, value[1]}, 10, false) + " · " + base + " = " + toBase(new BigInteger[]{rest.multiply(radix), value[1]}, 10, false) + " → " + digit, false);
            digits.append(i == 0 ? "." : "").append(digit);
            rest = product[1];
        }
        if (explain && digits.length() > wholeLength) line(getString(R.string.solution_digits) + " " + digits.substring(wholeLength), true);
        String result = digits.indexOf(".") < 0 ? digits.toString() : digits.toString().replaceAll("\\.?0+$", "");
        return value[0].signum() < 0 && !result.equals("0") ? "-" + result : result;
    }

    /** Adds the weighted sum of the number's digits as the solution's step into base 10. */
    private void explainToDecimal(String number, int base, BigInteger[] value) {
        if (steps == null) return;
        line(getString(R.string.solution_to_decimal, number, base), false);
        String digits = number.replace("-", "");
        int point = digits.indexOf('.') < 0 ? digits.length() : digits.indexOf('.');
        digits = digits.replace(".", "");
        StringBuilder sum = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            sum.append(i > 0 ? " + " : "").append(DIGITS.indexOf(Character.toUpperCase(digits.charAt(i)))).append("·").append(base).append("^").append(point - 1 - i);
        }
        line((value[0].signum() < 0 ? "-(" + sum + ")" : sum) + " = " + toBase(value, 10, false), true);
    }

    /** Adds one line to the solution, in the accent colour when it is a step's result. */
    private void line(String text, boolean result) {
        if (steps == null) return;
        TextView textView = new TextView(steps.getContext());
        textView.setText(text);
        textView.setPadding(0, 4, 0, 4);
        if (result) textView.setTextColor(colorAccent);
        steps.addView(textView);
    }
}
