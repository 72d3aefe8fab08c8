/*
 * Presses keypad keys on a fresh MainActivity, taps Solution, builds SolutionActivity from the
 * intent that was started and reads its steps. It also checks that saving puts the result into
 * history. Host.runStartedServices() is called after every stage, and each stage's result or steps
 * are read only after that call.
 */
package com.talletia.numeralsystemconverter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.Views;
import com.talletia.numeralsystemconverter.my.DataModelHistory;
import com.talletia.numeralsystemconverter.my.HistoryManager;
import com.talletia.numeralsystemconverter.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 6 and 7: the solution of the current conversion, and saving it. */
@RunWith(RobolectricTestRunner.class)
public class SolutionActivityTest {

    private SolutionActivity openSolution(String... keys) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.runStartedServices();
        // Keys are found by resource name, so "button_" + "1" finds the key for 1; a name with no
        // such id gives 0 and a null view.
        for (String key : keys) main.findViewById(main.getResources().getIdentifier("button_" + key, "id", main.getPackageName())).performClick();
        Host.runStartedServices();
        main.findViewById(R.id.button_solution).performClick();
        Host.runStartedServices();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The Solution tap must start SolutionActivity, and that same intent is used below to
        // build the screen.
        assertEquals(SolutionActivity.class.getName(), intent.getComponent().getClassName());
        SolutionActivity solution = Robolectric.buildActivity(SolutionActivity.class, intent).setup().get();
        Host.runStartedServices();
        return solution;
    }

    @Test
    public void solutionButtonShowsTheStepsOfTheConversion() {
        String steps = Views.text(openSolution("1", "2").findViewById(R.id.scrollView));
        assertTrue(steps, steps.contains("12 in base 10 to base 10"));
        // This is the first division step of 12 toward base 2; three more steps, 6:2, 3:2 and 1:2,
        // give the digits 1100.
        assertTrue(steps, steps.contains("12 : 2 = 6, remainder 0"));
        assertTrue(steps, steps.contains("12 (10) = 1100 (2)"));
    }

    @Test
    public void withoutInstantAnswersTheSolutionIsComputedFirst() {
        // With instant answers off, the steps must still end in the full result line for 5, whose
        // base-2 form is 101.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("instant_answer", false).apply();
        String steps = Views.text(openSolution("5").findViewById(R.id.scrollView));
        assertTrue(steps, steps.contains("5 (10) = 101 (2)"));
    }

    @Test
    public void saveStoresTheSolutionAndHidesTheButton() {
        SolutionActivity solution = openSolution("9");
        solution.findViewById(R.id.button_save).performClick();
        assertEquals(solution.getString(R.string.result_saved), ShadowToast.getTextOfLatestToast());
        // Save shows its toast at once, but the button is hidden only after a second of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, solution.findViewById(R.id.button_save).getVisibility());
        DataModelHistory saved = new HistoryManager(solution).getConversions().get(0);
        assertEquals("9", saved.getNumber1());
        // 9 in base 10 is 1001 in base 2, since 9 = 8 + 1.
        assertEquals("1001", saved.getResult());
        assertEquals(10, saved.getSystem1());
        assertEquals(2, saved.getSystem2());
    }

    @Test
    public void conversionWithoutNumberIsNotSaved() {
        // An empty number1 has no digits, which ConversionService.parse treats as bad input,
        // giving an empty result. Saving it must show the error toast, keep the button visible and
        // write no saved_co.data file.
        SolutionActivity solution = Robolectric.buildActivity(SolutionActivity.class, new Intent().putExtra("type", 1).putExtra("number1", "")).setup().get();
        Host.runStartedServices();
        solution.findViewById(R.id.button_save).performClick();
        assertEquals(solution.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, solution.findViewById(R.id.button_save).getVisibility());
        assertFalse(solution.getFileStreamPath("saved_co.data").exists());
    }
}
