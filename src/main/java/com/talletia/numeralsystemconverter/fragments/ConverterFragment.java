/*
 * Drives a number-base converter screen. The user enters a number with either the system keyboard
 * or an in-layout keypad, picks source and target bases in two spinners, and ConversionService
 * computes the result, which shows in a text view that copies itself when tapped.
 * onActivityCreated restores saved input, wires listeners and picks the input mode from
 * preferences. Each edit or base change goes through instantAnswer, which either starts a
 * conversion or clears the result, then saves input and spinner positions. Results return through
 * ConversionReceiver tagged with an incrementing id, and the Solution button opens
 * SolutionActivity at once or after an explicit conversion finishes.
 */
package com.talletia.numeralsystemconverter.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.activities.SolutionActivity;
import com.talletia.numeralsystemconverter.services.ConversionService;

public class ConverterFragment extends Fragment {
    /**
     * Read on almost every call, so toggling instant_answer, system_keyboard or system_save takes
     * effect on the next read without re-wiring anything.
     */
    private SharedPreferences preferences;
    /**
     * One editor is reused for every write in this class; each put is followed by its own apply().
     */
    private SharedPreferences.Editor editor;
    private ConversionService converter;
    private EditText editTextNumber;
    private TextView textResult;
    private Spinner spinnerSystem1, spinnerSystem2;
    private ImageButton buttonSwap;
    private Button buttonSolution;
    // the first selection callbacks fired while the spinners are set up are skipped
    private int spinners_number, spinners_start_count;
    /**
     * keyboard_full picks the wide keypad layout that also has letters G to Z;
     * open_solution_after_conversion tells the receiver to open the solution screen once a
     * requested result arrives.
     */
    private boolean keyboard_full = false, open_solution_after_conversion = false;
    /**
     * Request counter; the first conversion after creation gets id 1.
     */
    private long calculation_id = 0;

    public static ConverterFragment newInstance() {
        return new ConverterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_converter, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset on each creation so the skipping of early selection callbacks starts over after
        // recreation.
        spinners_number = 2;
        spinners_start_count = 0;

        // When the fragment has no activity or context, nothing below is wired.
        if (getActivity() != null && getContext() != null) {
            converter = new ConversionService();
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            editor = preferences.edit();

            editTextNumber = getView().findViewById(R.id.edittext_number);
            textResult = getView().findViewById(R.id.textview_result);
            spinnerSystem1 = getView().findViewById(R.id.spinner_system_1);
            spinnerSystem2 = getView().findViewById(R.id.spinner_system_2);
            buttonSwap = getView().findViewById(R.id.button_swap);
            buttonSolution = getView().findViewById(R.id.button_solution);

            // Tapping the result copies it to the clipboard, labelled with the same "copied"
            // string the toast shows.
            textResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!textResult.getText().equals("")) {
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(getString(R.string.copied), textResult.getText());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), getResources().getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getContext(), getResources().getString(R.string.copiedError), Toast.LENGTH_SHORT).show();
                }
            });

            // Both spinners share one adapter built from one array, so a position means the same
            // base in either; the base sent for conversion is position + 2.
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getContext(), R.array.source_array, R.layout.spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerSystem1.setAdapter(spinnerAdapter);
            spinnerSystem2.setAdapter(spinnerAdapter);

            AdapterView.OnItemSelectedListener spinner_listener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Once the setup callbacks are used up, every later selection re-runs the
                    // conversion and re-enables only the keypad keys valid for the new source
                    // base.
                    if (spinners_start_count < spinners_number)
                        spinners_start_count++;
                    else {
                        instantAnswer();
                        updateKeyboard();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            };

            spinnerSystem1.setOnItemSelectedListener(spinner_listener);
            spinnerSystem2.setOnItemSelectedListener(spinner_listener);

            buttonSwap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotation);
                    view.startAnimation(animation);
                    // Both positions are read before either is set; otherwise the second
                    // setSelection would copy the already overwritten value.
                    int pos1 = spinnerSystem1.getSelectedItemPosition();
                    int pos2 = spinnerSystem2.getSelectedItemPosition();
                    spinnerSystem1.setSelection(pos2);
                    spinnerSystem2.setSelection(pos1);
                    // The conversion and key update run directly here rather than waiting for the
                    // spinner listener.
                    instantAnswer();
                    updateKeyboard();
                }
            });
            buttonSolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSolutionActivity();
                }
            });

            // The restart flag is read and cleared at once, so a restore forced by a restart
            // happens only for this one creation; later creations restore only when system_save is
            // on.
            boolean restarted = preferences.getBoolean("restarted", false);
            editor.putBoolean("restarted", false).apply(); //restart için

            if (restarted || preferences.getBoolean("system_save", false)) {
                editTextNumber.setText(preferences.getString("last_number", ""));
                // Defaults 8 and 0 become base 10 and base 2 after the +2 offset, which is also
                // what a fresh start selects below.
                spinnerSystem1.setSelection(preferences.getInt("spinner_from", 8));
                spinnerSystem2.setSelection(preferences.getInt("spinner_to", 0));
            } else {
                spinnerSystem1.setSelection(8);
                spinnerSystem2.setSelection(0);
            }

            // System keyboard mode: the field takes focus and typing converts through the watcher.
            if (preferences.getBoolean("system_keyboard", false)) {
                editTextNumber.setFocusable(true);
                // Puts the cursor after any restored text so typing appends to it.
                editTextNumber.setSelection(editTextNumber.getText().toString().length());
                // The watcher is added after the restored text was set above, so restoring does
                // not fire a conversion through it; onResume performs that first conversion
                // instead.
                editTextNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        instantAnswer();
                    }
                });
            } else {
                // Custom keypad mode: the field cannot take focus, so only the in-layout keys
                // change it; landscape always starts with the full keypad.
                editTextNumber.setFocusable(false);
                editTextNumber.setClickable(false);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    keyboard_full = true;
                addKeyboard();

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Recomputes the result for the restored state and raises the system keyboard when
            // that mode is on; any exception here is only printed.
            instantAnswer();
            showSoftKeyboard();
            // The keypad container is made visible only in custom keypad mode.
            if (!preferences.getBoolean("system_keyboard", false))
                getView().findViewById(R.id.layout_keyboard1).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.layout_id_1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_id_2).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request to ConversionService with the raw input text and both bases as position +
     * 2, for example positions 8 and 0 give bases 10 and 2; instant_answer travels with the
     * request and comes back in the result bundle so the receiver can tell typing from an explicit
     * request.
     */
    private void convert(boolean instant_answer) {
        // The new id is written both to the shared static field and into the intent, so only the
        // latest request's id equals the field.
        ConversionService.ACTUAL_RUNNING_ID = ++calculation_id;

        getActivity().startService(new Intent(getActivity(), ConversionService.class)
                .putExtra("receiver", new ConversionReceiver(new Handler()))
                .putExtra("id", calculation_id)
                .putExtra("instant_answer", instant_answer)
                .putExtra("type", 1)
                .putExtra("number1", editTextNumber.getText().toString())
                .putExtra("system1", spinnerSystem1.getSelectedItemPosition() + 2)
                .putExtra("system2", spinnerSystem2.getSelectedItemPosition() + 2));
    }

    /**
     * Opens the step-by-step solution for the shown result, or requests a conversion first when no
     * result is shown.
     */
    private void openSolutionActivity() {
        if (textResult.getText().equals("")) {
            // With instant answers on, the result already tracks the input, so an empty result
            // means the input gave nothing and only a toast is shown.
            if (preferences.getBoolean("instant_answer", true)) {
                Toast.makeText(getContext(), getResources().getString(R.string.inputError), Toast.LENGTH_SHORT).show();
            } else {
                // The flag is set after the request starts, which still works: the receiver's
                // Handler was created on this thread, so onReceiveResult runs only after this
                // click handler returns.
                convert(false);
                open_solution_after_conversion = true;
            }
        } else {
            // The solution screen gets the input, the shown result and both bases in the same
            // position + 2 form that convert sends.
            startActivity(new Intent(getContext(), SolutionActivity.class)
                    .putExtra("type", 1)
                    .putExtra("number1", editTextNumber.getText().toString())
                    .putExtra("result", textResult.getText().toString())
                    .putExtra("system1", spinnerSystem1.getSelectedItemPosition() + 2)
                    .putExtra("system2", spinnerSystem2.getSelectedItemPosition() + 2));
            getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        }
    }

    private void showSoftKeyboard() {
        try {
            // Only system keyboard mode asks the input method to show; the custom keypad is part
            // of the layout. Failures are printed and reported with a toast.
            if (preferences.getBoolean("system_keyboard", false))
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editTextNumber, 0);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives conversion results; the Handler passed in makes onReceiveResult run on the thread
     * that created it in convert.
     */
    private class ConversionReceiver extends ResultReceiver {

        public ConversionReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            // A fragment left or rotated away while the service ran has no context to show it in.
            if (getContext() == null) return;
            // Code 2222 carries the converted string under "result"; code 6666 signals a failed
            // conversion and only shows an error toast.
            if (resultCode == 2222) {

                // The shown result is replaced by each success, including with an empty string
                // when the input could not be converted.
                textResult.setText(resultData.getString("result"));

                // The input error toast appears only for explicit requests, and once: a request
                // from the Solution button reports it below. Instant answers leave an empty
                // result silently while typing.
                if (textResult.getText().equals("")) {
                    if (!resultData.getBoolean("instant_answer") && !open_solution_after_conversion)
                        Toast.makeText(getContext(), getResources().getString(R.string.inputError), Toast.LENGTH_SHORT).show();
                } else
                    textResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_slow));

                // For a Solution request, a non-empty result re-enters openSolutionActivity, which
                // now sees text and starts the activity; the flag is cleared afterward so later
                // results do not open it again.
                if (open_solution_after_conversion) {
                    if (textResult.getText().equals(""))
                        Toast.makeText(getContext(), getResources().getString(R.string.inputError), Toast.LENGTH_SHORT).show();
                    else
                        openSolutionActivity();

                    open_solution_after_conversion = false;
                }
                // Raises the system keyboard again after each result when that mode is on.
                showSoftKeyboard();
            }
            if (resultCode == 6666) {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves the current input and both spinner positions; these are the values onActivityCreated
     * restores after a restart or when system_save is on.
     */
    private void save() {
        editor.putString("last_number", editTextNumber.getText().toString()).apply();
        editor.putInt("spinner_from", spinnerSystem1.getSelectedItemPosition()).apply();
        editor.putInt("spinner_to", spinnerSystem2.getSelectedItemPosition()).apply();
    }

    /**
     * Runs after every edit, key press and base change. With instant answers on (the default) it
     * starts a conversion marked instant; with them off it clears the result so a stale answer is
     * not shown for changed input. The state is saved in both cases.
     */
    private void instantAnswer() {
        if (preferences.getBoolean("instant_answer", true)) {
            convert(true);
        } else
            textResult.setText("");
        save();
    }

    /**
     * Builds the in-layout keypad inside layout_main, choosing the wide layout when keyboard_full
     * is set, then wires every key and sets which keys are enabled.
     */
    private void addKeyboard() {

        final LinearLayout mainLayout = getView().findViewById(R.id.layout_main);
        int keyLayout;
        if (keyboard_full)
            keyLayout = R.layout.fragment_keyboard_full;
        else
            keyLayout = R.layout.fragment_keyboard;

        // The keypad is inflated through a wrapper using the theme saved under AppTheme,
        // defaulting to OrangeDarkTheme, so it follows the chosen app theme.
        int themeKey = preferences.getInt("AppTheme", R.style.OrangeDarkTheme);
        View inflatedView = View.inflate(new ContextThemeWrapper(getContext(), themeKey), keyLayout, null);
        inflatedView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(inflatedView);

        // Backspace drops the last character, for example "1A" becomes "1"; on empty input nothing
        // is removed but the conversion still re-runs.
        getView().findViewById(R.id.button_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editTextNumber.getText().toString().length() > 0)
                    editTextNumber.setText(editTextNumber.getText().toString().substring(0, editTextNumber.getText().toString().length() - 1));
                instantAnswer();
            }
        });

        // Long press clears input and result together; returning true consumes the press so the
        // short-click backspace does not also fire.
        getView().findViewById(R.id.button_backspace).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                editTextNumber.setText("");
                textResult.setText("");
                instantAnswer();
                return true;
            }
        });

        // An explicit conversion: it is marked not instant, so an empty result shows the input
        // error toast.
        getView().findViewById(R.id.button_convert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convert(false);
            }
        });

        // Landscape keypads get a minus key; portrait keypads get a button that switches between
        // the narrow and wide layouts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getView().findViewById(R.id.button_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles a leading minus sign: "12" becomes "-12", "-12" becomes "12", and
                    // empty input becomes "-".
                    if (editTextNumber.getText().toString().length() != 0) {
                        if (editTextNumber.getText().toString().substring(0, 1).equals("-"))
                            editTextNumber.setText(editTextNumber.getText().toString().substring(1, editTextNumber.getText().toString().length()));
                        else
                            editTextNumber.setText("-" + editTextNumber.getText().toString().substring(0, editTextNumber.getText().toString().length()));
                    } else
                        editTextNumber.setText("-");
                    instantAnswer();
                }
            });
        } else {
            getView().findViewById(R.id.button_full).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag flips before the old keypad view is removed, so the addKeyboard
                    // call re-inflates the other layout and rewires its keys.
                    keyboard_full = !keyboard_full;
                    mainLayout.removeView(getView().findViewById(R.id.layout_keyboard1));
                    addKeyboard();
                }
            });
        }

        // One listener serves every character key by appending the pressed button's own label, so
        // the dot and letter keys enter exactly the text they display.
        View.OnClickListener keyboard_numbers_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextNumber.setText(editTextNumber.getText().toString() + ((Button) view).getText().toString());
                instantAnswer();
            }
        };

        // A single animation instance is started on every key, so the keys animate together.
        final Animation keyAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_key_show);

        getView().findViewById(R.id.button_dot).setOnClickListener(keyboard_numbers_listener);

        getView().findViewById(R.id.button_0).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_0).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_1).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_1).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_2).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_2).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_3).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_3).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_4).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_4).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_5).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_5).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_6).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_6).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_7).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_7).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_8).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_8).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_9).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_9).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_A).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_A).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_B).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_B).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_C).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_C).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_D).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_D).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_E).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_E).startAnimation(keyAnimation);

        getView().findViewById(R.id.button_F).setOnClickListener(keyboard_numbers_listener);
        getView().findViewById(R.id.button_F).startAnimation(keyAnimation);

        // Letter keys G to Z are wired only in the wide layout.
        if (keyboard_full) {
            getView().findViewById(R.id.button_G).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_G).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_H).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_H).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_I).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_I).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_J).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_J).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_K).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_K).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_L).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_L).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_M).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_M).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_N).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_N).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_O).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_O).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_P).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_P).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_Q).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_Q).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_R).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_R).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_S).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_S).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_T).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_T).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_U).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_U).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_V).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_V).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_W).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_W).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_X).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_X).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_Y).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_Y).startAnimation(keyAnimation);

            getView().findViewById(R.id.button_Z).setOnClickListener(keyboard_numbers_listener);
            getView().findViewById(R.id.button_Z).startAnimation(keyAnimation);
        }
        // Sets the enabled state of the keys just inflated to match the current source base.
        updateKeyboard();
    }

    /**
     * Enables each digit key only when the source base exceeds its value: the key for digit d
     * needs position > d - 2, that is base > d. For position 8, base 10, keys 2 to 9 are enabled
     * and A is off because 8 > 8 is false; position 14, base 16, enables up to F. Keys 0 and 1 are
     * not changed here because every base is at least 2.
     */
    private void updateKeyboard() {
        if (!preferences.getBoolean("system_keyboard", false)) {
            getView().findViewById(R.id.button_2).setEnabled(spinnerSystem1.getSelectedItemPosition() > 0);
            getView().findViewById(R.id.button_3).setEnabled(spinnerSystem1.getSelectedItemPosition() > 1);
            getView().findViewById(R.id.button_4).setEnabled(spinnerSystem1.getSelectedItemPosition() > 2);
            getView().findViewById(R.id.button_5).setEnabled(spinnerSystem1.getSelectedItemPosition() > 3);
            getView().findViewById(R.id.button_6).setEnabled(spinnerSystem1.getSelectedItemPosition() > 4);
            getView().findViewById(R.id.button_7).setEnabled(spinnerSystem1.getSelectedItemPosition() > 5);
            getView().findViewById(R.id.button_8).setEnabled(spinnerSystem1.getSelectedItemPosition() > 6);
            getView().findViewById(R.id.button_9).setEnabled(spinnerSystem1.getSelectedItemPosition() > 7);

            getView().findViewById(R.id.button_A).setEnabled(spinnerSystem1.getSelectedItemPosition() > 8);
            getView().findViewById(R.id.button_B).setEnabled(spinnerSystem1.getSelectedItemPosition() > 9);
            getView().findViewById(R.id.button_C).setEnabled(spinnerSystem1.getSelectedItemPosition() > 10);
            getView().findViewById(R.id.button_D).setEnabled(spinnerSystem1.getSelectedItemPosition() > 11);
            getView().findViewById(R.id.button_E).setEnabled(spinnerSystem1.getSelectedItemPosition() > 12);
            getView().findViewById(R.id.button_F).setEnabled(spinnerSystem1.getSelectedItemPosition() > 13);

            // G to Z are updated only when the wide keypad is in use or in landscape; Z needs
            // position 34, which is base 36.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || keyboard_full) {
                getView().findViewById(R.id.button_G).setEnabled(spinnerSystem1.getSelectedItemPosition() > 14);
                getView().findViewById(R.id.button_H).setEnabled(spinnerSystem1.getSelectedItemPosition() > 15);
                getView().findViewById(R.id.button_I).setEnabled(spinnerSystem1.getSelectedItemPosition() > 16);
                getView().findViewById(R.id.button_J).setEnabled(spinnerSystem1.getSelectedItemPosition() > 17);
                getView().findViewById(R.id.button_K).setEnabled(spinnerSystem1.getSelectedItemPosition() > 18);
                getView().findViewById(R.id.button_L).setEnabled(spinnerSystem1.getSelectedItemPosition() > 19);
                getView().findViewById(R.id.button_M).setEnabled(spinnerSystem1.getSelectedItemPosition() > 20);
                getView().findViewById(R.id.button_N).setEnabled(spinnerSystem1.getSelectedItemPosition() > 21);
                getView().findViewById(R.id.button_O).setEnabled(spinnerSystem1.getSelectedItemPosition() > 22);
                getView().findViewById(R.id.button_P).setEnabled(spinnerSystem1.getSelectedItemPosition() > 23);
                getView().findViewById(R.id.button_Q).setEnabled(spinnerSystem1.getSelectedItemPosition() > 24);
                getView().findViewById(R.id.button_R).setEnabled(spinnerSystem1.getSelectedItemPosition() > 25);
                getView().findViewById(R.id.button_S).setEnabled(spinnerSystem1.getSelectedItemPosition() > 26);
                getView().findViewById(R.id.button_T).setEnabled(spinnerSystem1.getSelectedItemPosition() > 27);
                getView().findViewById(R.id.button_U).setEnabled(spinnerSystem1.getSelectedItemPosition() > 28);
                getView().findViewById(R.id.button_V).setEnabled(spinnerSystem1.getSelectedItemPosition() > 29);
                getView().findViewById(R.id.button_W).setEnabled(spinnerSystem1.getSelectedItemPosition() > 30);
                getView().findViewById(R.id.button_X).setEnabled(spinnerSystem1.getSelectedItemPosition() > 31);
                getView().findViewById(R.id.button_Y).setEnabled(spinnerSystem1.getSelectedItemPosition() > 32);
                getView().findViewById(R.id.button_Z).setEnabled(spinnerSystem1.getSelectedItemPosition() > 33);
            }
        }
    }
}
