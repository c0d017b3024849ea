/*
 * Launches the uCrop screen for the image whose URI arrives as the "FILE_URI" extra. The crop is
 * locked to three fixed aspect ratios, capped at 1024 pixels per side, and written to a new JPEG
 * in the app cache. The source URI is kept across recreation through the saved state, and when
 * uCrop reports success the cropped image's URI is placed in the shared Strings.selectedFile.
 */
package com.lorririx.aiart.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lorririx.aiart.R;
import com.lorririx.aiart.strings.Strings;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.util.UUID;

public class CropActivity extends AppCompatActivity {

    /**
     * Raw "FILE_URI" string from the launching intent; it is only read on a fresh start.
     */
    String result;
    Uri uri ;

    ActivityResultLauncher<String> imagePickerLauncher;
    Button upload_image_card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        // On a fresh start the URI comes from the intent; after recreation it comes from the
        // bundle written by onSaveInstanceState instead.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
               result = intent.getStringExtra("FILE_URI");
               uri = Uri.parse(result);

            }
        } else {
            uri = savedInstanceState.getParcelable("FILE_URI");
        }

        // A random UUID name gives each launch its own cache file, so a relaunch after recreation
        // never overwrites an earlier crop.
        String destinationFileName = UUID.randomUUID().toString()+".jpg";
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(false);
        options.setContrastEnabled(false);
        options.setBrightnessEnabled(false);
        options.setSaturationEnabled(false);
        options.setSharpnessEnabled(false);
        // No gestures are allowed on any of uCrop's three tabs, so the crop area can't be scaled
        // or rotated by touch.
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
        options.setToolbarTitle("Crop Image");
        options.setToolbarColor(this.getColor(R.color.crop_bottom));
        options.setToolbarWidgetColor(this.getColor(R.color.white));
        options.setStatusBarColor(this.getColor(R.color.crop_bottom));
        options.setActiveControlsWidgetColor(this.getColor(R.color.butonColor2));
        // Index 0 makes "Square" the ratio that is selected when the screen opens.
        options.setAspectRatioOptions(0, new AspectRatio("Square",1,1),
          new AspectRatio("Vertical", 9,16), new AspectRatio("Horizontal",16,9));

        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));
        // withMaxResultSize scales larger crops down so neither side exceeds 1024; for example, a
        // 16:9 crop of a 4000x2250 region comes out at most 1024x576.
        UCrop.of(uri, destinationUri)
                .withOptions(options)
          .withMaxResultSize(1024,1024)
          .start(CropActivity.this);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("FILE_URI", uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success needs both uCrop's request code and RESULT_OK; a cancelled crop matches neither
        // branch and leaves Strings.selectedFile unchanged.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Strings.selectedFile = UCrop.getOutput(data);
        }else if (resultCode == UCrop.RESULT_ERROR){
            Toast.makeText(this, "Failed to crop image: " + UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
