/*
 * Runs an image remix on the hosting activity's generation screen and keeps its buttons in step
 * with the result. The constructor only stores the prompt, size, model, style and control-net
 * inputs. startGenerating then cancels any NewImageGenerator requests, finishes the old timer,
 * looks up views, builds a new timer and passes all of it to an ImageRemixer held in a static
 * field. The static timer, remixer and views are shared with regenerateImage, the reward receiver
 * and GenerationListener, so startGenerating must run before any of them.
 */
package com.lorririx.aiart.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.lorririx.aiart.R;
import com.lorririx.aiart.adsmanager.AllAdManager;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.listener.HandleListener;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

public class ImageRemixFunction {
    /**
     * Shared with the ImageRemixer built in startGenerating and replaced each time startTimer
     * runs; cancelTimer acts on whichever instance is current.
     */
    public static CountDownTimer cTimer;
    /**
     * Kept static so the static regenerateImage and the reward receiver can rerun the last remix
     * with the same parameters; it is null until startGenerating has run.
     */
    public static ImageRemixer imageRemixer;
    private ShimmerFrameLayout shimmerFrameLayout;
    private TextView timeSpent;
    private TextView userPromptTextView;
    private ViewPager2 viewPager2;
    int seedValue;
    String width;
    private String finalPrompt;
    private String editTextValue;
    Activity activity;
    String style, style_after_prompt, height, MODEL, PROMPT_FOR_SIZES;
    TextView userCreditTv;
    private Dialogs dialogs;
    Prefs prefs;
    CardView creditView;
    AllAdManager allAdManager;
    float strength, guidance_scale;
    private Context context;

    /**
     * Static view references are filled by initView and read by the static GenerationListener, so
     * its callbacks require initView to have run on the current activity.
     */
    public static ImageView reload_img, view_img, share_img;
    String controlNetModel;
    public static TextView headline_main;
    /**
     * view here is the CardView for viewing the result, distinct from the constructor's view
     * parameter, which is kept in fragmentView.
     */
    public static CardView generate_again, view, share;
    public static MaterialButton generate_another;
    public static RecyclerView collection_recycler;
    public static LinearLayout viewPager_container;
    String url;
    View fragmentView;


    /**
     * Only stores the parameters and looks up the credit views; the generation screen views are
     * looked up later in initView, so they need not exist yet when this runs.
     */
    public ImageRemixFunction(String promptText, String editTextValue, String height, String width, String MODEL,
                              String PROMPT_FOR_SIZES, String IMAGE_STYLE, String IMAGE_STYLE_SECOND,
                              String url, String controlNetModel, float strength, float guidance_scale, Context context,
                              Activity activity, View view, int seedValue) {
        this.context = context;
        this.finalPrompt = promptText;
        this.seedValue = seedValue;
        this.activity = activity;
        this.editTextValue = editTextValue;
        dialogs = new Dialogs(context, activity);
        prefs = new Prefs(context);
        userCreditTv = activity.findViewById(R.id.userCreditsTxtView);
        this.height = height;
        this.width = width;
        this.MODEL = MODEL;
        this.PROMPT_FOR_SIZES = PROMPT_FOR_SIZES;
        this.style = IMAGE_STYLE;
        this.style_after_prompt = IMAGE_STYLE_SECOND;
        creditView = activity.findViewById(R.id.credit_view);
        this.url = url;
        this.controlNetModel = controlNetModel;
        this.guidance_scale = guidance_scale;
        this.strength = strength;
        this.fragmentView = view;
        allAdManager = new AllAdManager(context);
    }

    public void startGenerating() {
        if (NewImageGenerator.request != null) {
            NewImageGenerator.request.cancel();
        }

        if (NewImageGenerator.request2 != null) {
            NewImageGenerator.request2.cancel();
        }

        // The ImageRemixer constructor receives cTimer and the looked-up views, so cancelTimer,
        // initView and startTimer must come first or it would get the previous timer and stale or
        // null views; startTimer only creates the timer and nothing here starts it.
        cancelTimer();
        initView();
        startTimer();

        imageRemixer = new ImageRemixer(finalPrompt, editTextValue, height, width, MODEL, PROMPT_FOR_SIZES,
                style, style_after_prompt, url, controlNetModel, strength, guidance_scale, viewPager2, context,
                shimmerFrameLayout, cTimer, generate_again, view, collection_recycler, viewPager_container,
                fragmentView, seedValue);

        imageRemixer.generateImage();
        userPromptTextView.setText(editTextValue);

        generate_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pro users regenerate directly; others watch a rewarded ad first
                if (prefs.isUserHavePro()) {
                    regenerateImage();
                } else if (prefs.getUserLimit() != 0) {
                    dialogs.premiumDialog(new Dialogs.onGenerateListener() {
                        @Override
                        public void onGenerate() {
                            allAdManager.showRewardedAd();
                            // The previous reward receiver is removed before a new one is stored
                            // and registered, so repeated taps replace the onReward receiver
                            // rather than stacking several that would each call regenerateImage.
                            LocalBroadcastManager.getInstance(ImageRemixFunction.this.context).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
                            ArtGeneratorFragment.mMessageReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    regenerateImage();
                                }
                            };
                            LocalBroadcastManager.getInstance(ImageRemixFunction.this.context).registerReceiver(ArtGeneratorFragment.mMessageReceiver,
                                    new IntentFilter("onReward"));
                        }
                    });
                } else {
                    dialogs.reachedDailyLimit();
                }
            }
        });

    }


    /**
     * Reruns the stored ImageRemixer with the parameters from the last startGenerating call, after
     * cancelling both pending requests; unlike startGenerating it rebuilds neither views nor the
     * timer.
     */
    public static void regenerateImage() {
        if (NewImageGenerator.request != null) {
            NewImageGenerator.request.cancel();
        }
        if (NewImageGenerator.request2 != null) {
            NewImageGenerator.request2.cancel();
        }
        imageRemixer.generateImage();
    }

    /**
     * All lookups go through the activity, so these ids must be in its current layout; a missing
     * id leaves the field null and later use of it fails.
     */
    public void initView() {
        viewPager2 = activity.findViewById(R.id.generating_viewpager);
        shimmerFrameLayout = activity.findViewById(R.id.shimmer_single);
        timeSpent = activity.findViewById(R.id.time_spent);
        userPromptTextView = activity.findViewById(R.id.userPromptTxtview);
        generate_again = activity.findViewById(R.id.generating_again);
        generate_another = activity.findViewById(R.id.generate_another);
        view = activity.findViewById(R.id.view);
        share = activity.findViewById(R.id.share);
        reload_img = activity.findViewById(R.id.reload_img);
        view_img = activity.findViewById(R.id.view_img);
        share_img = activity.findViewById(R.id.share_img);
        headline_main = activity.findViewById(R.id.headline_main);
        collection_recycler = activity.findViewById(R.id.collection_recycler);
        viewPager_container = activity.findViewById(R.id.viewPager_container);
    }

    void startTimer() {
        // Runs for up to 600000 ms with a tick every 1000 ms, so at most 600 ticks; each tick adds
        // one to the global Strings.timeInSec, which is not reset here.
        cTimer = new CountDownTimer(600000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Strings.timeInSec++;
                // The label shows the count below 20, from 26 to 34 and from 41 up, and the
                // one-minute hint from 20 to 25 and from 35 to 39. At exactly 40 no branch matches
                // and the previous text stays.
                if (Strings.timeInSec < 20) {
                    timeSpent.setText("Time Spent " + Strings.timeInSec + " sec");
                } else if (Strings.timeInSec >= 20 && Strings.timeInSec < 26) {
                    timeSpent.setText("Process may take upto 1 min");
                } else if (Strings.timeInSec >= 26 && Strings.timeInSec < 35) {
                    timeSpent.setText("Time Spent " + Strings.timeInSec + " sec");
                } else if (Strings.timeInSec >= 35 && Strings.timeInSec < 40) {
                    timeSpent.setText("Process may take upto 1 min");
                } else if (Strings.timeInSec >= 41) {
                    timeSpent.setText("Time Spent " + Strings.timeInSec + " sec");
                }
            }

            @Override
            public void onFinish() {
                // Also reached through cancelTimer, so the label ends on the final elapsed count.
                timeSpent.setText("Time Spent " + Strings.timeInSec + " sec");
            }
        };
    }

    public static void cancelTimer() {
        if (cTimer != null) {
            cTimer.cancel();
            // CountDownTimer.cancel does not call onFinish, so it is called directly to write the
            // final elapsed time; before the first startTimer cTimer is null and nothing happens.
            cTimer.onFinish();
        }
    }

    /**
     * Relies on initView having set headline_main; if setting msg throws, the default generating
     * headline is written instead.
     */
    public static void setText(String msg) {
        try {
            headline_main.setText(msg);
        } catch (Exception e) {
            headline_main.setText("AI is generating \nyour image");
        }
    }

    /**
     * Sets the button states for a generation run through the HandleListener callbacks, using the
     * static views from initView.
     */
    public static class GenerationListener implements HandleListener {
        Context context;
        Activity current;

        public GenerationListener(Context context) {
            this.context = context;
            // The cast throws ClassCastException unless the context passed in is an Activity.
            current = (Activity) context;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLoading() {
            // With the reward receiver unregistered, an onReward broadcast arriving during loading
            // no longer triggers regenerateImage.
            if (ArtGeneratorFragment.mMessageReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
            }
            // While loading, the regenerate, view, save and generate-another controls are all
            // disabled and shown with their inactive colors and icons.
            generate_again.setClickable(false);
            generate_again.setFocusable(false);
            generate_again.setCardBackgroundColor(context.getColor(R.color.secondary));
            reload_img.setImageDrawable(context.getDrawable(R.drawable.reload));
            generate_again.setEnabled(false);

            view.setClickable(false);
            view.setFocusable(false);
            view.setCardBackgroundColor(context.getResources().getColor(R.color.secondary));
            view_img.setImageDrawable(context.getResources().getDrawable(R.drawable.eye));
            view.setEnabled(false);

            share.setClickable(false);
            share.setFocusable(false);
            share.setCardBackgroundColor(context.getResources().getColor(R.color.secondary));
            share_img.setImageDrawable(context.getResources().getDrawable(R.drawable.save));
            share.setEnabled(false);

            generate_another.setEnabled(false);
            generate_another.setBackground(context.getDrawable(R.drawable.disabled_btn));
            generate_another.setTextColor(context.getColor(R.color.hint_color));
        }

        @Override
        public void onError() {
            // After an error only regenerate and generate-another are re-enabled; view and save
            // keep the inactive look set in onLoading.
            generate_again.setClickable(true);
            generate_again.setFocusable(true);
            generate_again.setCardBackgroundColor(context.getColor(R.color.butonColor1));
            reload_img.setImageDrawable(context.getDrawable(R.drawable.reload_white));
            generate_again.setEnabled(true);

            view.setClickable(false);
            view.setFocusable(false);
            view.setCardBackgroundColor(context.getColor(R.color.secondary));
            view_img.setImageDrawable(context.getDrawable(R.drawable.eye));
            view.setEnabled(false);

            share.setClickable(false);
            share.setFocusable(false);
            share.setCardBackgroundColor(context.getResources().getColor(R.color.secondary));
            share_img.setImageDrawable(context.getResources().getDrawable(R.drawable.save));
            share.setEnabled(false);

            generate_another.setEnabled(true);
            generate_another.setBackground(context.getDrawable(R.drawable.color_grad2));
            generate_another.setTextColor(context.getColor(R.color.white));
        }

        @Override
        public void onSuccess() {
            // On success every control is enabled with its active color and white icon, and the
            // view card is also made visible.
            generate_again.setClickable(true);
            generate_again.setFocusable(true);
            generate_again.setCardBackgroundColor(context.getColor(R.color.butonColor1));
            reload_img.setImageDrawable(context.getDrawable(R.drawable.reload_white));
            generate_again.setEnabled(true);

            view.setClickable(true);
            view.setFocusable(true);
            view.setCardBackgroundColor(context.getResources().getColor(R.color.butonColor1));
            view_img.setImageDrawable(context.getDrawable(R.drawable.eye_white));
            view.setEnabled(true);
            view.setVisibility(View.VISIBLE);

            share.setClickable(true);
            share.setFocusable(true);
            share.setCardBackgroundColor(context.getResources().getColor(R.color.butonColor1));
            share_img.setImageDrawable(context.getDrawable(R.drawable.save_white));
            share.setEnabled(true);

            generate_another.setEnabled(true);
            generate_another.setBackground(context.getDrawable(R.drawable.color_grad2));
            generate_another.setTextColor(context.getColor(R.color.white));
        }

        @Override
        public boolean isProcessing(boolean isLoading) {
            // Returns its argument unchanged, whatever state the views are in.
            return isLoading;
        }
    }


}
