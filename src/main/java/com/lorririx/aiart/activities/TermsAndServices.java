/*
 * Inflates its layout and nothing else; closeActivity takes a View so it can serve as an onClick
 * handler, and it and the back key both finish with the same fade pair.
 */
package com.lorririx.aiart.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorririx.aiart.R;

/**
 * Shows the terms text, which the layout takes from @string/terms_and_services.
 */
public class TermsAndServices extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_services);
    }

    public void closeActivity(View view) {
        finish();
        overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
    }
}
