/*
 * Robolectric tests of the default converter screen, which starts converting base 10 to base 2.
 * Each test clicks keypad keys, swap, backspace, convert or the result view. Host.press or
 * Host.runStartedServices then runs the queued ConversionService intents, so the answers reach
 * textview_result. Spinner positions start at base 2, so the base is the position plus 2.
 */
package com.talletia.numeralsystemconverter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

/** Job 2: the converter screen, driven through its keypad as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ConverterFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openConverter() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Clears any service the startup queued, so each test begins with an empty queue.
        Host.runStartedServices();
    }

    private String result() {
        return ((TextView) main.findViewById(R.id.textview_result)).getText().toString();
    }

    @Test
    public void keypadInputIsConvertedInstantly() {
        // base 10 to base 2 by default
        Host.press(main, R.id.button_1, R.id.button_0, R.id.button_dot, R.id.button_5);
        assertEquals("10.5", ((TextView) main.findViewById(R.id.edittext_number)).getText().toString());
        // 10 is 8 + 2 and .5 is 2^-1, giving 1010.1 in binary.
        assertEquals("1010.1", result());
    }

    @Test
    public void keysAboveTheSourceBaseAreDisabledAndFullKeypadAddsLetters() {
        assertTrue(main.findViewById(R.id.button_9).isEnabled());
        assertFalse(main.findViewById(R.id.button_A).isEnabled());
        // The compact keypad has no G view at all, so the lookup returns null.
        assertNull(main.findViewById(R.id.button_G));

        ((Spinner) main.findViewById(R.id.spinner_system_1)).setSelection(14); // base 16
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.button_F).isEnabled());

        main.findViewById(R.id.button_full).performClick();
        assertNotNull(main.findViewById(R.id.button_Z));
        assertFalse(main.findViewById(R.id.button_G).isEnabled());
        Host.press(main, R.id.button_F, R.id.button_F);
        // FF is 255, which is eight ones in binary.
        assertEquals("11111111", result());
    }

    @Test
    public void swapExchangesTheBases() {
        Host.press(main, R.id.button_1, R.id.button_0);
        main.findViewById(R.id.button_swap).performClick();
        Host.runStartedServices();
        // After the swap the source is position 0 (base 2) and the target is position 8 (base 10).
        // The existing "10" is then read as binary 2, and key 2 is disabled.
        assertEquals(0, ((Spinner) main.findViewById(R.id.spinner_system_1)).getSelectedItemPosition());
        assertEquals(8, ((Spinner) main.findViewById(R.id.spinner_system_2)).getSelectedItemPosition());
        assertEquals("2", result());
        assertFalse(main.findViewById(R.id.button_2).isEnabled());
    }

    @Test
    public void backspaceRemovesOneCharacterAndLongPressClears() {
        Host.press(main, R.id.button_1, R.id.button_2, R.id.button_backspace);
        // "12" loses its last digit, leaving "1", which is 1 in binary too.
        assertEquals("1", result());
        main.findViewById(R.id.button_backspace).performLongClick();
        Host.runStartedServices();
        assertEquals("", ((TextView) main.findViewById(R.id.edittext_number)).getText().toString());
        assertEquals("", result());
    }

    @Test
    public void badInputIsReportedOnlyOnAnExplicitConvert() {
        Host.press(main, R.id.button_dot);
        assertEquals("", result());
        // While typing, bad input such as a lone "." only empties the result and shows no toast.
        assertNull(ShadowToast.getLatestToast());
        Host.press(main, R.id.button_convert);
        assertEquals(main.getString(R.string.inputError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheResultCopiesIt() {
        main.findViewById(R.id.textview_result).performClick();
        // Tapping an empty result reports copiedError instead of copying.
        assertEquals(main.getString(R.string.copiedError), ShadowToast.getTextOfLatestToast());

        Host.press(main, R.id.button_7);
        main.findViewById(R.id.textview_result).performClick();
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // 7 is 111 in binary.
        assertEquals("111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aResultArrivingAfterTheScreenIsLeftIsDropped() {
        main.findViewById(R.id.button_1).performClick();
        controller.pause().stop().destroy();
        Host.runStartedServices();
        // The click's answer runs after destroy and shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
