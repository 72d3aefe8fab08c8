package com.talletia.numeralsystemconverter.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: does Android's part for the services that the app started. */
public final class Host {

    private Host() {
    }

    /** Runs each started ConversionService intent, then lets its answers reach the screen. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(ConversionService.class, intent).create().get().onHandleIntent(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the views with these ids, in order, then runs the services that they started. */
    public static void press(Activity activity, int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
        runStartedServices();
    }
}
