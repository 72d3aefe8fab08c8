/*
 * Splash screen that applies the saved theme and language, records the running version code, and
 * stamps the time of the first launch. After a one-second countdown it opens MainActivity.
 * onDestroy cancels the countdown.
 */
package com.talletia.numeralsystemconverter.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.numeralsystemconverter.BuildConfig;
import com.talletia.numeralsystemconverter.R;

import java.util.Locale;

public class StartActivity extends AppCompatActivity {

    /**
     * The countdown ticks every millisecond, but onTick does nothing, so only onFinish matters.
     */
    private final long MILLISECONDS_TO_START = 1000; //in milliseconds
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // init

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        try {
            setTheme(preferences.getInt("AppTheme", R.style.OrangeDarkTheme));
        } catch (Exception e) {
            setTheme(R.style.OrangeDarkTheme);
            // The fallback theme is also written back, so later reads of the preference find an
            // int.
            editor.putInt("AppTheme", R.style.OrangeDarkTheme).apply();
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // change language

        String language = preferences.getString("language", "default");

        // The value "default" keeps the system locale. Any other value is used as a language code
        // and overrides the locale of this context's resources.
        if (!language.equals("default")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }

        // store the current version code

        int lastVersion = preferences.getInt("last_version", -1);
        editor.putInt("last_version", BuildConfig.VERSION_CODE).apply(); //update newest information

        // check first launch

        if (lastVersion == -1) { // no value in preferences = first launch

            editor.putLong("app_firstlaunch", System.currentTimeMillis()).apply();

        }

        setContentView(R.layout.activity_start);

        // start counting

        timer = new CountDownTimer(MILLISECONDS_TO_START, 1) {

            public void onTick(long millisUntilFinished) {}

            public void onFinish() {

                // MainActivity opens with its own slide-in while this screen stays put underneath.
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);

            }

        }.start();

    }

    // A splash left or rotated away must not open the main screen; a rotated one starts anew.
    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

}
