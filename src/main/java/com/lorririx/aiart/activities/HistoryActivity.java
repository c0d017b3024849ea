/*
 * Shows the history images stored in Prefs as a grid, with the last stored entry first, and lets
 * the user empty that history. Loading and clearing both read the list from Prefs, reverse it and
 * hand it to a fresh HistoryGridAdapter. Both ways of leaving end with the same fade animation.
 */
package com.lorririx.aiart.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorririx.aiart.R;
import com.lorririx.aiart.adapters.HistoryGridAdapter;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.prefs.Prefs;

import java.util.Collections;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    GridView gridView;
    HistoryGridAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

          gridView = findViewById(R.id.history_grid);
        Prefs prefs = new Prefs(HistoryActivity.this);
        List<SliderItems> historyImages = prefs.getHistoryImages();
        // The list is reversed in place so the entry stored last appears at the top of the grid.
        Collections.reverse(historyImages);
        adapter = new HistoryGridAdapter(HistoryActivity.this, historyImages);
        gridView.setAdapter(adapter);



    }

    public void closeActivity(View view) {

        finish();
        overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);

    }

    public void clearHistory(View view) {

        Prefs prefs = new Prefs(HistoryActivity.this);
        prefs.clearHistoryImages();
        // The list is read back from Prefs after clearing, rather than assumed to be empty, so the
        // grid shows exactly what Prefs now holds.
        List<SliderItems> clearedHistoryImages = prefs.getHistoryImages();
        Collections.reverse(clearedHistoryImages);
        adapter = new HistoryGridAdapter(HistoryActivity.this, clearedHistoryImages);
        gridView.setAdapter(adapter);

        Toast.makeText(this,"History cleared", Toast.LENGTH_SHORT).show();

        ((TextView)findViewById(R.id.no_found_txt)).setText(R.string.no_history_found);

    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);

    }
}
