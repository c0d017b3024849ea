/*
 * Shows a full-screen, swipeable pager of images that opens on the item the caller picked.
 * onCreate reads the launch extras, then chooses one of four image lists: the main gallery, the
 * reversed stored history, or one of two generated-image lists picked by the source extra. The
 * chosen list, the two buttons and the pager go to a ShowImageViewpagerAdapter, and the pager then
 * jumps to the requested index. Closing by button or back press finishes with the same fade
 * transition.
 */
package com.lorririx.aiart.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.lorririx.aiart.R;
import com.lorririx.aiart.adapters.ShowImageViewpagerAdapter;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

import java.util.Collections;
import java.util.List;

public class SingleImageViewer extends AppCompatActivity {

    ViewPager2 viewPager2;
    String imgUrl;
    int position;
    /**
     * Set only from the launch extras; isMainSlider likewise stays false unless an extra sets it.
     */
    boolean isFromHistory = false;
    boolean isMainSlider;
    boolean isPageScrolled = false;
    /**
     * Replaced by the "s" extra, or by an empty string when there are no extras; later code only
     * checks whether it equals "text".
     */
    String source = "/////";




    MaterialButton save_btn;
    MaterialButton prompt_btn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_single_image_viewer);





        try {
            // Only a fresh launch reads the intent; when the activity is recreated from saved
            // state it calls finish() and keeps the default field values.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                if (extras == null) {
                    imgUrl= "";
                    source = "";
                    Log.e("d11", "e");
                } else {
                    imgUrl= extras.getString("imgUrl");
                    source= extras.getString("s");
                    position = extras.getInt("position");
                    isFromHistory = extras.getBoolean("FROM_HISTORY");
                    isMainSlider = extras.getBoolean("IS_MAIN_SLIDER");
                    Log.e("d11", "ex eles");

                }
            } else {
                finish();
            }
        } catch (NullPointerException e) {
            finish();
        }




        save_btn = findViewById(R.id.save_btn);
        viewPager2 = findViewById(R.id.viewPager_viewer);
        prompt_btn = findViewById(R.id.prompt_btn);


        Prefs prefs = new Prefs(this);

        // The main-slider flag wins over the history flag, and the source string matters only when
        // neither is set.
        if (!isMainSlider) {
            if (isFromHistory) {
                List<SliderItems> sliderItems = prefs.getHistoryImages();
                // The list is reversed in place before it reaches the adapter, so the incoming
                // position counts from the end of the stored history: with five stored images,
                // position 0 shows the fifth.
                Collections.reverse(sliderItems);
                ShowImageViewpagerAdapter showImageViewpagerAdapter = new ShowImageViewpagerAdapter(sliderItems,prompt_btn, this, save_btn, viewPager2);
                viewPager2.setAdapter(showImageViewpagerAdapter);
                viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                });

            } else {

                // Any other source, including the empty string set when extras are missing,
                // selects the ControlNet list.
                if (source.equals("text")) {

                    ShowImageViewpagerAdapter showImageViewpagerAdapter = new ShowImageViewpagerAdapter(Strings.generatedImageModelList,prompt_btn, this,save_btn,viewPager2);

                    viewPager2.setAdapter(showImageViewpagerAdapter);
                } else {

                    ShowImageViewpagerAdapter showImageViewpagerAdapter = new ShowImageViewpagerAdapter(Strings.generatedImageModelListControlNet,prompt_btn, this,save_btn,viewPager2);

                    viewPager2.setAdapter(showImageViewpagerAdapter);
                }
            }
        } else {
            // The adapter gets the shared static gallery list itself rather than a copy.
            List<SliderItems> sliderItems = Strings.imageGalleryMain;

            ShowImageViewpagerAdapter showImageViewpagerAdapter = new ShowImageViewpagerAdapter(sliderItems,prompt_btn, this,save_btn,viewPager2);

            viewPager2.setAdapter(showImageViewpagerAdapter);

            viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

            });
        }


        // This runs after the adapter is attached, with smooth scrolling off, so the pager opens
        // straight on the item; the index refers to whichever list was chosen above.
        viewPager2.setCurrentItem(position, false);





    }

    /**
     * The View parameter lets the layout bind this as a click handler; it closes with the same
     * fade as a back press.
     */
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
