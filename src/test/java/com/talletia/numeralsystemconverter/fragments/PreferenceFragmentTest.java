/*
 * Robolectric tests of the settings screen. They open SettingsActivity, tap preference rows by
 * position (0 theme, 1 rounding, 3 instant answers, 4 remember input) and then check the stored
 * values. They also check the effect each setting has on a MainActivity built afterwards. All
 * reads go through the app's default SharedPreferences, which is the same store the settings write
 * and the converter and service read.
 */
package com.talletia.numeralsystemconverter.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.activities.MainActivity;
import com.talletia.numeralsystemconverter.activities.SettingsActivity;
import com.talletia.numeralsystemconverter.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** Job 11: the settings screen and what each setting changes. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceFragmentTest {

    /**
     * The preferences are read from here after each tap, so the asserts see what the settings
     * screen stored.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling lets the preference fragment attach and lay out its list before rows are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static PreferenceFragment fragment(SettingsActivity settings) {
        // The fragment is looked up through the platform fragment manager under the prefsfragment
        // id.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.prefsfragment);
    }

    /** Taps the row of the preference at the position, as a user would. */
    private static void tap(SettingsActivity settings, int position) {
        ListView list = fragment(settings).getView().findViewById(android.R.id.list);
        // The child at the position is passed as the row view, so the position must be one that is
        // already laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void themeChoiceIsStoredAndRestartsSettingsAndMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing main first lets its later resume react to the theme change.
        main.pause();
        SettingsActivity settings = openSettings();
        tap(settings, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.theme_lightblue).performClick();
        assertEquals(R.style.BlueLightTheme, preferences.getInt("AppTheme", 0));
        assertEquals("light", preferences.getString("theme", ""));
        assertTrue(settings.isFinishing());
        // Choosing a theme stores its style id and name, finishes settings and starts a fresh
        // SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        main.resume();
        // On resume, main sees the change, finishes and starts itself again.
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TypedValue accent = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        assertEquals(restarted.getColor(R.color.lightblue), accent.data);
        // The restarted screen resolves the lightblue accent, and the activity_restart flag has
        // been cleared.
        assertFalse(preferences.getBoolean("activity_restart", true));
    }

    @Test
    public void roundingDialogAcceptsOnly1To999AndTheServiceUsesIt() {
        SettingsActivity settings = openSettings();
        tap(settings, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.edittext);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("7", field.getText().toString());
        // Each case must leave OK disabled: empty, zero, above 999, a letter, a sign, and a value
        // too long for an int.
        for (String bad : new String[]{"", "0", "1000", "12a", "-5", "9999999999"}) {
            field.setText(bad);
            assertFalse(bad, ok.isEnabled());
        }
        field.setText("999");
        assertTrue(ok.isEnabled());
        field.setText("12");
        ok.performClick();
        assertEquals(12, preferences.getInt("rounding", 0));
        // The summary is rebuilt with the new value.
        assertTrue(fragment(settings).findPreference("rounding").getSummary().toString().contains(" 12 "));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_dot).performClick();
        main.findViewById(R.id.button_1).performClick();
        Host.runStartedServices();
        // 0.1 in base 10 is 0.000110011001100… in binary, and the stored rounding of 12 keeps 12
        // fraction digits.
        assertEquals("0.000110011001", ((TextView) main.findViewById(R.id.textview_result)).getText().toString());
    }

    @Test
    public void languageIsAppliedAndTheScreenRestarts() {
        SettingsActivity settings = openSettings();
        ((ListPreference) fragment(settings).findPreference("language")).setValue("de");
        // Setting the value changes the default locale at once and restarts settings.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertTrue(settings.isFinishing());
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The restarted screen shows the German label on the back button.
        assertEquals("Zurück", ((TextView) restarted.findViewById(R.id.button_back)).getText().toString());
    }

    @Test
    public void instantAnswersAndRememberInputSwitchesActOnTheConverter() {
        SettingsActivity settings = openSettings();
        tap(settings, 3);
        tap(settings, 4);
        // Each tap flips one switch, so instant answers are off and remember input is on.
        assertFalse(preferences.getBoolean("instant_answer", true));
        assertTrue(preferences.getBoolean("system_save", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_1).performClick();
        Host.runStartedServices();
        TextView result = main.findViewById(R.id.textview_result);
        // With instant answers off, a key press leaves the result empty until convert is clicked.
        assertEquals("", result.getText().toString());
        main.findViewById(R.id.button_convert).performClick();
        Host.runStartedServices();
        assertEquals("1", result.getText().toString());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A newly built main activity restores the remembered input "1".
        assertEquals("1", ((TextView) next.findViewById(R.id.edittext_number)).getText().toString());
    }
}
