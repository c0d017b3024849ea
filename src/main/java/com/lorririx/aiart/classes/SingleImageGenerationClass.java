/*
 * Runs one image-generation session on the current screen and keeps its buttons in step with the
 * request. The constructor only stores the generation settings. startGenerating first cancels any
 * pending requests and the old timer, then fills the shared static view fields (initView) and
 * starts a fresh timer. Only after that does it build a NewImageGenerator from those views and
 * that timer. GenerationListener and the static regenerateImage, cancelTimer and setText reach the
 * same static fields, so initView must have run before any of them. The elapsed-seconds counter
 * lives in Strings.timeInSec and is not reset here.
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.lorririx.aiart.DownloadManager;
import com.lorririx.aiart.R;
import com.lorririx.aiart.adsmanager.AllAdManager;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.listener.HandleListener;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

import java.io.IOException;

public class SingleImageGenerationClass {
    private String finalPrompt, editTextValue;
    /**
     * Holds the generator built by the latest startGenerating call, so the static regenerateImage
     * can rerun it with the same settings; it stays null until startGenerating has run.
     */
    public static NewImageGenerator newImageGenerator;
    Activity activity;
    private ViewPager2 viewPager2;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Static so that the static cancelTimer can stop whichever timer startTimer created last.
     */
    public static CountDownTimer cTimer;
    private Context context;
    private TextView timeSpent;
    private TextView userPromptTextView;
    /**
     * Static views filled by initView and restyled by GenerationListener; they are null until
     * initView runs.
     */
    public static CardView generate_again, view, share;
    public static ImageView reload_img, view_img, share_img;
    public static TextView headline_main;
    private Dialogs dialogs;
    Prefs prefs;
    TextView userCreditTv;
    String height,width,MODEL,PROMPT_FOR_SIZES,style,style_after_prompt;
    CardView creditView;
    float cfg_guidance;
    View fragmentView;
    public static RecyclerView collection_recycler;
    public static MaterialButton generate_another;
    public static LinearLayout viewPager_container;

    AllAdManager allAdManager;
    int seedValue;


    /**
     * Only the credit views are looked up here; the views for the generation itself are found
     * later in initView, on each startGenerating call.
     */
    public SingleImageGenerationClass(String finalPrompt,
                                      String editTextValue, String height, String width, String MODEL,
                                      String PROMPT_FOR_SIZES, String style, String style_after_prompt, float cfg_guidance,
                                      Context context, Activity activity, View fragmentView, int seedValue) {
        this.context = context;
        this.finalPrompt = finalPrompt;
        this.activity = activity;
        this.editTextValue = editTextValue;
        dialogs = new Dialogs(context, activity);
        prefs = new Prefs(context);
        userCreditTv = activity.findViewById(R.id.userCreditsTxtView);
        this.height = height;
        this.width = width;
        this.MODEL = MODEL;
        this.PROMPT_FOR_SIZES = PROMPT_FOR_SIZES;
        this.style = style;
        this.style_after_prompt = style_after_prompt;
        this.creditView = activity.findViewById(R.id.credit_view);
        this.cfg_guidance = cfg_guidance;
        this.fragmentView = fragmentView;
        allAdManager = new AllAdManager(context);
        this.seedValue = seedValue;

    }

    /**
     * The order matters: pending requests and the old timer are stopped before the views and timer
     * are replaced, and the generator is built last because it takes the new views and cTimer as
     * arguments.
     */
    public void startGenerating() {

        if(NewImageGenerator.request!=null){
            NewImageGenerator.request.cancel();

        }
        if(NewImageGenerator.request2!=null){
            NewImageGenerator.request2.cancel();
        }

        // The old timer is stopped first, so it shows its final time before cTimer is overwritten.
        cancelTimer();
        initView();
        // Must come before the generator is built; otherwise the generator would get the previous
        // timer, or null on the first run.
        startTimer();

        newImageGenerator = new NewImageGenerator(finalPrompt,
                editTextValue,height,width,MODEL,
                PROMPT_FOR_SIZES,style,style_after_prompt,cfg_guidance,viewPager2,
                context,shimmerFrameLayout,cTimer,generate_again,view,
                collection_recycler,viewPager_container,fragmentView,seedValue);

        newImageGenerator.generateImage();


        userPromptTextView.setText(editTextValue);


        // Each startGenerating call sets a new listener, replacing the one from the earlier
        // session.
        generate_again.setOnClickListener(view -> {

            if (prefs.isUserHavePro()) {
                regenerateImage();
            } else {

                // A non-pro user with any nonzero limit is offered a rewarded ad before
                // regenerating; a limit of zero shows the daily-limit dialog instead.
                if (prefs.getUserLimit() != 0) {
                    dialogs.premiumDialog(new Dialogs.onGenerateListener() {
                        @Override
                        public void onGenerate() {
                            allAdManager.showRewardedAd();
                            // Regenerate once the rewarded ad reports completion; an earlier
                            // receiver still waiting is dropped
                            LocalBroadcastManager.getInstance(context).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
                            ArtGeneratorFragment.mMessageReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    regenerateImage();
                                }
                            };
                            LocalBroadcastManager.getInstance(context).registerReceiver(ArtGeneratorFragment.mMessageReceiver, new IntentFilter("onReward"));

                        }
                    });

                } else {
                    dialogs.reachedDailyLimit();
                }
            }
        });

    }

    /**
     * Precondition: startGenerating must have run, since newImageGenerator is set only there.
     * Whichever of the two pending requests exist are cancelled before the same generator starts
     * again.
     */
    public static void regenerateImage(){
        if(NewImageGenerator.request!=null){
            NewImageGenerator.request.cancel();

        }
        if(NewImageGenerator.request2!=null){
            NewImageGenerator.request2.cancel();
        }
        newImageGenerator.generateImage();
    }

    /**
     * Switches the shared buttons between the loading, success and error states. The constructor
     * casts the given context to Activity, so it must be an Activity.
     */
    public static class GenerationListener implements HandleListener {

        Context context;
        Activity activity;

        public GenerationListener(Context context) {
            this.context = context;
            this.activity = (Activity) context;
        }

        @Override
        public void onLoading() {

            // With the reward receiver unregistered, a reward broadcast arriving during this
            // generation no longer calls regenerateImage.
            if (ArtGeneratorFragment.mMessageReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
            }
            generate_again.setClickable(false);
            generate_again.setFocusable(false);
            // The disabled look is the secondary colour with the dark icons; onSuccess and onError
            // restore butonColor1 with the white icons.
            generate_again.setCardBackgroundColor(context.getResources().getColor(R.color.secondary));
            reload_img.setImageDrawable(context.getDrawable(R.drawable.reload));
            generate_again.setEnabled(false);

            view.setClickable(false);
            view.setFocusable(false);
            view.setCardBackgroundColor(context.getColor(R.color.secondary));
            view_img.setImageDrawable(context.getDrawable(R.drawable.eye));
            view.setEnabled(false);

            share.setClickable(false);
            share.setFocusable(false);
            share.setCardBackgroundColor(context.getResources().getColor(R.color.secondary));
            share_img.setImageDrawable(context.getDrawable(R.drawable.save));
            share.setEnabled(false);

            generate_another.setEnabled(false);
            generate_another.setBackground(context.getDrawable(R.drawable.disabled_btn));
            generate_another.setTextColor(context.getColor(R.color.hint_color));

        }

        @Override
        public void onSuccess() {

            generate_again.setClickable(true);
            generate_again.setFocusable(true);
            generate_again.setCardBackgroundColor(context.getColor(R.color.butonColor1));
            reload_img.setImageDrawable(context.getDrawable(R.drawable.reload_white));
            generate_again.setEnabled(true);

            view.setClickable(true);
            view.setFocusable(true);
            view.setCardBackgroundColor(context.getColor(R.color.butonColor1));
            view_img.setImageDrawable(context.getDrawable(R.drawable.eye_white));
            view.setEnabled(true);
            // Only onSuccess makes the view button visible.
            view.setVisibility(View.VISIBLE);

            share.setClickable(true);
            share.setFocusable(true);
            share.setCardBackgroundColor(context.getColor(R.color.butonColor1));
            share_img.setImageDrawable(context.getDrawable(R.drawable.save_white));
            share.setEnabled(true);

            // The listener is set again on each success. It saves every URL in Strings.imgUrls,
            // not only the page currently shown.
            share.setOnClickListener(view -> {
                DownloadManager downloadManager = new DownloadManager(context);
                try {
                    downloadManager.saveAllImageToExternal(Strings.imgUrls);

                } catch (IOException e) {
                    // The folder can't be made: nothing is saved, and the user is told so
                    Toast.makeText(context, "Failed to save images", Toast.LENGTH_SHORT).show();
                }

            });

            generate_another.setEnabled(true);
            generate_another.setBackground(context.getDrawable(R.drawable.color_grad2));
            generate_another.setTextColor(context.getColor(R.color.white));
        }

        @Override
        public boolean isProcessing(boolean isProcessing) {
            return isProcessing;
        }

        @Override
        public void onError() {

            // After an error only regenerating and starting another generation are allowed; view
            // and save stay disabled because no image came back.
            generate_again.setClickable(true);
            generate_again.setFocusable(true);
            generate_again.setCardBackgroundColor(context.getResources().getColor(R.color.butonColor1));
            reload_img.setImageDrawable(context.getDrawable(R.drawable.reload_white));
            generate_again.setEnabled(true);

            view.setClickable(false);
            view.setFocusable(false);
            view.setCardBackgroundColor(context.getColor(R.color.secondary));
            view_img.setImageDrawable(context.getDrawable(R.drawable.eye));
            view.setEnabled(false);

            share.setClickable(false);
            share.setFocusable(false);
            share.setCardBackgroundColor(context.getColor(R.color.secondary));
            share_img.setImageDrawable(context.getDrawable(R.drawable.save));
            share.setEnabled(false);

            generate_another.setEnabled(true);
            generate_another.setBackground(context.getDrawable(R.drawable.color_grad2));
            generate_another.setTextColor(context.getColor(R.color.white));

        }

        @Override
        public void onCancel() {

        }


    }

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
        // A 600000 ms run with 1000 ms ticks gives up to 600 ticks, about ten minutes. Each tick
        // adds one to the shared Strings.timeInSec, continuing from its current value, since it is
        // not reset here.
        cTimer = new CountDownTimer(600000, 1000) {
            @Override
            public void onTick(long l) {
                Strings.timeInSec++;
                // Under 20 seconds the count is shown. From 20 to 25 the wait notice replaces it,
                // then the count from 26 to 34, the notice from 35 to 39, and the count again from
                // 41. For example, starting from 0, the first tick shows "Time Spent 1 sec" and
                // the twentieth shows the notice.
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

            public void onFinish() {


                // Also reached through cancelTimer, which calls it directly after cancelling so
                // the last count stays on screen.
                timeSpent.setText("Time Spent " + Strings.timeInSec + " sec");

            }

        };
    }

    public static void cancelTimer() {
        // Stop the timer and show the final elapsed time
        if (cTimer != null) {
            cTimer.cancel();
            cTimer.onFinish();

        }
    }

    /**
     * Static so other code can change the headline on the generation screen without holding an
     * instance.
     */
    public static void setText(String headline) {
        try {
            headline_main.setText(headline);
        } catch (Exception e) {
            headline_main.setText("AI is generating \nyour image");
        }
    }

}
