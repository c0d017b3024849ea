/*
 * Reuses NewImageGenerator's request, polling and display steps and overrides only what differs:
 * the img2img endpoint and a body extended with the source image, ControlNet model and strength.
 * The results go to the ControlNet lists in Strings, and ImageRemixFunction handles the listener,
 * headline and timer. The viewer is opened with source "controlnet" so it shows the matching list.
 */
package com.lorririx.aiart.classes;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lorririx.aiart.listener.HandleListener;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.strings.Strings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Image remix job: NewImageGenerator's flow with the uploaded image (url) as init_image, and the
 * results kept in the ControlNet lists.
 */
public class ImageRemixer extends NewImageGenerator {
    String url, controlNetModel;
    float strength;

    public ImageRemixer(String finalPrompt, String editTextValue, String height, String width, String MODEL,
                        String PROMPT_FOR_SIZES, String style, String style_after_prompt, String url,
                        String controlNetModel, float strength, float guidance_scale, ViewPager2 viewPager2,
                        Context context, ShimmerFrameLayout shimmerFrameLayout, CountDownTimer cTimer,
                        CardView generate_again, CardView view, RecyclerView collection_recycler,
                        LinearLayout viewPager_container, View fragmentView, int seedValue) {
        super(finalPrompt, editTextValue, height, width, MODEL, PROMPT_FOR_SIZES, style, style_after_prompt,
                guidance_scale, viewPager2, context, shimmerFrameLayout, cTimer, generate_again, view,
                collection_recycler, viewPager_container, fragmentView, seedValue);
        // Assigned after super(); the base constructor calls no override, so nothing reads these
        // before then.
        this.url = url;
        this.controlNetModel = controlNetModel;
        this.strength = strength;
    }

    @Override
    String endpoint() {
        return "/api/v3/img2img";
    }

    @Override
    JSONObject requestBody() throws JSONException {
        // Extends the base body, so key, prompt, size, seed and samples are sent too; put returns
        // the same object, which allows the chain, and strength is boxed like guidance_scale.
        return super.requestBody()
                .put("init_image", url)
                .put("controlnet_model", controlNetModel)
                .put("strength", Float.valueOf(strength));
    }

    @Override
    List<String> imageUrls() {
        return Strings.imgUrlsControlNet;
    }

    @Override
    List<SliderItems> generatedList() {
        return Strings.generatedImageModelListControlNet;
    }

    @Override
    List<SliderItems> collectionList() {
        return Strings.collectionListControlNet;
    }

    @Override
    HandleListener listener() {
        return new ImageRemixFunction.GenerationListener(context);
    }

    @Override
    String source() {
        return "controlnet";
    }

    @Override
    String failureTag() {
        // Passed to failedToGenerateImage so the dialog can tell which generator failed.
        return "imageRemixer";
    }

    @Override
    void setText(String headline) {
        // Static call: the headline belongs to ImageRemixFunction, not to this instance.
        ImageRemixFunction.setText(headline);
    }

    @Override
    void cancelTimer() {
        ImageRemixFunction.cancelTimer();
    }
}
