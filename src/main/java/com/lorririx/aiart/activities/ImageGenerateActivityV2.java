/*
 * Hosts the text art, image remix, super resolution and "more" screens behind a bottom navigation
 * bar and swaps them into one container. The shared flag Strings.isLoading blocks every tab
 * switch, and the re-commit in onResume, while a generation runs. A prompt passed in as the
 * "prompt" extra survives recreation and is handed to the art fragment as an argument. uCrop
 * results fill Strings.selectedFile and Strings.aspect_ratio for the fragments to read. The
 * lifecycle methods start or stop the Services service and deduct a credit if the activity is
 * destroyed mid-generation.
 */
package com.lorririx.aiart.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorririx.aiart.R;
import com.lorririx.aiart.Services;
import com.lorririx.aiart.classes.CreditFunctionClass;
import com.lorririx.aiart.classes.ImageRemixFunction;
import com.lorririx.aiart.classes.SingleImageGenerationClass;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.fragments.ImageRemixFragment;
import com.lorririx.aiart.fragments.MoreFragment;
import com.lorririx.aiart.fragments.SuperResolution;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;
import com.yalantis.ucrop.UCrop;

public class ImageGenerateActivityV2 extends AppCompatActivity {
    BottomNavigationView bottomNavigationView;

    /**
     * These fragments are created once in onCreate and reused by every replace, so each tab keeps
     * the same instance while this activity lives.
     */
    ArtGeneratorFragment artGeneratorFragment;
    ImageRemixFragment imageRemixFragment;
    MoreFragment moreFragment;

    SuperResolution superResolutionFragment;

    /**
     * Built once and used by onDestroy, onWindowFocusChanged and the credit deduction, so all of
     * them target the same service.
     */
    Intent serviceIntent;
    Prefs prefs;
    String prompt_from_slider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_generate_v2);

        prefs = new Prefs(this);
        serviceIntent = new Intent(this, Services.class);

        // A missing extras bundle on a fresh start leaves the prompt null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                prompt_from_slider= null;
            } else {
                prompt_from_slider= extras.getString("prompt");
            }
        } else {
            // onSaveInstanceState stores the prompt with putString; reading it back with
            // getSerializable works because String is Serializable.
            prompt_from_slider= (String) savedInstanceState.getSerializable("prompt");
        }

        artGeneratorFragment = new ArtGeneratorFragment();
        // Arguments are set only for a non-null prompt, so without one the fragment gets no
        // argument bundle at all.
        if(prompt_from_slider != null){
            Bundle bundle = new Bundle();
            bundle.putString("prompt", prompt_from_slider);
            artGeneratorFragment.setArguments(bundle);
        }
        imageRemixFragment = new ImageRemixFragment();
        moreFragment = new MoreFragment();

        superResolutionFragment = new SuperResolution();

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        // Each branch returns false while a generation runs, which stops the bar from marking the
        // tapped item as selected, so the highlighted tab keeps matching the fragment on screen.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.navigation_text:
                    if(!Strings.isLoading) {
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.dd_fade_in, R.anim.dd_fade_out)
                        .replace(R.id.flFragment, artGeneratorFragment).commit();
                    }
                    else{
                        Toast.makeText(ImageGenerateActivityV2.this, "Please wait while DigiArt is generating your art",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;

                case R.id.navigation_image:
                    if(!Strings.isLoading) {
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.dd_fade_in, R.anim.dd_fade_out)
                        .replace(R.id.flFragment, imageRemixFragment).commit();
                    }
                    else{
                        Toast.makeText(ImageGenerateActivityV2.this, "Please wait while DigiArt is generating your art",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;

                case R.id.navigation_more:
                    if(!Strings.isLoading) {
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.dd_fade_in, R.anim.dd_fade_out)
                        .replace(R.id.flFragment, moreFragment).commit();
                    }
                    else{
                        Toast.makeText(ImageGenerateActivityV2.this, "Please wait while DigiArt is generating your art",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;

                case R.id.sup_res:
                    if(!Strings.isLoading) {
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.dd_fade_in, R.anim.dd_fade_out)
                        .replace(R.id.flFragment, superResolutionFragment).commit();
                    }
                    else{
                        Toast.makeText(ImageGenerateActivityV2.this, "Please wait while DigiArt is generating your art",Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;

            }
            // Any item id without a case here is rejected.
            return false;
        });

      // navigation_home has no case in the listener, so this call commits no fragment; the
      // container is filled in onResume from whichever item the bar reports as selected.
      bottomNavigationView.setSelectedItemId(R.id.navigation_home);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("prompt", prompt_from_slider);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back is routed to the visible fragment instead
        // of closing the activity, and it does nothing if none of the four fragments is visible.
        if (artGeneratorFragment != null && artGeneratorFragment.isVisible()) {
            artGeneratorFragment.terminateGeneratingWithDialog();

        } else if (imageRemixFragment != null && imageRemixFragment.isVisible()) {
            imageRemixFragment.terminateGeneratingWithDialog();
        }
        else if(superResolutionFragment != null && superResolutionFragment.isVisible()){
            // The static SuperResolution.isImageShowing flag makes the first Back close an open
            // image viewer and a second Back return to the art tab.
            if(SuperResolution.isImageShowing){
                superResolutionFragment.closeImageViewer();
            }

            else {
                // setSelectedItemId also runs the listener, which repeats this replace unless a
                // generation is running, and it keeps the bar's highlight in step with the
                // fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, artGeneratorFragment).commit();
                bottomNavigationView.setSelectedItemId(R.id.navigation_text);
            }

        }

        else if(moreFragment != null && moreFragment.isVisible()){
            getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, artGeneratorFragment).commit();
            bottomNavigationView.setSelectedItemId(R.id.navigation_text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop size decides the shape label: 576x1024 gives "vertical", 1024x576 gives
        // "horizontal" and 1024x1024 gives "square".
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri uri = UCrop.getOutput(data);
            if(uri != null) {
                int width = UCrop.getOutputImageWidth(data);
                // Strings.selectedFile and Strings.aspect_ratio are static, so the fragments pick
                // up the new crop from there rather than through this callback.
                Strings.selectedFile = uri;
                int height = UCrop.getOutputImageHeight(data);

                if(width < height) {
                    Log.d("d11", "VERTICAL");
                    Strings.aspect_ratio = "vertical";
                }
                else if(width > height) {
                    Log.d("d11", "HORIZONTAL");
                    Strings.aspect_ratio = "horizontal";
                }
                else if(width == height) {
                    Log.d("d11", "SQUARE");
                    Strings.aspect_ratio = "square";
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The service is started first on every destroy. The idle branch below stops it again,
        // while the loading branch leaves it running and passes its intent on to the credit
        // deduction.
        startService(serviceIntent);

        if(Strings.isLoading){
            // Both timers are cancelled because either generator may be the one running; a
            // NullPointerException is caught so that the credit deduction below still runs.
            try {
                SingleImageGenerationClass.cancelTimer();
                ImageRemixFunction.cancelTimer();
            }catch (NullPointerException e){
                e.printStackTrace();
            }

            // One credit is deducted for the interrupted generation, using the user's limit and
            // identity read from Prefs.
            CreditFunctionClass.deductCreditWhenDestroy(1, prefs,
              prefs.getUserLimit(),
              prefs.getUserId(),
              prefs.getUserName(),
              prefs.getUserEmail(),
              prefs.getDeviceId(),
              serviceIntent, ImageGenerateActivityV2.this);
        }
        else {
            stopService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The service is started each time the window loses focus; regaining focus does not stop
        // it here.
        if(!hasFocus){
            startService(serviceIntent);
        }
    }

    @Override
    protected void onResume() {
        // Re-commits the fragment for the selected tab so the container shows it again after
        // returning; this is skipped while Strings.isLoading is set, and it runs before
        // super.onResume.
        int item = bottomNavigationView.getSelectedItemId();
        if(item == R.id.navigation_text){
            if (!Strings.isLoading) {
                getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, artGeneratorFragment).commit();
            }
        }
        else if(item == R.id.navigation_image){
            if (!Strings.isLoading) {
                getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, imageRemixFragment).commit();
            }
        }
        else if(item == R.id.sup_res){
            if (!Strings.isLoading) {
                getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, superResolutionFragment).commit();
            }
        }
        else if(item == R.id.navigation_more){
            if (!Strings.isLoading) {
                getSupportFragmentManager().beginTransaction().replace(R.id.flFragment, moreFragment).commit();
            }
        }
        super.onResume();
    }
}
