/*
 * Shows the style-selection layout and keeps a reference to its grid; it closes with a fade from
 * either a view click or back press.
 */
package com.lorririx.aiart.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorririx.aiart.R;
import com.lorririx.aiart.models.StyleModel;

import java.util.List;

public class SelectStyleActivity extends AppCompatActivity {
    List<StyleModel> list;
    GridView  gridView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_style);
        gridView = findViewById(R.id.grid_select_style);

    }
    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    public void closeActivity(View view){
        finish();
        overridePendingTransition(R.anim.dd_fade_in,R.anim.dd_fade_out);
    }

    /**
     * Skips super so that back uses the same fade as closeActivity.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.dd_fade_in,R.anim.dd_fade_out);

    }
}
