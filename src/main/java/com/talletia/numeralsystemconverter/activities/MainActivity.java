/*
 * Hosts the app's two modes, the converter and the calculator, and the menu that switches between
 * them. The stored "main" preference is the shared state: updateFragment writes it, and onCreate,
 * updateUi and the menu read it to choose the fragment, title, visible buttons and saved-list
 * type. The theme is applied from preferences before super.onCreate. The menu, settings return and
 * keyboard toggle can all recreate the activity through restartActivity. A launch counter and a
 * stored timestamp decide when to show a rate prompt.
 */
package com.talletia.numeralsystemconverter.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talletia.numeralsystemconverter.BuildConfig;
import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.fragments.CalculatorFragment;
import com.talletia.numeralsystemconverter.fragments.ConverterFragment;

public class MainActivity extends AppCompatActivity {

    /**
     * One editor is created up front and reused. Every put is followed by apply(), so each value
     * is written without blocking.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ImageButton buttonMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // setTheme must run before super.onCreate and setContentView so the inflated views use it.
        // If the stored value has another type, getInt throws ClassCastException. The orange dark
        // theme is then used and written back, so later launches read a valid int.
        try {
            setTheme(preferences.getInt("AppTheme", R.style.OrangeDarkTheme));
        } catch (Exception e) {
            setTheme(R.style.OrangeDarkTheme);
            editor.putInt("AppTheme", R.style.OrangeDarkTheme).apply();
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        buttonMenu = findViewById(R.id.button_menu);


        // Counts every onCreate, including restarts from restartActivity and configuration
        // changes. It runs before the prompt check below, which reads the same count.
        editor.putLong(RATEAPP_PREFS_LAUNCHCOUNT, preferences.getLong(RATEAPP_PREFS_LAUNCHCOUNT, 0l) + 1L).apply();


        buttonMenu.setOnClickListener(view -> {
            View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_main, null);
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .setView(dialogView)
                    .create();
            dialog.show();

            // Only the button for the mode that is not active is shown: in converter mode the
            // converter button is GONE and the calculator button is visible, and the reverse in
            // calculator mode.
            dialogView.findViewById(R.id.button_converter).setVisibility(preferences.getString("main", "converter").equals("converter") ? View.GONE : View.VISIBLE);
            dialogView.findViewById(R.id.button_converter).setOnClickListener(view1 -> {
                // updateFragment has already stored the new "main" value before any restart. With
                // the system keyboard option on, the relaunched activity therefore opens the
                // chosen mode.
                updateFragment(0);
                if (preferences.getBoolean("system_keyboard", false))
                    restartActivity();
                dialog.cancel();
            });
            dialogView.findViewById(R.id.button_calculator).setVisibility(preferences.getString("main", "converter").equals("converter") ? View.VISIBLE : View.GONE);
            dialogView.findViewById(R.id.button_calculator).setOnClickListener(view1 -> {
                updateFragment(1);
                if (preferences.getBoolean("system_keyboard", false))
                    restartActivity();
                dialog.cancel();
            });

            CheckBox checkBoxKeyboard = dialogView.findViewById(R.id.checkbox_button_keyboard);
            checkBoxKeyboard.setChecked(preferences.getBoolean("system_keyboard", false));
            dialogView.findViewById(R.id.button_keyboard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the checkbox, then saves its new state. The activity is then restarted
                    // so onCreate runs again under the new setting.
                    checkBoxKeyboard.setChecked(!checkBoxKeyboard.isChecked());
                    editor.putBoolean("system_keyboard", checkBoxKeyboard.isChecked()).apply();
                    restartActivity();
                    dialog.cancel();
                }
            });

            View.OnClickListener listenerSaved = view1 -> {
                // The extra is 1 in converter mode and 2 in calculator mode, the codes
                // SavedActivity reads to choose conversions or calculations. One listener serves
                // both saved buttons, and only the one matching the current mode is visible.
                startActivity(new Intent(MainActivity.this, SavedActivity.class).putExtra("type", preferences.getString("main", "converter").equals("converter") ? 1 : 2));
                overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                dialog.cancel();
            };
            dialogView.findViewById(R.id.button_saved_conversions).setVisibility(preferences.getString("main", "converter").equals("converter") ? View.VISIBLE : View.GONE);
            dialogView.findViewById(R.id.button_saved_calculations).setVisibility(!preferences.getString("main", "converter").equals("converter") ? View.VISIBLE : View.GONE);
            dialogView.findViewById(R.id.button_saved_conversions).setOnClickListener(listenerSaved);
            dialogView.findViewById(R.id.button_saved_calculations).setOnClickListener(listenerSaved);

            dialogView.findViewById(R.id.button_settings).setOnClickListener(view1 -> {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                dialog.cancel();
            });

            dialogView.findViewById(R.id.button_about).setOnClickListener(view1 -> {
                showAboutDialog();
                dialog.cancel();
            });
        });


        // The fragment is added only on a fresh start. When savedInstanceState is present, the
        // fragment manager restores the existing fragment, and replacing it would rebuild it. An
        // unrecognised "main" value adds no fragment.
        switch (preferences.getString("main", "converter")) {
            case "converter":
                if (savedInstanceState == null) {
                    updateFragment(0);
                    System.out.println("test123 - updateFragment");
                }
                break;
            case "calculator":
                if (savedInstanceState == null) {
                    updateFragment(1);
                }
                break;
        }


        // Example: on the first launch no time is stored, so it is set to now plus one day. The
        // prompt then appears on the first launch that is both the fourth or later by count and at
        // least a day later. Once the "don't show" flag is set, this block is skipped for good.
        if (!preferences.getBoolean(RATEAPP_PREFS_DONTSHOW, false)) {
            long launchCount = preferences.getLong(RATEAPP_PREFS_LAUNCHCOUNT, 0l);
            long timeToShow = preferences.getLong(RATEAPP_PREFS_TIMETOSHOW, -1l);
            if (timeToShow == -1l) {
                timeToShow = System.currentTimeMillis() + (86400000L * DAYS_UNTIL_PROMPT);
                editor.putLong(RATEAPP_PREFS_TIMETOSHOW, timeToShow).apply();
            }
            if ((launchCount >= LAUNCHES_UNTIL_PROMPT) && (System.currentTimeMillis() >= timeToShow))
                showRateAppDialog();
        }

    }

    /**
     * The delay is DAYS_UNTIL_PROMPT times 86,400,000 ms, one day in milliseconds. The three keys
     * name the preferences that hold the next allowed time, the launch count and the opt-out flag.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 4;
    private static final int DAYS_UNTIL_PROMPT = 1;
    private final String RATEAPP_PREFS_TIMETOSHOW = "rateappalert_timetoshow";
    private final String RATEAPP_PREFS_LAUNCHCOUNT = "rateappalert_launchcount";
    private final String RATEAPP_PREFS_DONTSHOW = "rateappalert_dontshowagain";


    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared after restartActivity. Without clearing it, the new instance would
        // restart again on its own resume.
        if (preferences.getBoolean("activity_restart", false)) {
            restartActivity();
            editor.putBoolean("activity_restart", false).apply();
        }

        // Refreshes the title and spinner on every resume, so they follow the stored mode.
        updateUi();
    }


    /**
     * commitNow completes the replace before returning, so the new fragment is in place before the
     * animations and updateUi run. An id other than 0 or 1 changes nothing but still calls
     * updateUi.
     */
    private void updateFragment(int id) {
        switch (id) {
            case 0: {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, ConverterFragment.newInstance()).commitNow();
                editor.putString("main", "converter").apply();
                findViewById(R.id.textview_title).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_show)); //показ. анимация
            }
            break;
            case 1: {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, CalculatorFragment.newInstance()).commitNow();
                editor.putString("main", "calculator").apply();
                findViewById(R.id.spinner_operations).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_show)); //показ. анимация
                findViewById(R.id.textview_title).startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_show)); //показ. анимация
            }
        }
        updateUi();
    }

    /**
     * Sets the "restarted" flag, starts a new MainActivity and finishes this one. The open/stay
     * transition replaces the default animation for that switch.
     */
    private void restartActivity() {
        editor.putBoolean("restarted", true).apply();
        startActivity(new Intent(MainActivity.this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
    }

    /**
     * Driven only by the stored "main" value: converter hides the operations spinner and
     * calculator shows it, each with its own title. Any other value leaves the views as they are.
     */
    public void updateUi() {
        switch (preferences.getString("main", "converter")) {
            case "converter":
                findViewById(R.id.spinner_operations).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.textview_title)).setText(R.string.converter);
                break;
            case "calculator":
                findViewById(R.id.spinner_operations).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textview_title)).setText(R.string.calculator);
                break;
        }
    }

    /**
     * Uses the platform AlertDialog, not the AppCompat one the menu uses. Its views are looked up
     * after show(), once the dialog's content exists. The version line reads e.g. "5.0 (62)" from
     * VERSION_NAME and VERSION_CODE.
     */
    private void showAboutDialog() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_about, null);
        android.app.AlertDialog aboutDialog = new android.app.AlertDialog.Builder(MainActivity.this)
                .setView(view)
                .setCancelable(true)
                .create();
        aboutDialog.show();

        ((TextView) aboutDialog.findViewById(R.id.textview_version)).setText(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");

        aboutDialog.findViewById(R.id.button_more_apps).setOnClickListener(view1 -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        // Only ActivityNotFoundException is caught here, unlike the other buttons, which catch any
        // Exception. In each case the failure shows an error toast instead of crashing.
        aboutDialog.findViewById(R.id.button_feedback).setOnClickListener(view1 -> {
            try {
                String[] recipients = {"feedback@example.com"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Numeral System Calculator");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        aboutDialog.findViewById(R.id.button_rate).setOnClickListener(view1 -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        aboutDialog.findViewById(R.id.button_share).setOnClickListener(view1 -> {
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID);
                startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * "Rate" sets the opt-out flag even when the store page fails to open, so the prompt never
     * returns. "Later" pushes the next allowed time to now plus one day. The launch count is
     * already past the limit, so only that time gates the next prompt.
     */
    private void showRateAppDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.rateapp_title))
                .setMessage(getResources().getString(R.string.rateapp_message))
                .setPositiveButton(R.string.rateapp_rate, (dialog, which) -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    editor.putBoolean(RATEAPP_PREFS_DONTSHOW, true).apply();
                    dialog.cancel();
                })
                .setNegativeButton(R.string.rateapp_later, (dialog, which) -> {
                    long timeToShow = System.currentTimeMillis() + (86400000L * DAYS_UNTIL_PROMPT);
                    editor.putLong(RATEAPP_PREFS_TIMETOSHOW, timeToShow).apply();
                    dialog.cancel();
                })
                .create()
                .show();
    }

    static final String STR_PREMIUM = "premium";
}
