/*
 * Shows the same four-choice distance dialog as EnjoyDialog, built from the same layout, but it
 * restores its preselection from "distance" in the separate "distance_pref1" preferences. The four
 * checkboxes clear one another to behave like a single choice. Done hands "100", "200", "300" or
 * "500" to the ItemListner and dismisses, using "100" when no box is checked. Cancel only
 * dismisses. Saving the choice is left to whatever the listener does.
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

public class EnjoyDialog1 extends Dialog implements View.OnClickListener {
    /**
     * Context used only for the preference lookup in onCreate.
     */
    private Context activity;
    /**
     * Called on Done with the chosen value and never null-checked, so the constructor argument
     * must be non-null.
     */
    ItemListner listner;
    CheckBox radioButton100, radioButton200, radioButton300, radioButton500;
    TextView btnCancel, btnDone;


    public EnjoyDialog1(Context context, ItemListner itemListner) {
        super(context);
        this.activity = context;
        this.listner = itemListner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because the window rejects feature requests once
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
        // The checkboxes also send clicks to onClick, where no case matches their ids, so those
        // clicks do nothing there.
        radioButton100.setOnClickListener(this);
        radioButton200.setOnClickListener(this);
        radioButton300.setOnClickListener(this);
        radioButton500.setOnClickListener(this);
        // Checking one box unchecks the other three. Unchecking has no effect on them, so the
        // dialog can end with no box checked.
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
        // Compared case-insensitively. A null or unknown value leaves every box unchecked, so an
        // unchanged Done reports "100".
        SharedPreferences shared = activity.getSharedPreferences("distance_pref1", Context.MODE_PRIVATE);
        String distance = shared.getString("distance", null);
        if (distance != null) {
            if(distance.equalsIgnoreCase("100"))
                radioButton100.setChecked(true);
            else if(distance.equalsIgnoreCase("200"))
                radioButton200.setChecked(true);
            else if(distance.equalsIgnoreCase("300"))
                radioButton300.setChecked(true);
            else if(distance.equalsIgnoreCase("500"))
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

                // Tested in the order 100, 200, 300, 500. The listeners above let at most one be
                // checked, so only one branch can match.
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
        }
    }
}
