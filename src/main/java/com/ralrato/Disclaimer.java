/*
 * Shows the disclaimer text under a custom toolbar title and lets the user reach MainActivity only
 * after ticking the agree checkbox. onCreate inflates the layout before binding views. goNext,
 * wired to the Next button, either starts MainActivity and finishes, or keeps the user here with a
 * toast.
 */
package com.ralrato;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Shows the disclaimer; Next goes on to the main screen only once "I agree" is ticked.
 */
public class Disclaimer extends AppCompatActivity {

    @BindView(R.id.toolbar_title)
    TextView tv_title;
    @BindView(R.id.text_view)
    TextView disclaimerContent;
    @BindView(R.id.checkbox_i_agree)
    CheckBox checkBoxIAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // it inflates.
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_title.setText(getString(R.string.disclaimer));
        disclaimerContent.setText(getString(R.string.disclaimer_text));
    }

    @OnClick(R.id.btn_next)
    void goNext() {
        if (checkBoxIAgree.isChecked()) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing takes the disclaimer off the back stack, so Back from MainActivity does
            // not return here.
            finish();
        } else {
            Toast.makeText(this, getString(R.string.please_agree), Toast.LENGTH_SHORT).show();
        }
    }
}
