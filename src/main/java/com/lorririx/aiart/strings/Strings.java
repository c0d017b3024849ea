/*
 * Screens hand results to each other by writing and reading these public statics directly. The
 * lists are created once, so tests reset them with clear() before each case.
 */
package com.lorririx.aiart.strings;

import android.net.Uri;

import com.lorririx.aiart.models.SliderItems;

import java.util.ArrayList;
import java.util.List;

/**
 * Static state shared between the screens. Nothing here is saved, so it lasts only as long as the
 * process.
 */
public class Strings {
    public static List<SliderItems> imageGalleryMain = new ArrayList<>();
    public static List<SliderItems> imageGalleryInfinite = new ArrayList<>();
    public static int previousSizeInfiniteSlider;

    // Results of text to image
    public static List<String> imgUrls = new ArrayList<>();
    public static List<SliderItems> generatedImageModelList = new ArrayList<>();
    public static List<SliderItems> collectionList = new ArrayList<>();
    public static String generatedImage = "";

    // Results of image remix
    public static List<String> imgUrlsControlNet = new ArrayList<>();
    public static List<SliderItems> generatedImageModelListControlNet = new ArrayList<>();
    public static List<SliderItems> collectionListControlNet = new ArrayList<>();

    /**
     * Cropped image waiting to be uploaded, and the ratio it was cropped to ("square", "vertical"
     * or "horizontal").
     */
    public static Uri selectedFile;
    public static String aspect_ratio = "square";

    /**
     * True while a request runs. SuperResolution sets it before uploading and clears it on success
     * or failure, and the generator's bottom navigation refuses to switch tabs while it holds.
     */
    public static boolean isLoading;
    public static int timeInSec;

    public static String NEGATIVE_PROMPT = "";
    public static String prompt_after = "";

    /**
     * Plain concatenation in this order: size hint, style, prompt, text after the style, shared
     * trailing text.
     */
    public static String getFinalPrompt(String sizes, String style, String prompt, String styleAfter, String promptAfter) {
        // No separators are added, so each part must bring its own: "wide, " + "oil painting of "
        // + "a fox" + ", soft light" + ", 4k" gives "wide, oil painting of a fox, soft light, 4k".
        return sizes + style + prompt + styleAfter + promptAfter;
    }
}
