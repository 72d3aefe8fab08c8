/*
 * Robolectric tests that start the main activity, open the calculator through the menu dialog and
 * use it only by clicking views. Host.press clicks the given ids in order and then runs every
 * ConversionService intent those clicks started, so answers reach textview_result before the
 * asserts. Setup must finish in order: build the activity, click the menu, click the calculator
 * button in the newest dialog, idle the main looper, then run the services the opening started.
 */
package com.talletia.numeralsystemconverter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.activities.MainActivity;
import com.talletia.numeralsystemconverter.services.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the calculator, opened from the menu and driven through its keypad. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openCalculator() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.button_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_calculator).performClick();
        // Idling runs the work queued by the clicks, so the calculator's views exist before any
        // test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
    }

    private String result() {
        return ((TextView) main.findViewById(R.id.textview_result)).getText().toString();
    }

    // Robolectric's Spinner.setSelection calls the listener at once and again on layout, so the
    // setup leaves the second field targeted; the tests tap a field first, as a user would.
    @Test
    public void chosenOperationIsApplied() {
        // number 1 in base 2, number 2 in base 16, result in base 10
        Host.press(main, R.id.edittext_number_1, R.id.button_1, R.id.button_0, R.id.button_1, R.id.edittext_number_2, R.id.button_A);
        // "101" in base 2 is 5 and "A" in base 16 is 10, so the default operation gives 5 + 10 =
        // 15 in base 10.
        assertEquals("15", result());

        ((Spinner) main.findViewById(R.id.spinner_operations)).setSelection(2);
        // Spinner position 2 turns the same operands into 5 · 10 = 50; the idle delivers the
        // selection and the services recalculate.
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
        assertEquals("50", result());
    }

    @Test
    public void tappedFieldBecomesTheTargetAndKeysFollowItsBase() {
        EditText number1 = main.findViewById(R.id.edittext_number_1), number2 = main.findViewById(R.id.edittext_number_2);
        Host.press(main, R.id.edittext_number_1);
        // The first number is in base 2, so only 0 and 1 stay enabled.
        assertFalse(main.findViewById(R.id.button_2).isEnabled());
        int bright = number1.getCurrentTextColor(), dim = number2.getCurrentTextColor();
        // The targeted field is drawn in a different colour from the other field.
        assertTrue(bright != dim);

        Host.press(main, R.id.edittext_number_2, R.id.button_F);
        assertTrue(main.findViewById(R.id.button_F).isEnabled());
        // After the taps the colours have swapped, and F went only into the second field.
        assertEquals(dim, number1.getCurrentTextColor());
        assertEquals(bright, number2.getCurrentTextColor());
        assertEquals("", number1.getText().toString());
        assertEquals("F", number2.getText().toString());

        Host.press(main, R.id.edittext_number_1);
        assertFalse(main.findViewById(R.id.button_2).isEnabled());
        main.findViewById(R.id.button_full).performClick();
        // The full keypad adds letter keys, but G stays disabled while the base-2 field is
        // targeted.
        assertFalse(main.findViewById(R.id.button_G).isEnabled());
    }

    @Test
    public void badInputIsReportedOnConvertAndResultIsCopied() {
        Host.press(main, R.id.edittext_number_1, R.id.button_1, R.id.button_convert);
        // With the second number empty, an explicit convert shows the inputError toast.
        assertEquals(main.getString(R.string.inputError), ShadowToast.getTextOfLatestToast());

        Host.press(main, R.id.edittext_number_2, R.id.button_1);
        main.findViewById(R.id.textview_result).performClick();
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // 1 in base 2 plus 1 in base 16 is 2, and tapping the result copies that text.
        assertEquals("2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aResultArrivingAfterTheScreenIsLeftIsDropped() {
        Host.press(main, R.id.edittext_number_1, R.id.button_1, R.id.edittext_number_2);
        // A plain click queues a service without running it, so its answer can only arrive after
        // the activity is destroyed.
        main.findViewById(R.id.button_1).performClick();
        controller.pause().stop().destroy();
        Host.runStartedServices();
        // No toast means the late answer was dropped.
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
