package com.fenvoria.selfprotect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fenvoria.selfprotect.config.Constant;

/**
 * A single screen about the app, with a link to its site.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView siteTextView = findViewById(R.id.about_us_site_text_view);
        siteTextView.setText(Constant.URL_SELFPROTECTAPP);
    }
}
