/*
 * Fills the saved history through HistoryManager and opens SavedActivity with a type extra of 1
 * for conversions or 2 for calculations. The tests check the rows, the edit and delete flow and
 * opening a solution from a row. They also cover how the screen handles an empty list and a
 * missing type. Each screen is built and then the main looper is idled, so the list is filled
 * before it is read.
 */
package com.talletia.numeralsystemconverter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 8: the saved conversions and calculations. */
@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {

    private SavedActivity open(int type) {
        // The type extra picks which list is shown; idling lets the posted work fill it before its
        // children are read.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, new Intent().putExtra("type", type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return saved;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversionsAreListedEditedAndDeleted() {
        HistoryManager history = new HistoryManager(RuntimeEnvironment.getApplication());
        // Two conversions are stored, and the one added later, FF, is expected as the first row.
        history.addConversion(new DataModelHistory(1, 1, "12", null, 10, 2, 0, 0, "1100"));
        history.addConversion(new DataModelHistory(2, 1, "FF", null, 16, 10, 0, 0, "255"));
        SavedActivity saved = open(1);
        ListView list = saved.findViewById(R.id.listView);
        assertEquals(saved.getString(R.string.saved_conversions), ((TextView) saved.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(2, list.getChildCount());
        assertEquals("FF", text(list.getChildAt(0), R.id.textview_number));
        assertEquals("1100", text(list.getChildAt(1), R.id.textview_result));
        assertEquals("2", text(list.getChildAt(1), R.id.textview_system_2));
        // Delete buttons stay hidden until edit mode is turned on.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.button_delete).getVisibility());

        saved.findViewById(R.id.button_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.button_cancel).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.button_delete).getVisibility());

        // Deleting asks for confirmation; its positive button removes FF from storage and from the
        // list, leaving only the entry for 12.
        list.getChildAt(0).findViewById(R.id.button_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, history.getConversions().size());
        assertEquals("12", history.getConversions().get(0).getNumber1());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void tappedCalculationOpensItsSolutionWithoutSave() {
        // Worked case: 101 in base 2 is 5, A in base 16 is 10, and 5 · 10 = 50 in base 10.
        new HistoryManager(RuntimeEnvironment.getApplication()).addCalculation(new DataModelHistory(1, 2, "101", "A", 2, 16, 10, 2, "50"));
        SavedActivity saved = open(2);
        View row = ((ListView) saved.findViewById(R.id.listView)).getChildAt(0);
        assertEquals("·", text(row, R.id.textview_operator));
        assertEquals("A", text(row, R.id.textview_number_2));
        assertEquals("10", text(row, R.id.textview_system_3));

        // Tapping a row starts SolutionActivity, and building it from that intent, then running
        // the services, fills in its steps.
        row.findViewById(R.id.layout).performClick();
        SolutionActivity solution = Robolectric.buildActivity(SolutionActivity.class, shadowOf(saved).getNextStartedActivity()).setup().get();
        Host.runStartedServices();
        // An entry opened from the saved list is already stored, so its Save button is hidden.
        assertEquals(View.GONE, solution.findViewById(R.id.button_save).getVisibility());
        assertTrue(Views.text(solution.findViewById(R.id.scrollView)).contains("101 (2) · A (16) = 50 (10)"));
    }

    @Test
    public void emptyListShowsItsEmptyState() {
        // No calculations are stored in this test, so the edit button is hidden and the empty
        // state is shown.
        SavedActivity saved = open(2);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.button_edit).getVisibility());
    }

    @Test
    public void missingTypeClosesTheScreen() {
        // The intent carries no 'type' extra, so the screen finishes at once with a toast and
        // never shows its empty state.
        SavedActivity saved = Robolectric.buildActivity(SavedActivity.class, new Intent().putExtra("other", 0)).setup().get();
        assertTrue(saved.isFinishing());
        assertEquals("Type error!", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }
}
