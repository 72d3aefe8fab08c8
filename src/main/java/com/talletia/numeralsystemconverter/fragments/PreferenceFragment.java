/*
 * Builds the settings screen from the preferences XML and adds custom dialogs to two entries: a
 * theme picker and a numeric field for rounding. Both dialogs write straight to the default shared
 * preferences through one shared editor, and the rounding dialog also refreshes that entry's
 * summary. Picking a theme, or a change to the "language" key seen by the change listener,
 * restarts SettingsActivity and sets an "activity_restart" flag in preferences. Language changes
 * are acted on only between registration in onCreate and removal in onDestroy.
 */
package com.talletia.numeralsystemconverter.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.activities.SettingsActivity;

import java.util.Locale;

public class PreferenceFragment extends android.preference.PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Default shared preferences of the host activity: the store read for rounding and language,
     * and the one the listener is removed from in onDestroy.
     */
    private SharedPreferences preferences;
    /**
     * One editor is reused by every write in this fragment, and each put is followed by its own
     * apply, so writes are committed one at a time rather than batched.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Registered once in onCreate and released in onDestroy. onSharedPreferenceChanged acts
        // only on "language", so the theme and rounding writes made here pass through it with no
        // effect.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        // Fills the rounding summary before any click, using the stored value or 7 when none is
        // stored.
        setSummary();

        // Here "theme" is only a click target; its stored string is set by the dialog below to
        // "dark" or "light".
        Preference preferenceTheme = findPreference("theme");
        preferenceTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                // Inflated with no parent, so the layout root's own parameters are not applied and
                // the dialog supplies its frame.
                View dialogView = inflater.inflate(R.layout.dialog_theme, null);

                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setView(dialogView)
                        .setCancelable(true)
                        .create();
                // The dialog is shown before its buttons are looked up below, because
                // dialog.findViewById finds views only once the dialog's content is set up.
                dialog.show();

                // One listener serves all twelve theme views and tells them apart by view id.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each case stores the chosen style resource under "AppTheme" and its
                        // brightness under "theme". For example, theme_lightblue writes
                        // BlueLightTheme and "light".
                        switch (view.getId()) {
                            case R.id.theme_darkred:
                                editor.putInt("AppTheme", R.style.RedDarkTheme).apply();
                                editor.putString("theme", "dark").apply();
                                break;
                            case R.id.theme_lightred:
                                editor.putInt("AppTheme", R.style.RedLightTheme).apply();
                                editor.putString("theme", "light").apply();
                                break;
                            case R.id.theme_darkpurple:
                                editor.putInt("AppTheme", R.style.PurpleDarkTheme).apply();
                                editor.putString("theme", "dark").apply();
                                break;
                            case R.id.theme_lightpurple:
                                editor.putInt("AppTheme", R.style.PurpleLightTheme).apply();
                                editor.putString("theme", "light").apply();
                                break;
                            case R.id.theme_darkblue:
                                editor.putInt("AppTheme", R.style.BlueDarkTheme).apply();
                                editor.putString("theme", "dark").apply();
                                break;
                            case R.id.theme_lightblue:
                                editor.putInt("AppTheme", R.style.BlueLightTheme).apply();
                                editor.putString("theme", "light").apply();
                                break;
                            case R.id.theme_darkgreen:
                                editor.putInt("AppTheme", R.style.GreenDarkTheme).apply();
                                editor.putString("theme", "dark").apply();
                                break;
                            case R.id.theme_lightgreen:
                                editor.putInt("AppTheme", R.style.GreenLightTheme).apply();
                                editor.putString("theme", "light").apply();
                                break;
                            case R.id.theme_darkorange:
                                editor.putInt("AppTheme", R.style.OrangeDarkTheme).apply();
                                editor.putString("theme", "dark").apply();
                                break;
                            case R.id.theme_lightorange:
                                editor.putInt("AppTheme", R.style.OrangeLightTheme).apply();
                                editor.putString("theme", "light").apply();
                                break;
                            case R.id.theme_darktyrkys:
                                editor.putInt("AppTheme", R.style.TyrkysDarkTheme).apply();
                                editor.putString("theme", "dark").apply();
                                break;
                            case R.id.theme_lighttyrkys:
                                editor.putInt("AppTheme", R.style.TyrkysLightTheme).apply();
                                editor.putString("theme", "light").apply();
                                break;
                        }

                        // An id matching no case writes nothing but still reaches this dismiss and
                        // the restart below.
                        dialog.dismiss();
                        // The fragment may be detached by the time the click arrives, and then
                        // getActivity() would be null in the calls below.
                        if(getActivity()!=null) {
                            // Replaces this screen with a new SettingsActivity and finishes the
                            // current one, so the screen is rebuilt after the theme values are
                            // written.
                            Intent intent = new Intent(getActivity(), SettingsActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                            // Written after the restart has been started; the flag is a stored
                            // preference, not fragment state, so it outlives this fragment.
                            editor.putBoolean("activity_restart", true).apply();
                        }
                    }
                };

                dialog.findViewById(R.id.theme_darkred).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_lightred).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_darkpurple).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_lightpurple).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_darkblue).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_lightblue).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_darkgreen).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_lightgreen).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_darkorange).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_lightorange).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_darktyrkys).setOnClickListener(onClickListener);
                dialog.findViewById(R.id.theme_lighttyrkys).setOnClickListener(onClickListener);

                // Returning true tells the preference framework that the click is handled.
                return true;
            }
        });

        Preference preferenceRounding = findPreference("rounding");
        preferenceRounding.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Nothing is shown when the fragment has no activity.
                if(getActivity()!=null) {
                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_edittext, null);
                    final EditText editText = layout.findViewById(R.id.edittext);
                    // Prefills the field with the stored value, or 7 when unset, and places the
                    // cursor after the last digit.
                    editText.setText(preferences.getInt("rounding", 7) + "");
                    editText.setSelection(editText.getText().toString().length());
                    // The positive button gets a null listener here. Its real handler is attached
                    // in onShow and replaces the default, so the dialog closes only through the
                    // explicit dismiss after saving.
                    final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                            .setView(layout)
                            .setPositiveButton(R.string.dialog_ok, null)
                            .create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface tempDialog) {
                            // getButton returns the button only once the dialog is shown, which is
                            // why this code runs in onShow.
                            final Button positiveButton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reached only while the button is enabled, which the watcher
                                    // below allows just for values from 1 to 999.
                                    editor.putInt("rounding", Integer.parseInt(editText.getText().toString())).apply();
                                    dialog.dismiss();
                                    // Refreshes the summary so it shows the value just saved.
                                    setSummary();
                                }
                            });
                            // The watcher is added after the prefill, so the initial text is never
                            // checked and the button starts enabled for the stored value.
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    // The button starts enabled on every change, and each rule
                                    // below can only disable it; whatever state survives all rules
                                    // is the result.
                                    positiveButton.setEnabled(true);
                                    // Any character that is not a digit disables the button,
                                    // including a minus sign. For example, "12a" fails here.
                                    for(char c : editable.toString().toCharArray()) {
                                        if(!"0123456789".contains(String.valueOf(c))) {
                                            positiveButton.setEnabled(false);
                                        }
                                    }
                                    // Empty text also disables the button, which keeps parseInt
                                    // below from ever seeing "".
                                    if(editable.toString().equals("")) {
                                        positiveButton.setEnabled(false);
                                    }
                                    if(positiveButton.isEnabled()) {
                                        // Length is checked first because up to nine digits (at
                                        // most 999999999) always fit in an int, while ten digits
                                        // could overflow parseInt. The range check then keeps 1 to
                                        // 999: "007" parses to 7 and enables, while "0" and "1000"
                                        // disable.
                                        if(editable.toString().length()<10) {
                                            positiveButton.setEnabled(Integer.parseInt(editable.toString())>0 && Integer.parseInt(editable.toString())<1000);
                                        } else {
                                            positiveButton.setEnabled(false);
                                        }
                                    }
                                }
                            });

                            // Open keyboard
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Requests the soft keyboard for the field once the dialog is visible.
                            imm.showSoftInput(editText, 0);
                        }
                    });
                    dialog.show();
                }
                // Returning false leaves the click unconsumed after the dialog has been shown.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the listener is not called after the
        // fragment is destroyed.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences p, String key) {
        // Keys other than "language" are ignored, including the ones this fragment writes itself.
        if(key.equals("language")) {
            if(getActivity()!=null) {
                String language = preferences.getString("language", "default");
                // "default" keeps the current locale. Any other value is used as a language code:
                // the resulting Locale becomes the process default and is pushed into the
                // activity's resources.
                if (!language.equals("default")) {
                    final Locale locale = new Locale(language);
                    Locale.setDefault(locale);
                    Configuration configuration = new Configuration();
                    configuration.locale = locale;
                    getActivity().getResources().updateConfiguration(configuration, getActivity().getResources().getDisplayMetrics());
                }
                // Restarts the screen the same way as after a theme pick, so it is rebuilt with
                // the updated resources.
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
                editor.putBoolean("activity_restart", true).apply();
            }
        }
    }

    /**
     * Needs an attached activity. The summary is the two description strings around the stored
     * rounding value; with nothing stored it reads "<description> 7 <description2>".
     */
    private void setSummary() {
        findPreference("rounding").setSummary(getActivity().getResources().getString(R.string.settings_rounding_description) + " " + preferences.getInt("rounding", 7) + " " + getActivity().getResources().getString(R.string.settings_rounding_description2));
    }
}
