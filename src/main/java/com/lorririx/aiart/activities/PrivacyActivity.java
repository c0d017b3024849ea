/*
 * Shows the privacy screen and opens outside policy pages for the services the app uses. Each
 * public method takes a View so it can act as a click handler, and both the close handler and back
 * press end with the same fade.
 */
package com.lorririx.aiart.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorririx.aiart.R;

public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
    /**
     * Each link method builds an ACTION_VIEW intent for a fixed web address and starts it; if no
     * app can open it, startActivity throws ActivityNotFoundException.
     */
    public void googlePlayServices(View view){
        String url = "https://policies.google.com/privacy";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void googleAnalytics(View view){
        String url = "https://firebase.google.com/policies/analytics";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void firebaseCrash(View view){
        String url = "https://firebase.google.com/policies/analytics";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void admob(View view){
        String url = "https://policies.google.com/privacy?hl=en";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void unity(View view){
        String url = "https://unity.com/legal/privacy-policy";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    public void applovin(View view){
        String url = "https://www.applovin.com/privacy/";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
    /**
     * Finishes first and then swaps in the fade animations for the exit.
     */
    public void closeActivity(View view){
        finish();
        overridePendingTransition(R.anim.dd_fade_in,R.anim.dd_fade_out);
    }

    /**
     * super is not called, so back runs the same finish and fade as closeActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.dd_fade_in,R.anim.dd_fade_out);

    }
}
