/*
 * Shows a titleless dialog whose four checkboxes act as a single choice among 100, 200, 300 and
 * 500. It preselects the value saved under "distance" in the "distance_PREF" preferences. Done
 * passes the chosen value as a string to the ItemListner and dismisses the dialog. If nothing is
 * checked, it passes "100". Cancel dismisses without calling the listener, and the dialog never
 * writes the preference itself.
 */
package com.ralrato.model;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrato.R;

public class EnjoyDialog extends Dialog implements
        View.OnClickListener {

    CheckBox radioButton100, radioButton200, radioButton300, radioButton500;
    TextView btnCancel, btnDone;
    /**
     * Kept to read the saved choice from SharedPreferences in onCreate.
     */
    Context activity;
    /**
     * Receives the choice on Done. It is called without a null check, so it must be non-null by
     * then.
     */
    ItemListner listner;

    public EnjoyDialog(Context context, ItemListner listner) {
        super(context);
        this.listner = listner;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enjoy_alert_layout);
        radioButton100 = (CheckBox) findViewById(R.id.radioButton100);
        radioButton200 = (CheckBox) findViewById(R.id.radioButton200);
        radioButton300 = (CheckBox) findViewById(R.id.radioButton300);
        radioButton500 = (CheckBox) findViewById(R.id.radioButton500);

        btnDone = (TextView) findViewById(R.id.btn_done);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        // Clicks on the checkboxes reach onClick but fall to the default branch. Exclusivity comes
        // from the checked-change listeners below.
        radioButton100.setOnClickListener(this);
        radioButton200.setOnClickListener(this);
        radioButton300.setOnClickListener(this);
        radioButton500.setOnClickListener(this);

        // Checking this box clears the other three. Unchecking it changes nothing else, so tapping
        // the checked box leaves all four unchecked.
        radioButton100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioButton200.setChecked(false);
                    radioButton300.setChecked(false);
                    radioButton500.setChecked(false);
                }
            }
        });

        radioButton200.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioButton100.setChecked(false);
                    radioButton300.setChecked(false);
                    radioButton500.setChecked(false);
                }
            }
        });

        radioButton300.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioButton200.setChecked(false);
                    radioButton100.setChecked(false);
                    radioButton500.setChecked(false);
                }
            }
        });

        radioButton500.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioButton200.setChecked(false);
                    radioButton300.setChecked(false);
                    radioButton100.setChecked(false);
                }
            }
        });

        // The listeners are already in place, so restoring a value clears the others. A missing or
        // unrecognised value leaves all boxes unchecked, and Done then reports "100".
        SharedPreferences preferences = activity.getSharedPreferences("distance_PREF", Context.MODE_PRIVATE);
        String distance = preferences.getString("distance", null);
        if (distance != null) {
            if (distance.equalsIgnoreCase("100"))
                radioButton100.setChecked(true);
            else if (distance.equalsIgnoreCase("200"))
                radioButton200.setChecked(true);
            else if (distance.equalsIgnoreCase("300"))
                radioButton300.setChecked(true);
            else if (distance.equalsIgnoreCase("500"))
                radioButton500.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_done:
                // The checks run in the order 100, 200, 300, 500. The exclusion listeners keep at
                // most one box checked, so only one branch can match.
                String strValue = "100";
                if (radioButton100.isChecked()) {
                    strValue = "100";
                    listner.setItem(strValue);
                    dismiss();
                } else if (radioButton200.isChecked()) {
                    strValue = "200";
                    listner.setItem(strValue);
                    dismiss();
                } else if (radioButton300.isChecked()) {
                    strValue = "300";
                    listner.setItem(strValue);
                    dismiss();
                } else if (radioButton500.isChecked()) {
                    strValue = "500";
                    listner.setItem(strValue);
                    dismiss();
                } else {
                    strValue = "100";
                    listner.setItem(strValue);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }
}
