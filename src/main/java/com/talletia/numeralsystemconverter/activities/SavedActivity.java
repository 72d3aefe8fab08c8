/*
 * Shows either saved conversions or saved calculations from HistoryManager, chosen by the "type"
 * extra from the launching activity. refresh() reloads the list on every resume, builds the
 * adapter for that type and restores the scroll position. An edit mode, toggled by the edit and
 * cancel buttons or ended by back, sets every item's editing flag and notifies the adapter so rows
 * can redraw.
 */
package com.talletia.numeralsystemconverter.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.my.CalculationListAdapter;
import com.talletia.numeralsystemconverter.my.ConversionListAdapter;
import com.talletia.numeralsystemconverter.my.DataModelHistory;
import com.talletia.numeralsystemconverter.my.HistoryManager;

import java.util.ArrayList;

public class SavedActivity extends AppCompatActivity {

    /**
     * True while the list is in edit mode. It is reset to false on every resume.
     */
    private boolean edit;
    /**
     * 1 for conversions and 2 for calculations. It is -1 when extras exist but carry no "type",
     * which makes onResume close the screen.
     */
    private int type;

    private ImageButton buttonEdit, buttonCancel;
    private TextView textViewTitle;
    private ListView listView;
    private LinearLayout layoutEmpty;


    /**
     * Holds the most recently loaded list. It is replaced on each refresh and shared with the
     * adapter built from it.
     */
    private ArrayList<DataModelHistory> dataModels;
    public ConversionListAdapter conversionAdapter;
    public CalculationListAdapter calculationAdapter;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private HistoryManager myHistory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        try {
            setTheme(preferences.getInt("AppTheme", R.style.OrangeDarkTheme));
        } catch (Exception e) {
            setTheme(R.style.OrangeDarkTheme);
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);

        myHistory = new HistoryManager(this);


        textViewTitle = findViewById(R.id.textview_title);

        buttonEdit = findViewById(R.id.button_edit);
        buttonCancel = findViewById(R.id.button_cancel);

        listView = findViewById(R.id.listView);
        layoutEmpty = findViewById(R.id.empty_layout);
        layoutEmpty.setVisibility(View.INVISIBLE);

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SavedActivity.this.finish();
                overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
            }
        });


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type", -1); //1 - conversions, 2 - calculations
        }


        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEdit(true);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEdit(false);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Edit mode never survives a pause. refresh then shows the edit button and hides cancel.
        edit = false;
        if (type == -1) {
            finish();
            Toast.makeText(getBaseContext(), "Type error!", Toast.LENGTH_SHORT).show();
        } else {
            refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode. Only a second back closes the screen with the exit
        // animation.
        if (edit) {
            updateEdit(false);
        } else {
            SavedActivity.this.finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
        }
    }


    /**
     * The list position is captured before the adapter is replaced. Setting a new adapter would
     * otherwise lose the scroll position.
     */
    private int list_first, list_last;

    public void refresh() {
        list_first = listView.getFirstVisiblePosition();
        list_last = listView.getLastVisiblePosition();


        if (type == 1) {
            textViewTitle.setText(R.string.saved_conversions);

            // A null result from HistoryManager is treated as an empty list. This lets the size
            // check below show the empty layout instead of failing.
            dataModels = myHistory.getConversions();
            if (dataModels == null)
                dataModels = new ArrayList<>();

            for (int i = 0; i < dataModels.size(); i++) {
                dataModels.get(i).setEditing(edit);
            }

            conversionAdapter = new ConversionListAdapter(dataModels, this);
            listView.setAdapter(conversionAdapter);
        }

        if (type == 2) {
            textViewTitle.setText(R.string.saved_calculations);

            dataModels = myHistory.getCalculations();
            if (dataModels == null)
                dataModels = new ArrayList<>();

            for (int i = 0; i < dataModels.size(); i++) {
                dataModels.get(i).setEditing(edit);
            }

            calculationAdapter = new CalculationListAdapter(dataModels, this);
            listView.setAdapter(calculationAdapter);
        }

        // Scrolls back to the first row seen before the reload, unless the position was -1.
        if (list_first != -1)
            listView.setSelection(list_first);

        buttonEdit.setVisibility(edit ? View.GONE : View.VISIBLE);
        buttonCancel.setVisibility(edit ? View.VISIBLE : View.GONE);

        // An empty list shows the placeholder and hides both the edit and cancel buttons,
        // overriding the visibility set just above.
        if (dataModels.size() == 0) {
            layoutEmpty.setVisibility(View.VISIBLE);
            buttonEdit.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        } else {
            layoutEmpty.setVisibility(View.GONE);
        }

    }

    /**
     * Pushes the current edit flag into every item, then notifies whichever adapter was created,
     * so the rows redraw without reloading from HistoryManager.
     */
    private void notifyList() {
        for (int i = 0; i < dataModels.size(); i++) {
            dataModels.get(i).setEditing(edit);
        }
        if (conversionAdapter != null)
            conversionAdapter.notifyDataSetChanged();
        if (calculationAdapter != null)
            calculationAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the mode is unchanged, so repeated taps neither re-animate nor re-notify.
     * On a change, the button that appears is animated.
     */
    private void updateEdit(boolean isEdit) {
        if (edit != isEdit) {
            edit = isEdit;
            buttonEdit.setVisibility(edit ? View.GONE : View.VISIBLE);
            buttonCancel.setVisibility(edit ? View.VISIBLE : View.GONE);
            if (edit)
                buttonCancel.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.item_show));
            else
                buttonEdit.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.item_show));
            notifyList();
        }
    }
}
