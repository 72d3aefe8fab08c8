/*
 * Applies the stored theme, then hosts PreferenceFragment in the prefsfragment container through
 * the platform fragment manager, not the support one. The back button and system back both finish
 * with the same stay/exit animation. A theme read failure falls back to the orange dark theme and
 * stores it.
 */
package com.talletia.numeralsystemconverter.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.fragments.PreferenceFragment;

public class SettingsActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // The theme is set before super.onCreate so the layout inflates with it. A stored value of
        // the wrong type makes getInt throw, and the default is then saved.
        try {
            setTheme(preferences.getInt("AppTheme", R.style.OrangeDarkTheme));
        } catch (Exception e) {
            setTheme(R.style.OrangeDarkTheme);
            editor.putInt("AppTheme", R.style.OrangeDarkTheme).apply();
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
            }
        });

        // commit() is asynchronous, so the preference fragment is attached after onCreate returns.
        getFragmentManager().beginTransaction().replace(R.id.prefsfragment, new PreferenceFragment()).commit();
    }


    @Override
    public void onBackPressed() {
        // Matches the back button so both exits use the same transition.
        SettingsActivity.this.finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
    }

}
