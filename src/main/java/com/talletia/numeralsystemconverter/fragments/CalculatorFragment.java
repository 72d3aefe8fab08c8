/*
 * Lets the user enter two numbers, each with its own base picked from a spinner, choose an
 * operation and a base for the result, and shows the result. Every edit of a field or spinner goes
 * through instantAnswer(), which saves the inputs to shared preferences and, when instant answers
 * are on, starts ConversionService with an Intent that carries a ResultReceiver. The service's
 * reply comes back to that receiver, which fills textResult and may open SolutionActivity. Input
 * comes from either the system keyboard, with text watchers, or an in-layout keypad. For the
 * keypad, focus() picks the field that keys write to, and updateKeyboard() enables only the digit
 * keys valid for that field's base. onActivityCreated() must wire the views, restore the inputs
 * and add the keypad before onResume() or any listener runs.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.activities.SolutionActivity;
import com.talletia.numeralsystemconverter.services.ConversionService;

/**
 * Spinner position p is sent as the value p + 2, so the default positions 0, 14 and 8 are sent as
 * 2, 16 and 10.
 */
public class CalculatorFragment extends Fragment
{
    /**
     * Holds both the user's settings (system_keyboard, system_save, instant_answer, theme,
     * AppTheme) and the saved inputs that save() writes and onActivityCreated() reads back.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Button buttonSolution;
    private Spinner spinnerSystem1, spinnerSystem2, spinnerSystem3, spinnerMethod;
    /**
     * editTextSelected is the field the custom keypad writes to. It stays null until focus(1) or
     * focus(2) runs, and it is never set when the system keyboard is in use.
     */
    private EditText editTextNumber1, editTextNumber2, editTextSelected;
    private TextView textResult;

    /**
     * keyboard_full selects the layout with letters up to Z. open_solution_after_conversion asks
     * the receiver to open the solution screen once the pending calculation returns.
     */
    private boolean keyboard_full = false, open_solution_after_conversion = false;
    /**
     * Counts the selection callbacks to ignore on start, so that placing the initial or restored
     * selections neither moves focus nor starts a calculation.
     */
    private int spinners_number, spinners_start_count;
    private ConversionService converter;
    /**
     * Raised before each request, so the first request carries 1001.
     */
    private long calculation_id = 1000;

    public static CalculatorFragment newInstance()
    {
        return new CalculatorFragment();
    }

    public CalculatorFragment()
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_calculator, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // All four spinners share one counter, so the first four callbacks from any of them are
        // ignored, not one per spinner.
        spinners_number = 4;    //if you add an spinner, you must put it here
        spinners_start_count = 0;

        if(getActivity() != null && getContext() != null)
        {
            converter = new ConversionService();

            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            editor = preferences.edit();

            editTextSelected = null;

            editTextNumber1 = getView().findViewById(R.id.edittext_number_1);
            editTextNumber2 = getView().findViewById(R.id.edittext_number_2);

            textResult = getView().findViewById(R.id.textview_result);

            // The operation spinner is looked up in the activity's view hierarchy, not in the
            // fragment's own view.
            spinnerMethod = getActivity().findViewById(R.id.spinner_operations);
            spinnerSystem1 = getView().findViewById(R.id.spinner_system_1);
            spinnerSystem2 = getView().findViewById(R.id.spinner_system_2);
            spinnerSystem3 = getView().findViewById(R.id.spinner_system_3);

            buttonSolution = getView().findViewById(R.id.button_solution);

            textResult.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // An empty result copies nothing and shows copiedError instead.
                    if(!textResult.getText().equals(""))
                    {
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(getString(R.string.copied), textResult.getText());
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(getContext(), R.string.copied, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getContext(), R.string.copiedError, Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Only with the custom keypad are focus(1) and focus(2) registered as the fields'
            // click handlers.
            if(!preferences.getBoolean("system_keyboard", false))
            {
                editTextNumber2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        focus(2);
                    }
                });

                editTextNumber1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        focus(1);
                    }
                });

            }

            final ArrayAdapter<CharSequence> spinnerMethodAdapter = ArrayAdapter.createFromResource(getContext(),  R.array.operations_array, R.layout.spinner_item_big);
            spinnerMethodAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_big);
            spinnerMethod.setAdapter(spinnerMethodAdapter);

            // One adapter backs all three base spinners, so they list the same entries and their
            // positions map to the same values.
            final ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getContext(),  R.array.source_array, R.layout.spinner_item);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

            spinnerSystem1.setAdapter(spinnerAdapter);
            spinnerSystem2.setAdapter(spinnerAdapter);
            spinnerSystem3.setAdapter(spinnerAdapter);

            spinnerMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                {
                    // Ignored start-up callbacks still count toward spinners_number; after four of
                    // them, every selection recalculates.
                    if(spinners_start_count < spinners_number)
                    {
                        spinners_start_count++;
                    }
                    else
                    {
                        instantAnswer();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });

            AdapterView.OnItemSelectedListener systemSelectedListener = new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                {
                    if(spinners_start_count < spinners_number)
                    {
                        spinners_start_count++;
                    }
                    else
                    {
                        long id = adapterView.getId();

                        // Changing a field's base also makes that field the keypad target, which
                        // re-filters the digit keys through updateKeyboard(). The third spinner,
                        // the result base, leaves the target as it is.
                        if(id == R.id.spinner_system_1)
                        {
                            focus(1);
                        }

                        if(id == R.id.spinner_system_2)
                        {
                            focus(2);
                        }

                        instantAnswer();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            };
            spinnerSystem1.setOnItemSelectedListener(systemSelectedListener);
            spinnerSystem2.setOnItemSelectedListener(systemSelectedListener);
            spinnerSystem3.setOnItemSelectedListener(systemSelectedListener);

            buttonSolution.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openSolutionActivity();
                }
            });

            // The flag is read and cleared at once, so it restores inputs for this one creation
            // only, even when system_save is off.
            boolean restarted = preferences.getBoolean("restarted", false);

            editor.putBoolean("restarted", false).apply();

            if (restarted || preferences.getBoolean("system_save", false))
            {
                // The text is set before any text watcher is added below, so restoring it does not
                // start a calculation on its own.
                editTextNumber1.setText(preferences.getString("last_number_1", ""));
                editTextNumber2.setText(preferences.getString("last_number_2", ""));

                spinnerMethod.setSelection(preferences.getInt("last_method", 0));

                spinnerSystem1.setSelection(preferences.getInt("spinner_1", 0));
                // These defaults select positions 14 and 8, sent as 16 and 10, for the second
                // number and the result.
                spinnerSystem2.setSelection(preferences.getInt("spinner_2", 14));
                spinnerSystem3.setSelection(preferences.getInt("spinner_3", 8));
            }
            else
            {
                spinnerMethod.setSelection(0);

                spinnerSystem1.setSelection(0);
                spinnerSystem2.setSelection(14);
                spinnerSystem3.setSelection(8);
            }

            if (preferences.getBoolean("system_keyboard", false))
            {
                // Puts the cursor after the restored text, so typing appends to it.
                editTextNumber1.setSelection(editTextNumber1.getText().toString().length());

                editTextNumber1.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // With the system keyboard, each change to the text recalculates and
                        // saves, whatever changed it.
                        instantAnswer();
                    }
                });

                editTextNumber2.addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        instantAnswer();
                    }
                });
            }
            else
            {
                // Not focusable, so the system input method never opens over the custom keypad;
                // the keypad writes through editTextSelected instead.
                editTextNumber1.setCursorVisible(false);
                editTextNumber1.setFocusable(false);
                editTextNumber1.setClickable(false);

                editTextNumber2.setCursorVisible(false);
                editTextNumber2.setFocusable(false);
                editTextNumber2.setClickable(false);

                // Landscape always starts with the full keypad, which matches updateKeyboard()
                // enabling the G to Z keys in landscape.
                if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    keyboard_full = true;
                }

                addKeyboard();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            // Recalculates from the current fields and spinners each time the fragment comes back,
            // for example after returning from the solution screen. Any exception here is only
            // logged, so a failure here does not stop the fragment from resuming.
            instantAnswer();

            showSoftKeyboard();

            if(!preferences.getBoolean("system_keyboard", false))
            {
                getView().findViewById(R.id.layout_keyboard1).setVisibility(View.VISIBLE);
            }

            getView().findViewById(R.id.layout_id_1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.layout_id_2).setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * instant marks a request as automatic; the receiver reads it back to decide whether an empty
     * result is reported.
     */
    private void calculate(boolean instant)
    {
        // Publishes the new id in the static ConversionService.ACTUAL_RUNNING_ID and in the extras
        // below, so that field and this request's extras hold the same value until the next
        // request.
        ConversionService.ACTUAL_RUNNING_ID = ++calculation_id;

        // The receiver's Handler is created on the calling thread, so onReceiveResult() runs on
        // that thread's looper. method is sent as the raw position, while the three systems are
        // offset by 2.
        getActivity().startService(new Intent(getActivity(), ConversionService.class)
                .putExtra("receiver", new ConversionReceiver(new Handler()))
                .putExtra("id", calculation_id)
                .putExtra("instant_answer", instant)
                .putExtra("type", 2)
                .putExtra("number1", editTextNumber1.getText().toString())
                .putExtra("number2", editTextNumber2.getText().toString())
                .putExtra("system1", spinnerSystem1.getSelectedItemPosition() + 2)
                .putExtra("system2", spinnerSystem2.getSelectedItemPosition() + 2)
                .putExtra("system3", spinnerSystem3.getSelectedItemPosition() + 2)
                .putExtra("method", spinnerMethod.getSelectedItemPosition()));
    }

    /**
     * Receives the service's reply. Code 2222 carries the result string under "result"; code 6666
     * shows a generic error; any other code is ignored.
     */
    private class ConversionReceiver extends ResultReceiver
    {
        public ConversionReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            super.onReceiveResult(resultCode, resultData);
            // A fragment left or rotated away while the service ran has no context to show it in.
            if(getContext() == null) return;

            if(resultCode == 2222)
            {
                textResult.setText(resultData.getString("result"));

                // An empty result is silent for instant calculations, so typing a half-finished
                // number gives no toast. Only explicit requests report bad input, once: a request
                // from the Solution button reports it below.
                if(textResult.getText().equals(""))
                {
                    if(!resultData.getBoolean("instant_answer") && !open_solution_after_conversion)
                    {
                        Toast.makeText(getContext(), R.string.inputError, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // The show animation plays only for a non-empty result.
                    textResult.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_show));
                }

                // Set by openSolutionActivity() when the result had to be computed first. The flag
                // is cleared after one reply, so only the next result opens the screen.
                if(open_solution_after_conversion)
                {
                    if(textResult.getText().equals(""))
                    {
                        Toast.makeText(getContext(), R.string.inputError, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        openSolutionActivity();
                    }

                    open_solution_after_conversion = false;
                }

                // Shows the system keyboard again after each successful reply; this does nothing
                // with the custom keypad.
                showSoftKeyboard();
            }

            if(resultCode == 6666)
            {
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With a result on screen, opens the solution screen for the current inputs. With an empty
     * result, it either reports bad input or computes first and lets the receiver open the screen.
     */
    private void openSolutionActivity()
    {
        if(textResult.getText().equals(""))
        {
            // With instant answers on, an empty result already reflects the current input, so it
            // can only be bad input. With them off, instantAnswer() cleared the result, so it must
            // be computed first.
            if(preferences.getBoolean("instant_answer", true))
            {
                Toast.makeText(getContext(), R.string.inputError, Toast.LENGTH_SHORT).show();
            }
            else
            {
                calculate(false);

                open_solution_after_conversion = true;
            }
        }
        else
        {
            // Sends the same extras as calculate() plus the shown result, using the same +2 offset
            // for the three systems.
            startActivity(new Intent(getContext(), SolutionActivity.class)
                    .putExtra("type", 2)
                    .putExtra("number1", editTextNumber1.getText().toString())
                    .putExtra("number2", editTextNumber2.getText().toString())
                    .putExtra("result", textResult.getText().toString())
                    .putExtra("system1", spinnerSystem1.getSelectedItemPosition() + 2)
                    .putExtra("system2", spinnerSystem2.getSelectedItemPosition() + 2)
                    .putExtra("system3", spinnerSystem3.getSelectedItemPosition() + 2)
                    .putExtra("method", spinnerMethod.getSelectedItemPosition()));

            // Replaces the default activity transition with the app's own open and stay
            // animations.
            getActivity().overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
        }
    }

    private void showSoftKeyboard()
    {
        try
        {
            // Only with the system keyboard, and always on the first field. A failure is logged
            // and shown as a generic error toast.
            if(preferences.getBoolean("system_keyboard", false))
            {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextNumber1, 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only 1 and 2 change the target; any other value keeps the current one. editTextSelected must
     * be set before the theme branch and updateKeyboard() dereference it. An unknown "theme"
     * leaves the colours unchanged but still updates the keypad.
     */
    private void focus(int edit)
    {
        if(!preferences.getBoolean("system_keyboard", false))
        {
            if(edit == 1) editTextSelected = editTextNumber1;
            if(edit == 2) editTextSelected = editTextNumber2;

            // The two fields are dimmed to tertiary text colours, and the target is then
            // brightened: primary in the dark theme, secondary in the light one.
            switch (preferences.getString("theme", "dark"))
            {
                case "dark":
                {
                    editTextNumber1.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
                    editTextNumber2.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));

                    editTextNumber1.setHintTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
                    editTextNumber2.setHintTextColor(getResources().getColor(android.R.color.tertiary_text_dark));

                    editTextSelected.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                    editTextSelected.setHintTextColor(getResources().getColor(android.R.color.primary_text_dark));

                    break;
                }

                case "light":
                {
                    editTextNumber1.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
                    editTextNumber2.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));

                    editTextNumber1.setHintTextColor(getResources().getColor(android.R.color.tertiary_text_light));
                    editTextNumber2.setHintTextColor(getResources().getColor(android.R.color.tertiary_text_light));

                    editTextSelected.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
                    editTextSelected.setHintTextColor(getResources().getColor(android.R.color.secondary_text_light));

                    break;
                }

                default:
                    break;
            }

            updateKeyboard();
        }
    }

    /**
     * Writes the six keys that onActivityCreated() restores. Each put is applied on its own, and
     * every call to instantAnswer() saves.
     */
    private void save()
    {
        editor.putString("last_number_1", editTextNumber1.getText().toString()).apply();
        editor.putString("last_number_2", editTextNumber2.getText().toString()).apply();

        editor.putInt("last_method", spinnerMethod.getSelectedItemPosition()).apply();

        editor.putInt("spinner_1", spinnerSystem1.getSelectedItemPosition()).apply();
        editor.putInt("spinner_2", spinnerSystem2.getSelectedItemPosition()).apply();
        editor.putInt("spinner_3", spinnerSystem3.getSelectedItemPosition()).apply();
    }

    /**
     * Single entry point after any input change. With instant answers off, the result is cleared
     * so that a value from the old input is not left on screen.
     */
    private void instantAnswer()
    {
        if (preferences.getBoolean("instant_answer", true))
        {
            calculate(true);
        }
        else
        {
            textResult.setText("");
        }

        save();
    }

    private void addKeyboard()
    {
        // The keypad is appended to layout_main as its last child and sized to match the parent.
        final LinearLayout mainLayout = getView().findViewById(R.id.layout_main);

        int layout;

        if(keyboard_full)
        {
            layout = R.layout.fragment_keyboard_full;
        }
        else
        {
            layout = R.layout.fragment_keyboard;
        }

        // The keypad is inflated with the theme stored under AppTheme, or OrangeDarkTheme if none
        // is stored, rather than the fragment's context theme.
        View view = View.inflate(new ContextThemeWrapper(getContext(), preferences.getInt("AppTheme", R.style.OrangeDarkTheme)), layout, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.addView(view);

        getView().findViewById(R.id.button_backspace).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Removes one character from the end, for example "1A7" becomes "1A". An empty
                // field is left as it is, but the fragment still recalculates.
                if(editTextSelected.getText().toString().length() > 0)
                {
                    editTextSelected.setText(editTextSelected.getText().toString().substring(0, editTextSelected.getText().toString().length()-1));
                }

                instantAnswer();
            }
        });

        getView().findViewById(R.id.button_backspace).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // A long press clears the target field and the result at once, then recalculates
                // and saves.
                editTextSelected.setText("");
                textResult.setText("");

                instantAnswer();

                return true;
            }
        });

        // An explicit request, so the receiver shows inputError when the result comes back empty.
        getView().findViewById(R.id.button_convert).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                calculate(false);
            }
        });

        // In landscape the sign key takes the place of the full-keypad toggle, which exists only
        // in portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            getView().findViewById(R.id.button_minus).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Toggles a leading minus: "12" becomes "-12", "-12" becomes "12", and an
                    // empty field becomes "-".
                    if (editTextSelected.getText().toString().length() != 0)
                    {
                        if (editTextSelected.getText().toString().substring(0, 1).equals("-"))
                        {
                            editTextSelected.setText(editTextSelected.getText().toString().substring(1, editTextSelected.getText().toString().length()));
                        }
                        else
                        {
                            editTextSelected.setText("-" + editTextSelected.getText().toString().substring(0, editTextSelected.getText().toString().length()));
                        }
                    }
                    else
                    {
                        editTextSelected.setText("-");
                    }

                    instantAnswer();
                }
            });
        }
        else
        {
            // Flips keyboard_full, removes the current keypad by its id, layout_keyboard1, and
            // inflates the other layout. The rebuild calls focus(1) again, so the target returns
            // to the first field.
            getView().findViewById(R.id.button_full).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    keyboard_full = !keyboard_full;

                    mainLayout.removeView(getView().findViewById(R.id.layout_keyboard1));

                    addKeyboard();
                }
            });
        }

        // Gives the keypad a target before any key can be pressed and before updateKeyboard()
        // reads editTextSelected.
        focus(1);

        // Shared by the digit, letter and dot keys: appends the pressed button's own label to the
        // target field, then recalculates and saves. With the custom keypad no text watcher is
        // attached, so this call is needed.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                editTextSelected.setText(editTextSelected.getText().toString() + ( (Button) view).getText().toString());

                instantAnswer();
            }
        };

        // Each digit and letter key starts the same animation instance; the dot key is wired but
        // not animated.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_key_show);

        getView().findViewById(R.id.button_dot).setOnClickListener(onClickListener);

        getView().findViewById(R.id.button_0).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_0).startAnimation(animation);

        getView().findViewById(R.id.button_1).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_1).startAnimation(animation);

        getView().findViewById(R.id.button_2).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_2).startAnimation(animation);

        getView().findViewById(R.id.button_3).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_3).startAnimation(animation);

        getView().findViewById(R.id.button_4).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_4).startAnimation(animation);

        getView().findViewById(R.id.button_5).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_5).startAnimation(animation);

        getView().findViewById(R.id.button_6).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_6).startAnimation(animation);

        getView().findViewById(R.id.button_7).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_7).startAnimation(animation);

        getView().findViewById(R.id.button_8).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_8).startAnimation(animation);

        getView().findViewById(R.id.button_9).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_9).startAnimation(animation);

        getView().findViewById(R.id.button_A).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_A).startAnimation(animation);

        getView().findViewById(R.id.button_B).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_B).startAnimation(animation);

        getView().findViewById(R.id.button_C).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_C).startAnimation(animation);

        getView().findViewById(R.id.button_D).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_D).startAnimation(animation);

        getView().findViewById(R.id.button_E).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_E).startAnimation(animation);

        getView().findViewById(R.id.button_F).setOnClickListener(onClickListener);
        getView().findViewById(R.id.button_F).startAnimation(animation);

        // The G to Z keys are wired only in the full layout.
        if(keyboard_full)
        {
            getView().findViewById(R.id.button_G).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_G).startAnimation(animation);

            getView().findViewById(R.id.button_H).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_H).startAnimation(animation);

            getView().findViewById(R.id.button_I).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_I).startAnimation(animation);

            getView().findViewById(R.id.button_J).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_J).startAnimation(animation);

            getView().findViewById(R.id.button_K).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_K).startAnimation(animation);

            getView().findViewById(R.id.button_L).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_L).startAnimation(animation);

            getView().findViewById(R.id.button_M).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_M).startAnimation(animation);

            getView().findViewById(R.id.button_N).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_N).startAnimation(animation);

            getView().findViewById(R.id.button_O).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_O).startAnimation(animation);

            getView().findViewById(R.id.button_P).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_P).startAnimation(animation);

            getView().findViewById(R.id.button_Q).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_Q).startAnimation(animation);

            getView().findViewById(R.id.button_R).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_R).startAnimation(animation);

            getView().findViewById(R.id.button_S).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_S).startAnimation(animation);

            getView().findViewById(R.id.button_T).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_T).startAnimation(animation);

            getView().findViewById(R.id.button_U).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_U).startAnimation(animation);

            getView().findViewById(R.id.button_V).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_V).startAnimation(animation);

            getView().findViewById(R.id.button_W).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_W).startAnimation(animation);

            getView().findViewById(R.id.button_X).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_X).startAnimation(animation);

            getView().findViewById(R.id.button_Y).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_Y).startAnimation(animation);

            getView().findViewById(R.id.button_Z).setOnClickListener(onClickListener);
            getView().findViewById(R.id.button_Z).startAnimation(animation);
        }

        updateKeyboard();
    }

    /**
     * Enables digit d only when the target field's base value, its position + 2, is greater than
     * d. For example, position 14 (sent as 16) enables 2 to 9 and A to F, but not G. Keys 0, 1 and
     * the dot are never disabled here.
     */
    private void updateKeyboard()
    {
        if(!preferences.getBoolean("system_keyboard", false))
        {
            Spinner sys = null;

            // sys stays null unless editTextSelected is one of the two fields, so focus() must have
            // run first.
            if(editTextSelected == editTextNumber1)
            {
                sys = spinnerSystem1;
            }

            if(editTextSelected == editTextNumber2)
            {
                sys = spinnerSystem2;
            }

            // Position 0, sent as 2, disables every key from 2 upward and leaves only 0 and 1 for
            // binary input.
            getView().findViewById(R.id.button_2).setEnabled(sys.getSelectedItemPosition() > 0);
            getView().findViewById(R.id.button_3).setEnabled(sys.getSelectedItemPosition() > 1);
            getView().findViewById(R.id.button_4).setEnabled(sys.getSelectedItemPosition() > 2);
            getView().findViewById(R.id.button_5).setEnabled(sys.getSelectedItemPosition() > 3);
            getView().findViewById(R.id.button_6).setEnabled(sys.getSelectedItemPosition() > 4);
            getView().findViewById(R.id.button_7).setEnabled(sys.getSelectedItemPosition() > 5);
            getView().findViewById(R.id.button_8).setEnabled(sys.getSelectedItemPosition() > 6);
            getView().findViewById(R.id.button_9).setEnabled(sys.getSelectedItemPosition() > 7);
            getView().findViewById(R.id.button_A).setEnabled(sys.getSelectedItemPosition() > 8);
            getView().findViewById(R.id.button_B).setEnabled(sys.getSelectedItemPosition() > 9);
            getView().findViewById(R.id.button_C).setEnabled(sys.getSelectedItemPosition() > 10);
            getView().findViewById(R.id.button_D).setEnabled(sys.getSelectedItemPosition() > 11);
            getView().findViewById(R.id.button_E).setEnabled(sys.getSelectedItemPosition() > 12);
            getView().findViewById(R.id.button_F).setEnabled(sys.getSelectedItemPosition() > 13);

            // The letter keys exist in landscape or in the full layout, so both conditions are
            // checked. Position 34, sent as 36, is the only one that enables Z.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || keyboard_full)
            {
                getView().findViewById(R.id.button_G).setEnabled(sys.getSelectedItemPosition() > 14);
                getView().findViewById(R.id.button_H).setEnabled(sys.getSelectedItemPosition() > 15);
                getView().findViewById(R.id.button_I).setEnabled(sys.getSelectedItemPosition() > 16);
                getView().findViewById(R.id.button_J).setEnabled(sys.getSelectedItemPosition() > 17);
                getView().findViewById(R.id.button_K).setEnabled(sys.getSelectedItemPosition() > 18);
                getView().findViewById(R.id.button_L).setEnabled(sys.getSelectedItemPosition() > 19);
                getView().findViewById(R.id.button_M).setEnabled(sys.getSelectedItemPosition() > 20);
                getView().findViewById(R.id.button_N).setEnabled(sys.getSelectedItemPosition() > 21);
                getView().findViewById(R.id.button_O).setEnabled(sys.getSelectedItemPosition() > 22);
                getView().findViewById(R.id.button_P).setEnabled(sys.getSelectedItemPosition() > 23);
                getView().findViewById(R.id.button_Q).setEnabled(sys.getSelectedItemPosition() > 24);
                getView().findViewById(R.id.button_R).setEnabled(sys.getSelectedItemPosition() > 25);
                getView().findViewById(R.id.button_S).setEnabled(sys.getSelectedItemPosition() > 26);
                getView().findViewById(R.id.button_T).setEnabled(sys.getSelectedItemPosition() > 27);
                getView().findViewById(R.id.button_U).setEnabled(sys.getSelectedItemPosition() > 28);
                getView().findViewById(R.id.button_V).setEnabled(sys.getSelectedItemPosition() > 29);
                getView().findViewById(R.id.button_W).setEnabled(sys.getSelectedItemPosition() > 30);
                getView().findViewById(R.id.button_X).setEnabled(sys.getSelectedItemPosition() > 31);
                getView().findViewById(R.id.button_Y).setEnabled(sys.getSelectedItemPosition() > 32);
                getView().findViewById(R.id.button_Z).setEnabled(sys.getSelectedItemPosition() > 33);
            }
        }
    }
}
