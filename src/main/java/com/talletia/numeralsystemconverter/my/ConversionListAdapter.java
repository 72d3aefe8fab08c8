/*
 * Binds saved conversion entries to list rows that show the source and target systems, the input
 * number and the result. getView caches row children in a ViewHolder kept as the view's tag and
 * rebinds values and listeners on every call, since rows are recycled. A row tap opens
 * SolutionActivity with the entry's values. The delete button shows only in editing mode and,
 * after confirmation, removes the entry at that position through HistoryManager, then refreshes
 * the host SavedActivity. selection and getSelectedPositions scan the checked flags of the
 * displayed list.
 */
package com.talletia.numeralsystemconverter.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.numeralsystemconverter.R;
import com.talletia.numeralsystemconverter.activities.SavedActivity;
import com.talletia.numeralsystemconverter.activities.SolutionActivity;

import java.util.ArrayList;

public class ConversionListAdapter extends ArrayAdapter<DataModelHistory> {
    private Activity activity;
    /**
     * The list given to ArrayAdapter, so index i here is adapter position i.
     */
    private ArrayList<DataModelHistory> dataSet;

    public ConversionListAdapter(ArrayList<DataModelHistory> data, Activity activity) {
        super(activity, R.layout.item_history_conversion, data);
        this.dataSet = data;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataModelHistory dataModel = getItem(position);
        ViewHolder viewHolder;
        final View result;

        // A new row is inflated only when there is no recycled view to reuse; otherwise its cached
        // holder is taken from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_history_conversion, parent, false);
            result = convertView;
            viewHolder.layout = convertView.findViewById(R.id.layout);
            viewHolder.textViewSystem1 = convertView.findViewById(R.id.textview_system_1);
            viewHolder.textViewSystem2 = convertView.findViewById(R.id.textview_system_2);
            viewHolder.textViewNumber = convertView.findViewById(R.id.textview_number);
            viewHolder.textViewResult = convertView.findViewById(R.id.textview_result);
            viewHolder.imageButtonDelete = convertView.findViewById(R.id.button_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
            result = convertView;
        }

        // The ints are turned into text before setText, which would otherwise read them as
        // resource ids.
        viewHolder.textViewSystem1.setText(dataModel.getSystem1() + "");
        viewHolder.textViewSystem2.setText(dataModel.getSystem2() + "");
        // The conversion's input is stored as number1; number2 and system3 are not displayed but
        // are still sent on a row tap.
        viewHolder.textViewNumber.setText(dataModel.getNumber1());
        viewHolder.textViewResult.setText(dataModel.getResult());
        // Rebound on every call so a recycled row never opens or deletes the entry it showed
        // earlier.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Carries the number and systems under both source/inputSystem/outputSystem and
                // number1/system1/system2, plus the type, the operation code and saved=true.
                activity.startActivity(new Intent(activity, SolutionActivity.class)
                        .putExtra("type", dataModel.getType())
                        .putExtra("source", dataModel.getNumber1())
                        .putExtra("inputSystem", dataModel.getSystem1())
                        .putExtra("outputSystem", dataModel.getSystem2())
                        .putExtra("number1", dataModel.getNumber1())
                        .putExtra("number2", dataModel.getNumber2())
                        .putExtra("system1", dataModel.getSystem1())
                        .putExtra("system2", dataModel.getSystem2())
                        .putExtra("system3", dataModel.getSystem3())
                        .putExtra("method", dataModel.getOperation())
                        .putExtra("saved", true)
                );
                activity.overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
            }
        });
        viewHolder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.delete_saved_message)
                        .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HistoryManager historyManager = new HistoryManager(activity);
                                // Removes by adapter position; a false result shows the error
                                // toast and skips the refresh.
                                if(historyManager.removeConversion(position)) {
                                    try {
                                        ((SavedActivity)activity).refresh();
                                    } catch (Exception e) {
                                        // Reached when the host cannot be cast to SavedActivity or
                                        // its refresh throws; the user sees the error toast.
                                        e.printStackTrace();
                                        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                                // The dialog is closed with cancel whether or not the removal
                                // worked.
                                dialogInterface.cancel();
                            }
                        })
                        .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // The delete button is visible only for editing-mode items, and its show animation runs
        // again on each bind of such a row.
        if(dataModel.isEditing()) {
            viewHolder.imageButtonDelete.setVisibility(View.VISIBLE);
            viewHolder.imageButtonDelete.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.item_show));
        } else {
            viewHolder.imageButtonDelete.setVisibility(View.GONE);
        }

        return result;
    }

    private static class ViewHolder {
        LinearLayout layout;
        TextView textViewSystem1;
        TextView textViewSystem2;
        TextView textViewNumber;
        TextView textViewResult;
        ImageButton imageButtonDelete;
    }

    /**
     * Returns true as soon as one checked item is found, and false for an empty list.
     */
    public boolean selection() {
        for(int i=0; i<dataSet.size(); i++) {
            if(dataSet.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checked indices are collected in list order, so the result is ascending.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        for(int i=0; i<dataSet.size(); i++) {
            if(dataSet.get(i).isChecked()) {
                positions.add(i);
            }
        }
        return positions;
    }
}
