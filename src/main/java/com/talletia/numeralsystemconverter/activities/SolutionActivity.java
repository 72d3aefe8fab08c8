/*
 * Shows a worked solution for one conversion or calculation and lets the user save it to history.
 * onCreate applies the stored theme, copies the request from the intent extras into fields, and
 * calls convert(), which hands those fields to ConversionService along with a ConversionReceiver.
 * The service reports back through that receiver, which runs on the main thread: on success it
 * puts the first returned view into the scroll view, and on error it closes the activity. The save
 * button reads the same fields, picks a history list by type, and fades itself out once the entry
 * is stored.
 */
package com.talletia.numeralsystemconverter.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.my.DataModelHistory;
import com.talletia.numeralsystemconverter.my.HistoryManager;
import com.talletia.numeralsystemconverter.services.ConversionService;

import java.util.List;

public class SolutionActivity extends AppCompatActivity {

    /**
     * Defaults apply only when the intent carries no extras. type picks the history list on save:
     * 1 stores a conversion, 2 a calculation, and any other value shows an error tagged #NoType.
     */
    private int type = 0, method = 0, system1 = 2, system2 = 16, system3 = 10;

    private boolean saved = false, reported = false;

    private String number1 = "", number2 = "", result = "";

    private TextView textview_info;

    private LinearLayout progress;

    private ScrollView content;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // change theme

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // The theme must be set before super.onCreate so that the inflated layout uses it. A
        // stored value that is not an int makes getInt throw, and then the built-in theme is used
        // instead.
        try {
            setTheme(preferences.getInt("AppTheme", R.style.OrangeDarkTheme));
        } catch (Exception e) {
            setTheme(R.style.OrangeDarkTheme);
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // init

        setContentView(R.layout.activity_solution);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {finish(); overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);}
        });

        progress = findViewById(R.id.progress);
        textview_info = findViewById(R.id.textview_loading);

        // load data

        Bundle extras = getIntent().getExtras();

        // Each missing key makes the Bundle getter return 0, false or null, which overwrites the
        // field default.
        if (extras != null) {
            type = extras.getInt("type");
            number1 = extras.getString("number1");
            number2 = extras.getString("number2");
            result = extras.getString("result");
            system1 = extras.getInt("system1");
            system2 = extras.getInt("system2");
            system3 = extras.getInt("system3");
            method = extras.getInt("method");
            saved = extras.getBoolean("saved");
        }

        content = findViewById(R.id.scrollView);

        // This must come after content is looked up, because convert() clears that view first.
        convert();

        // An entry opened with saved set to true is already in history, so its save button is
        // never shown.
        findViewById(R.id.button_save).setVisibility(saved ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HistoryManager hm = new HistoryManager(getBaseContext());

                switch (type) {
                    case 1:
                        if (hm.addConversion(new DataModelHistory(System.currentTimeMillis(), type, number1, number2, system1, system2, system3, method, result))) {
                            hideSaveButton();
                            Toast.makeText(getBaseContext(), R.string.result_saved, Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        if (hm.addCalculation(new DataModelHistory(System.currentTimeMillis(), type, number1, number2, system1, system2, system3, method, result))) {
                            hideSaveButton();
                            Toast.makeText(getBaseContext(), R.string.result_saved, Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        Toast.makeText(getBaseContext(), getString(R.string.error) + " #NoType", Toast.LENGTH_SHORT).show();
                        break;
                }

                saved = true;

            }
        });

    }

    // EVENTS

    @Override
    public void onBackPressed() {finish(); overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);}

    // FUNCTIONS

    private void convert() {

        // Old solution views are cleared and the progress view stays visible until the receiver
        // reports back.
        content.removeAllViews();

        progress.setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, ConversionService.class);
        // The Handler is created here on the main thread, so onReceiveResult also runs there and
        // can change views directly.
        intent.putExtra("receiver", new ConversionReceiver(new Handler()));
        intent.putExtra("id", ConversionService.ACTUAL_RUNNING_ID);
        intent.putExtra("type", type);
        intent.putExtra("solution", true);
        intent.putExtra("number1", number1);
        intent.putExtra("number2", number2);
        intent.putExtra("system1", system1);
        intent.putExtra("system2", system2);
        intent.putExtra("system3", system3);
        intent.putExtra("method", method);

        // The theme attribute is resolved to a raw colour int, because the service cannot read
        // this activity's theme itself.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);

        intent.putExtra("colorAccent", typedValue.data);
        // The result arrives later through the receiver, not as a return value.
        startService(intent);

    }

    private void hideSaveButton() {

        // The button is set to GONE only in onAnimationEnd. Setting it at once would hide it
        // before the animation could play.
        Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.item_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {findViewById(R.id.button_save).setVisibility(View.GONE);}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        findViewById(R.id.button_save).startAnimation(animation);

    }

    // RECEIVERS

    private class ConversionReceiver extends ResultReceiver {

        private ConversionReceiver(Handler handler) {super(handler);} // constructor of receiver from other thread

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) { // message from thread

            super.onReceiveResult(resultCode, resultData);

            if(resultCode == 2222) { // finished - hide progress

                // Views come back as one Serializable list and only the first element is shown. A
                // null list leaves the content empty, but the progress view is still hidden.
                List<View> list = (List<View>) resultData.getSerializable("list");
                if (list != null) content.addView(list.get(0)); // only solution

                progress.setVisibility(View.INVISIBLE);

            }

            if (resultCode == 6666) { // error

                // On error the activity closes with the same exit animation as the back button.
                Toast.makeText(getBaseContext(), R.string.error, Toast.LENGTH_SHORT).show();
                SolutionActivity.this.finish();
                SolutionActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);

            }

        }

    }

}
