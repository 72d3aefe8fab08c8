/*
 * Drives MainActivity under Robolectric through its keypad buttons, menu dialog and About dialog,
 * then reads back views, started intents, toasts and the default shared preferences. Every screen
 * comes from launch, which builds and resumes the activity, drains the main looper and calls
 * Host.runStartedServices(). After that, each new input is followed by another call to it before a
 * result is read. The preferences object is the application's default store. State set by one
 * launch, such as the keyboard choice, the remembered input or the rate prompt's time, is seen
 * through it by the next launch or set up in advance.
 */
package com.talletia.numeralsystemconverter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.fragments.CalculatorFragment;
import com.talletia.numeralsystemconverter.fragments.ConverterFragment;
import com.talletia.numeralsystemconverter.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 9, 10, 12 and 13: the main screen, its menu and what it remembers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same default store the activities use, so a write here sets up state before a launch,
     * and a read checks what a launch stored.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Idling the main looper runs the work the activity posted during setup before
     * Host.runStartedServices() is called. A screen returned from here has been through both
     * steps.
     */
    private static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices();
        return main;
    }

    /**
     * The menu opens as a dialog, so the newest dialog after the click is the menu, and callers
     * look up its buttons on it rather than on the activity.
     */
    private static Dialog menu(MainActivity main) {
        main.findViewById(R.id.button_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void systemKeyboardRestartsTheScreenWithTypedInput() {
        MainActivity main = launch(null);
        // Pressing 5 first gives input that must come back after the restart that the keyboard
        // switch causes.
        main.findViewById(R.id.button_5).performClick();
        menu(main).findViewById(R.id.button_keyboard).performClick();
        assertTrue(preferences.getBoolean("system_keyboard", false));
        // Switching keyboards stores the choice and finishes this screen; the relaunch intent it
        // started is fed to launch below.
        assertTrue(main.isFinishing());

        MainActivity restarted = launch(shadowOf(main).getNextStartedActivity());
        // With the system keyboard there is no custom keypad layout, and the text field itself
        // takes focus.
        assertNull(restarted.findViewById(R.id.layout_keyboard1));
        EditText number = restarted.findViewById(R.id.edittext_number);
        assertTrue(number.isFocusable());
        // the input before the restart comes back once
        assertEquals("5", number.getText().toString());
        // 12 in base 10 becomes 1100 in base 2: 12:2=6 r0, 6:2=3 r0, 3:2=1 r1, 1:2=0 r1, with the
        // remainders read from last to first.
        number.setText("12");
        Host.runStartedServices();
        assertEquals("1100", text(restarted.findViewById(R.id.textview_result)));
        // The menu's keyboard checkbox reflects the stored choice after the restart.
        assertTrue(((android.widget.CheckBox) menu(restarted).findViewById(R.id.checkbox_button_keyboard)).isChecked());
        // and not on a later launch
        assertEquals("", text(launch(null).findViewById(R.id.edittext_number)));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeKeypadIsFullAndMinusTogglesTheSign() {
        MainActivity main = launch(null);
        // The land qualifier selects the landscape layout, which must hold a key for Z, the
        // highest digit.
        assertNotNull(main.findViewById(R.id.button_Z));
        // Minus on an empty field puts a lone '-' in it; pressing it a second time, below, takes
        // the sign off -5.
        main.findViewById(R.id.button_minus).performClick();
        assertEquals("-", text(main.findViewById(R.id.edittext_number)));
        main.findViewById(R.id.button_5).performClick();
        Host.runStartedServices();
        // -5 is written as the minus sign followed by 101, the base-2 digits of 5.
        assertEquals("-101", text(main.findViewById(R.id.textview_result)));
        main.findViewById(R.id.button_minus).performClick();
        Host.runStartedServices();
        assertEquals("101", text(main.findViewById(R.id.textview_result)));
    }

    @Test
    public void menuSwitchesModesAndOpensScreens() {
        MainActivity main = launch(null);
        Dialog dialog = menu(main);
        // In converter mode the menu hides the converter button and the saved-calculations button.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_converter).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_saved_calculations).getVisibility());
        // Switching to the calculator replaces the fragment in frame_content, changes the title
        // and shows the operations spinner.
        dialog.findViewById(R.id.button_calculator).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof CalculatorFragment);
        assertEquals(main.getString(R.string.calculator), text(main.findViewById(R.id.textview_title)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.spinner_operations).getVisibility());

        menu(main).findViewById(R.id.button_saved_calculations).performClick();
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(SavedActivity.class.getName(), saved.getComponent().getClassName());
        // The saved screen gets its list from the type extra: 2 for calculations here, 1 for
        // conversions below.
        assertEquals(2, saved.getIntExtra("type", 0));
        menu(main).findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        menu(main).findViewById(R.id.button_converter).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ConverterFragment);
        assertEquals(main.getString(R.string.converter), text(main.findViewById(R.id.textview_title)));
        // Going back to the converter hides the operations spinner again.
        assertEquals(View.GONE, main.findViewById(R.id.spinner_operations).getVisibility());
        menu(main).findViewById(R.id.button_saved_conversions).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void aboutShowsTheVersionAndSendsItsIntents() {
        MainActivity main = launch(null);
        menu(main).findViewById(R.id.button_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // 62 is also the version code that the splash test expects in last_version.
        assertEquals("5.0 (62)", text(about.findViewById(R.id.textview_version)));
        int[] buttons = {R.id.button_more_apps, R.id.button_feedback, R.id.button_rate, R.id.button_share};
        // actions[i] is the action expected from buttons[i]; feedback goes through a chooser
        // rather than straight to a view.
        String[] actions = {Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW, Intent.ACTION_SEND};
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            assertEquals(actions[i], shadowOf(main).getNextStartedActivity().getAction());
        }
        // With checkActivities on, starting an intent that no activity resolves fails, so each
        // button must handle that and show the error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int button : buttons) {
            // The reset makes sure the toast read below belongs to this click alone.
            ShadowToast.reset();
            about.findViewById(button).performClick();
            assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }

    private void aDayPasses() {
        // Setting the stored show time 1 ms in the past makes the prompt due.
        preferences.edit().putLong("rateappalert_timetoshow", System.currentTimeMillis() - 1).apply();
        // Clearing the dialogs means that a null latest dialog shows that no prompt appeared since
        // this point.
        ShadowDialog.reset();
    }

    private static void answerPrompt(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratePromptComesFromTheFourthLaunchAfterADay() {
        launch(null);
        launch(null);
        aDayPasses();
        launch(null);
        // Two launches and a due time are still not enough: the third launch shows nothing, so the
        // launch count must also reach four.
        assertNull(ShadowDialog.getLatestDialog());

        // the fourth launch asks; "Later" puts it off by a day
        launch(null);
        answerPrompt(AlertDialog.BUTTON_NEGATIVE);
        // 86,000,000 ms is a little under the 86,400,000 ms in a day, so this holds once Later has
        // moved the show time about a day ahead.
        assertTrue(preferences.getLong("rateappalert_timetoshow", 0) > System.currentTimeMillis() + 86000000L);
        ShadowDialog.reset();
        launch(null);
        // Right after Later, a further launch shows no prompt.
        assertNull(ShadowDialog.getLatestDialog());

        aDayPasses();
        MainActivity main = launch(null);
        // Rate opens a view intent; after that, even another passed day brings no prompt.
        answerPrompt(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        aDayPasses();
        launch(null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rememberedInputComesBackOnTheNextLaunch() {
        // system_save turns on keeping the input from one launch to the next.
        preferences.edit().putBoolean("system_save", true).apply();
        MainActivity main = launch(null);
        ((Spinner) main.findViewById(R.id.spinner_system_1)).setSelection(14);
        main.findViewById(R.id.button_F).performClick();
        menu(main).findViewById(R.id.button_calculator).performClick();
        ((Spinner) main.findViewById(R.id.spinner_operations)).setSelection(3);
        // Clicking number_1 makes it the field the keypad types into before 1 is pressed.
        main.findViewById(R.id.edittext_number_1).performClick();
        main.findViewById(R.id.button_1).performClick();

        // The next launch opens in the mode that was used last, the calculator, so its fields are
        // checked first.
        MainActivity next = launch(null);
        assertEquals("1", text(next.findViewById(R.id.edittext_number_1)));
        assertEquals(3, ((Spinner) next.findViewById(R.id.spinner_operations)).getSelectedItemPosition());
        // The converter's own input and base survive both the mode switch and the relaunch.
        menu(next).findViewById(R.id.button_converter).performClick();
        assertEquals("F", text(next.findViewById(R.id.edittext_number)));
        assertEquals(14, ((Spinner) next.findViewById(R.id.spinner_system_1)).getSelectedItemPosition());
        Host.runStartedServices();
        assertEquals("1111", text(next.findViewById(R.id.textview_result)));
        // The default here is true, so a false reading means the launch stored 'restarted' as
        // false.
        assertFalse(preferences.getBoolean("restarted", true));
    }
}
