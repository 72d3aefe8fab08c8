/*
 * Robolectric tests of HistoryManager on the application context. Each test relies on the store
 * starting empty. They check that items come back newest first and that calculations and
 * conversions are kept apart. They also check which items are refused and how removal by list
 * position behaves.
 */
package com.talletia.numeralsystemconverter.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The saved items' storage that the Save and Saved-list jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private final HistoryManager history = new HistoryManager(RuntimeEnvironment.getApplication());

    @Test
    public void newestFirstWithEmptyFieldsKept() {
        // The arguments are date, type, two numbers, three bases, an operation code and a result;
        // the first call has an empty result and must still be stored.
        assertTrue(history.addCalculation(new DataModelHistory(1, 2, "1", "2", 10, 10, 10, 0, "3")));
        assertTrue(history.addCalculation(new DataModelHistory(2, 2, "-A~;", "B", 16, 16, 2, 3, "")));
        List<DataModelHistory> items = history.getCalculations();
        assertEquals(2, items.size());
        DataModelHistory newest = items.get(0);
        assertEquals(2, newest.getDate());
        // "-A~;" is read back as "-A", so that tail does not survive storage.
        assertEquals("-A", newest.getNumber1());
        assertEquals("", newest.getResult());
        assertEquals(2, newest.getSystem3());
        // Operation code 3 is read back as ":".
        assertEquals(":", newest.getOperator());
        assertEquals("3", items.get(1).getResult());
        // Calculations never show up in the conversion list.
        assertTrue(history.getConversions().isEmpty());
    }

    @Test
    public void missingNumbersAreRefused() {
        assertFalse(history.addConversion(new DataModelHistory(1, 1, "", null, 10, 2, 0, 0, "")));
        // An empty first number is refused, and so is a calculation without a second number.
        assertFalse(history.addCalculation(new DataModelHistory(1, 2, "1", null, 10, 2, 10, 0, "")));
        assertTrue(history.addConversion(new DataModelHistory(1, 1, "1", null, 10, 2, 0, 0, "1")));
        // A conversion may lack the second number, which is read back as "".
        assertEquals("", history.getConversions().get(0).getNumber2());
    }

    @Test
    public void removeByPositionAndOutOfRange() {
        for (int i = 1; i <= 3; i++) history.addConversion(new DataModelHistory(i, 1, "" + i, null, 10, 2, 0, 0, ""));
        assertTrue(history.removeConversion(1));
        // Items come back newest first as 3, 2, 1, so removing position 1 drops "2".
        assertEquals("3", history.getConversions().get(0).getNumber1());
        assertEquals("1", history.getConversions().get(1).getNumber1());
        // Only two items are left, so position 2 is out of range; the empty calculation list
        // refuses position 0.
        assertFalse(history.removeConversion(2));
        assertFalse(history.removeCalculation(0));
        assertEquals(2, history.getConversions().size());
    }
}
