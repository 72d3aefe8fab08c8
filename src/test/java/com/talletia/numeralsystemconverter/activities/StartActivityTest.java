/*
 * Builds StartActivity under Robolectric and checks what it stores in the default preferences and
 * which theme and language it applies. It also checks that MainActivity starts only after the main
 * looper has run past one second. Time is moved on with idleFor by 1100 ms, a little beyond the
 * one-second delay, so that the posted start has run.
 */
package com.talletia.numeralsystemconverter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.TextView;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.fragments.ConverterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the launcher applies the stored theme and language, then opens the converter after one second. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void splashOpensConverterAndRecordsLaunch() {
        // A fresh install stores version code 62 and a first-launch marker, and nothing is started
        // yet.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(start);
        assertEquals(62, preferences.getInt("last_version", -1));
        assertTrue(preferences.contains("app_firstlaunch"));
        assertEquals(null, shadowOf(start).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof ConverterFragment);
    }

    @Test
    public void rotatingTheSplashOpensTheConverterOnce() {
        // Recreating the splash during its delay must still start just one screen: one intent is
        // queued, and a second read finds none.
        Robolectric.buildActivity(StartActivity.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void storedThemeAndLanguageAreApplied() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A stored older version, 61, marks an update: the version is raised to 62, but no
        // first-launch marker is added.
        preferences.edit().putInt("AppTheme", R.style.GreenLightTheme).putString("language", "de").putInt("last_version", 61).apply();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(62, preferences.getInt("last_version", -1));
        assertFalse(preferences.contains("app_firstlaunch"));
        TypedValue accent = new TypedValue();
        // colorAccent resolved from the applied theme must be the green theme's light green.
        start.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        assertEquals(start.getColor(R.color.lightgreen), accent.data);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // The language 'de' carries over to MainActivity, whose title is shown in German.
        assertEquals("Umrechner", ((TextView) main.findViewById(R.id.textview_title)).getText().toString());
    }
}
