/*
 * Shows an about screen with a toolbar whose back arrow closes it, and a text view holding a web
 * address that opens in a browser when tapped. onCreate inflates the layout, binds the annotated
 * views, then sets up the toolbar and the link. The views must be bound before either setup step
 * touches them.
 */
package com.ralrato;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

public class About_NCS extends AppCompatActivity {


    @BindView(R.id.toolbar_title)
    TextView textView;
    @BindView(R.id.spnnableTextView)
    TextView spannableTextView;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_ncs);
        // ButterKnife fills textView and spannableTextView here, and both setup calls below use
        // them, so this must run right after setContentView.
        ButterKnife.bind(this);
        setupToolBar();
        setupSpannableString();
        textView.setText(getString(R.string.about_ncs));

    }

    private void setupToolBar() {

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden because the heading text goes into the bound toolbar_title
        // view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupSpannableString() {
        SpannableString spannableString = new SpannableString("http://www.ndma.gov.in/en/do-s-don-ts");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ndma.gov.in/en/do-s-don-ts"));
                startActivity(browserIntent);
                // The screen finishes after handing off to the browser, so returning from the
                // browser does not land on it again.
                finish();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Only the text colour is overridden; the parent call still applies the default
                // link styling first.
                ds.setColor(getResources().getColor(R.color.white));
            }
        };
        // The end index equals the length of the literal above, so the whole text is clickable;
        // editing the text means editing this index too.
        spannableString.setSpan(clickableSpan, 0, 37, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the view would not pass taps on to the ClickableSpan.
        spannableTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
