/*
 * Tests that call ConversionService.onHandleIntent directly with hand-built intents. Type 1 is a
 * conversion and type 2 is a calculation. run() adds a ResultReceiver and the current
 * ACTUAL_RUNNING_ID, then stores the result code and bundle in fields. convert and calculate wrap
 * run() and return only the "result" string, which is empty whenever the input is refused.
 */
package com.talletia.numeralsystemconverter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The engine's rules: digits per base, sign, fraction, rounding, operations and stale requests. */
@RunWith(RobolectricTestRunner.class)
public class ConversionServiceTest {

    /**
     * Both fields are reset by each run, so a request that is never answered leaves them at 0 and
     * null.
     */
    private int code;
    private Bundle answer;

    private Bundle run(Intent intent) {
        code = 0;
        answer = null;
        // With a null handler, ResultReceiver calls onReceiveResult on the sending thread, so the
        // fields are set before run returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                answer = resultData;
            }
        };
        // Tagging the intent with the current id keeps it from counting as stale.
        intent.putExtra("receiver", receiver).putExtra("id", ConversionService.ACTUAL_RUNNING_ID);
        Robolectric.buildIntentService(ConversionService.class, intent).create().get().onHandleIntent(intent);
        return answer;
    }

    private String convert(String number, int from, int to) {
        return run(new Intent().putExtra("type", 1).putExtra("number1", number).putExtra("system1", from).putExtra("system2", to)).getString("result");
    }

    private String calculate(String a, int system1, int method, String b, int system2, int system3) {
        return run(new Intent().putExtra("type", 2).putExtra("number1", a).putExtra("number2", b).putExtra("method", method)
                .putExtra("system1", system1).putExtra("system2", system2).putExtra("system3", system3)).getString("result");
    }

    @Test
    public void digitsMustBeValidInTheirBase() {
        assertEquals("11111111", convert("FF", 16, 2));
        assertEquals("35", convert("Z", 36, 10));
        assertEquals("Z", convert("35", 10, 36));
        // A digit must be below its base: 2 is invalid in base 2, G in base 16, and "/" in any
        // base.
        assertEquals("", convert("2", 2, 10));
        assertEquals("", convert("G", 16, 10));
        assertEquals("", convert("1/", 10, 2));
    }

    @Test
    public void signPointAndEmptyFields() {
        assertEquals("-10", convert("-1010", 2, 10));
        // Negative zero comes out as plain "0".
        assertEquals("0", convert("-0", 10, 2));
        // A.8 in hex is 10 + 8/16 = 10.5, and .1 in binary is 0.5.
        assertEquals("10.5", convert("A.8", 16, 10));
        assertEquals("0.5", convert(".1", 2, 10));
        assertEquals("", convert("", 10, 2));
        assertEquals("", convert("-", 10, 2));
        assertEquals("", convert(".", 10, 2));
        assertEquals("", convert("1.2.3", 10, 2));
        // Empty input, a lone sign or point, two points, or a sign inside the number all give no
        // result.
        assertEquals("", convert("1-1", 10, 2));
    }

    @Test
    public void fractionDigitsStopAtTheRounding() {
        // The default rounding gives seven base-3 digits. 0.1·3 = 0.3 → 0, 0.9 → 0, 2.7 → 2, 2.1 →
        // 2, 0.3 → 0, 0.9 → 0, 2.7 → 2.
        assertEquals("0.0022002", convert("0.1", 10, 3));
        // The service reads the rounding on each request, so this change applies to the next call.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("rounding", 3).apply();
        // Three digits are kept: 0.002, and 1/3 gives 0.333.
        assertEquals("0.002", convert("0.1", 10, 3));
        assertEquals("0.333", calculate("1", 10, 3, "3", 10, 10));
        // digits past the rounding are cut and trailing zeros dropped
        assertEquals("0", convert("0.0001", 10, 10));
        // 0.0001 is cut to 0.000 and shown as "0"; 0.1001 is cut to 0.100 and shown as "0.1".
        assertEquals("0.1", convert("0.1001", 10, 10));
    }

    @Test
    public void eachOperationIsExact() {
        // Codes 0 to 3 add, subtract, multiply and divide 5 and 10. That gives 15, -5, 50 (110010
        // in binary) and 0.5 (0.8 in hex).
        assertEquals("15", calculate("101", 2, 0, "A", 16, 10));
        assertEquals("-5", calculate("101", 2, 1, "A", 16, 10));
        assertEquals("110010", calculate("101", 2, 2, "A", 16, 2));
        assertEquals("0.8", calculate("101", 2, 3, "A", 16, 16));
        assertEquals("-0.5", calculate("1", 10, 3, "-2", 10, 10));
        // These sums need more digits than a long or a double keeps, so the arithmetic must stay
        // exact.
        assertEquals("1000000000000000000000000000000", calculate("999999999999999999999999999999", 10, 0, "1", 10, 10));
        assertEquals("12345678901234567890.1", calculate("12345678901234567890", 10, 0, "0.1", 10, 10));
    }

    @Test
    public void divisionByZeroAndBadOperandsGiveNoResult() {
        // Dividing by zero, an empty operand and a digit invalid in its base all give an empty
        // result.
        assertEquals("", calculate("1", 10, 3, "0.0", 10, 10));
        assertEquals("", calculate("1", 10, 0, "", 10, 10));
        assertEquals("", calculate("2", 2, 0, "1", 10, 10));
    }

    @Test
    public void answerEchoesInstantAnswerAndCarriesTheSolution() {
        // "solution" asks for the step-by-step views, and "colorAccent" sets the colour of the
        // last step.
        Bundle bundle = run(new Intent().putExtra("type", 1).putExtra("number1", "-A.8").putExtra("system1", 16).putExtra("system2", 2)
                .putExtra("instant_answer", true).putExtra("solution", true).putExtra("colorAccent", 0xFFFF0000));
        // 2222 is the success code, and instant_answer is echoed back in the bundle.
        assertEquals(2222, code);
        assertTrue(bundle.getBoolean("instant_answer"));
        assertEquals("-1010.1", bundle.getString("result"));
        StringBuilder text = new StringBuilder();
        // The steps come as a serialized list of views; the first is a group with one TextView per
        // line.
        ViewGroup steps = (ViewGroup) ((List<View>) bundle.getSerializable("list")).get(0);
        for (int i = 0; i < steps.getChildCount(); i++) text.append(((TextView) steps.getChildAt(i)).getText()).append('\n');
        assertTrue(text.toString(), text.toString().contains("-(10·16^0 + 8·16^-1) = -10.5"));
        assertTrue(text.toString(), text.toString().contains("10 : 2 = 5"));
        assertTrue(text.toString(), text.toString().contains("0.5 · 2 = 1 → 1"));
        assertEquals(0xFFFF0000, ((TextView) steps.getChildAt(steps.getChildCount() - 1)).getCurrentTextColor());
    }

    @Test
    public void unknownTypeAnswersWithAnError() {
        run(new Intent().putExtra("type", 0));
        // An unknown type is answered with code 6666 and a message about the type.
        assertEquals(6666, code);
        assertTrue(answer.getString("errorMessage").contains("type"));
    }

    @Test
    public void staleRequestIsDropped() {
        ConversionService.ACTUAL_RUNNING_ID = 5;
        Intent intent = new Intent().putExtra("type", 1).putExtra("number1", "1").putExtra("system1", 10).putExtra("system2", 2);
        run(intent);
        assertEquals("1", answer.getString("result"));
        answer = null;
        ConversionService.ACTUAL_RUNNING_ID = 6;
        // The intent still holds id 5 from the first run, but the current id is now 6, so the
        // request is stale and gets no answer.
        Robolectric.buildIntentService(ConversionService.class, intent).create().get().onHandleIntent(intent);
        assertNull(answer);
    }
}
