/*
 * Drives the screen where a user types a text prompt, picks a style, aspect ratio, guidance value,
 * seed and negative prompt, then starts an image generation. onCreateView wires the views, loads
 * the style list into a horizontal row and into a grid used by both an overlay and a bottom sheet,
 * and fills a shuffled list of prompt ideas. Pressing generate goes through submitRequest: pro
 * users start at once, while other users must first receive a local "onReward" broadcast.
 * startGenerating then builds the final prompt and passes it to SingleImageGenerationClass, and a
 * bottom-sheet editor offers the same path for re-submitting. Static fields carry selection and
 * screen state between instance code, the static helpers and the adapter callbacks, and onDestroy
 * resets them. Shared lists and flags in Strings decide whether a close cancels a running job,
 * asks before quitting, or simply finishes the activity.
 */
package com.lorririx.aiart.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.lorririx.aiart.R;
import com.lorririx.aiart.activities.HistoryActivity;
import com.lorririx.aiart.activities.SubscriptionActivity;
import com.lorririx.aiart.adapters.GridAdapter;
import com.lorririx.aiart.adapters.IdeasAdapter;
import com.lorririx.aiart.adapters.RecyclerAdapterStyle;
import com.lorririx.aiart.adsmanager.AllAdManager;
import com.lorririx.aiart.classes.CreditFunctionClass;
import com.lorririx.aiart.classes.NewImageGenerator;
import com.lorririx.aiart.classes.SingleImageGenerationClass;
import com.lorririx.aiart.dialogs.CustomAlertDialog;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.models.StyleModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;
import com.lorririx.aiart.strings.Styles;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ArtGeneratorFragment extends Fragment implements View.OnClickListener {


    /**
     * Index into styleModelList of the chosen style, or -1 for none. It is static, so the static
     * helpers, the adapter callbacks and a later instance all see it until onDestroy resets it.
     * hideStyleViewStub rewrites it to 0 when it moves a style beyond the sixth to the front.
     */
    public static int stylePosition = -1;
    /**
     * Position whose entry the grid callback swaps back with index 0 on the next pick. -1 means no
     * swap is pending. The style row's callback sets it, and it is reset to -1 after each
     * swap-back.
     */
    public static int previous_pos = -1;
    public static boolean isItemSelected = false;
    private final Styles styles = new Styles();
    AllAdManager adManager;
    Prefs prefs;
    View view;
    /**
     * True from startGenerating until a close. While it is set, hideAndShowHistoryBtn leaves the
     * history button alone, and closeGenerating uses it to choose between cancelling a job and
     * leaving the screen.
     */
    public static boolean isGeneratingFrameShowing = false;

    /**
     * At most one receiver is held here. Each new wait for "onReward" unregisters the previous
     * receiver before registering its own.
     */
    public static BroadcastReceiver mMessageReceiver;
    List<StyleModel> styleModelList = new ArrayList<>();
    /**
     * The guidance bar counts steps of incrementValueCFG up from minValueCFG. A maximum of 13
     * therefore means (13 − 1) / 0.5 = 24 steps, and progress p stands for 1 + p × 0.5.
     */
    public static float maxCFG = 13f;
    public static float currentValueCFG = 7.5f;
    public static final float minValueCFG = 1f;
    public static final float incrementValueCFG = 0.5f;
    public SeekBar guidance;
    public TextView guidanceTxt;
    private  EditText editTextImage;


    private MaterialButton Ratio_16_9;
    private MaterialButton Ratio_9_16;
    private MaterialButton defaultRatio1_1;

    /**
     * Output size passed as strings to the generator. onClick sets it to 768×768, to 1024 wide by
     * 640 high, or to 640 wide by 1024 high, matching the chosen ratio button.
     */
    public String height = "768";
    public String width = "768";

    /**
     * Style fragments copied from the selected StyleModel by either adapter callback and reset to
     * "" when the selection is removed. startGenerating and the edit sheet pass them to
     * Strings.getFinalPrompt.
     */
    private String style = "";
    private String style_after_prompt = ""; // style after prompt text
    private String NEGATIVE_PROMPT_STYLE = "";
    private boolean styleFrameShowing = false;
    RecyclerView styleRecycler;
    private View style_frame;
    RecyclerAdapterStyle recyclerAdapterStyle;
    RecyclerView ideas_recycler;
    /**
     * Ratio words inserted into the final prompt: "" for 1:1, otherwise a horizontal or vertical
     * hint set by onClick.
     */
    public String PROMPT_FOR_SIZES = "";
    /**
     * Last prompt taken from the main box or from the edit sheet. It prefills the sheet and is
     * written to the activity's text view when the sheet is dismissed.
     */
    private static String editTextPrompt;
    BottomSheetDialog bottomSheet;
    /**
     * Exactly one of these flags is true, marking the current ratio button. onCreateView starts
     * with the 1:1 button selected.
     */
    private boolean isRatioSelected_1, isRatioSelected_2, isRatioSelected_3;
    private FrameLayout generating_frame;
    private View single_layout;
    private String finalPrompt;
    private String name;
    private String email;
    private String device_id;
    private int dailyLimits;
    private int userId;
    GridAdapter gridAdapter;
    private BottomSheetDialog EditPromptDialog;

    /**
     * Set when the style overlay was opened from the edit sheet. Closing the overlay then reopens
     * the sheet instead of returning to the main form, and the flag is cleared once the sheet is
     * back.
     */
    boolean showEditPromptDialog = false;


    ImageView clearTxtImg, ad_img;

    LinearLayout prompt_layout;


    private EditText negative_prompt_editText;

    private EditText seedEditText;

    SwitchMaterial advance_option_switch;
    private View advance_options;
    TextView ad_tv;


    CircularImageView imageViewProfile;

    private GoogleSignInAccount acct;

    CardView btn_history;
    public String MODEL = "";
    String prompt_from_slider;
    Dialogs dialogs;

    /**
     * Seed sent with each request. -1 means no seed, and it is the value used whenever the seed
     * field is empty or does not parse as an int.
     */
    int seedValue = -1;

    /**
     * The order of steps matters here. prefs must exist before initView registers listeners that
     * read it. The style list must be built before initStyleRecyclerView hands it to both
     * adapters. initStyleRecyclerView must run before initStyleViewStub, which attaches the
     * gridAdapter that initStyleRecyclerView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            // If the fragment has no arguments, getArguments() returns null and the
            // NullPointerException is caught. prompt_from_slider then stays null, so
            // addPromptFromMainActivity leaves the box empty.
            prompt_from_slider = getArguments().getString("prompt");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        view = inflater.inflate(R.layout.fragment_art_generator, container, false);
        adManager = new AllAdManager(getContext());
        prefs = new Prefs(getContext());

        initView(view);

        getValueFromPrefs();

        styleModelList = getStyleList();

        initStyleRecyclerView();

        initIdeasRecycler();
        style_frame = view.findViewById(R.id.style_viewStub);
        initStyleViewStub(view);
        setProfileImage();
        closeActivity();
        // Model name passed to every request this fragment starts; it is set once here.
        MODEL = "all-526-animated";

        Log.d("d11", "6o" + Strings.collectionList.size());


        FrameLayout edit_prompt = view.findViewById(R.id.edit_prompt);
        // The prompt editor opens only while no image is loading.
        edit_prompt.setOnClickListener(view -> {
            if (!Strings.isLoading) {
                showEditPromptDialog(new Dialogs(getContext(), getActivity()));
            }
        });

        // The 1:1 button starts selected, matching the default 768×768 size and the empty
        // PROMPT_FOR_SIZES.
        isRatioSelected_1 = true;
        isRatioSelected_2 = false;
        isRatioSelected_3 = false;

        // The clear icon follows the box. It is hidden before each change, then onTextChanged
        // shows it again if any text remains, so it is visible only while the box is non-empty.
        editTextImage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearTxtImg.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (editTextImage.getText().toString().equals("")) {
                    clearTxtImg.setVisibility(View.GONE);
                } else {
                    clearTxtImg.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Removes the last line break; the edit triggers this again until none are left
                for (int i = editable.length() - 1; i >= 0; i--) {
                    if (editable.charAt(i) == '\n') {
                        editable.delete(i, i + 1);
                        return;
                    }
                }
            }
        });


        // Runs after the watcher is attached, so a prompt passed in the arguments also makes the
        // clear icon appear.
        addPromptFromMainActivity();


        // Turning the switch off empties the negative prompt, so getNegativePrompt falls back to
        // its fixed list alone. It also hides any keyboard left open on the now hidden fields.
        advance_option_switch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                advance_options.setVisibility(View.VISIBLE);

            } else {
                negative_prompt_editText.setText("");

                advance_options.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(advance_options.getWindowToken(), 0);
            }
        });

        return view;
    }

    /**
     * Looks up the form's views and routes clicks on the ratio buttons, generate, history,
     * premium, style, advanced settings and clear icon to onClick. It also builds the Dialogs
     * helper and the reusable edit sheet.
     */
    private void initView(View view) {
        editTextImage = view.findViewById(R.id.editText_Image);
        defaultRatio1_1 = view.findViewById(R.id.default_ratio_1_1);
        Ratio_16_9 = view.findViewById(R.id.ratio_16_9);
        Ratio_9_16 = view.findViewById(R.id.ratio_9_16);

        defaultRatio1_1.setOnClickListener(this);
        Ratio_9_16.setOnClickListener(this);
        Ratio_16_9.setOnClickListener(this);

        ad_tv = view.findViewById(R.id.ad_tv);
        ad_img = view.findViewById(R.id.ad_img);

        generating_frame = view.findViewById(R.id.generating_frame);
        single_layout = view.findViewById(R.id.single_layout);
        clearTxtImg = view.findViewById(R.id.clearTxt);
        styleRecycler = view.findViewById(R.id.style_recycler);
        advance_options = view.findViewById(R.id.advance_options);
        advance_option_switch = view.findViewById(R.id.advance_option_switch);
        negative_prompt_editText = view.findViewById(R.id.editText_negative);
        // For non-pro users, onResume makes this field non-focusable. A tap then arrives as a
        // click and opens the subscription screen instead of starting an edit.
        negative_prompt_editText.setOnClickListener(v -> {
            if (!prefs.isUserHavePro()) {
                initiatePro();
            }
        });

        seedEditText = view.findViewById(R.id.seed);
        // Same gate as the negative prompt field: a non-pro tap opens the subscription screen.
        seedEditText.setOnClickListener(v -> {
            if (!prefs.isUserHavePro()) {
                initiatePro();
            }
        });
        prompt_layout = view.findViewById(R.id.promt_layout);
        btn_history = view.findViewById(R.id.history);
        ideas_recycler = view.findViewById(R.id.ideas_recycler);
        imageViewProfile = view.findViewById(R.id.profile_icon);
        view.findViewById(R.id.generate_another).setOnClickListener(this);
        view.findViewById(R.id.generate_btn).setOnClickListener(this);

        dialogs = new Dialogs(getContext(), getActivity());

        // Last Google account signed in on this device, or null. setProfileImage uses its photo.
        acct = GoogleSignIn.getLastSignedInAccount(getContext());

        view.findViewById(R.id.premium).setOnClickListener(this);
        view.findViewById(R.id.openStyleActivity).setOnClickListener(this);
        view.findViewById(R.id.openAdvanceSettings).setOnClickListener(this);
        clearTxtImg.setOnClickListener(this);
        btn_history.setOnClickListener(this);
        initSeekbars(view);
        // One sheet instance is kept and refilled with a fresh layout each time
        // showEditPromptDialog runs.
        EditPromptDialog = new BottomSheetDialog(getContext(), R.style.CustomBottomSheetDialog);


    }

    /**
     * Sets up the main guidance bar and computes the starting guidance value from its progress.
     */
    public void initSeekbars(View view) {
        guidance = view.findViewById(R.id.guidance);
        // The maximum becomes (13 − 1) / 0.5 = 24 steps.
        guidance.setMax((int) ((maxCFG - minValueCFG) / incrementValueCFG));
        // Progress 13 gives 1 + 13 × 0.5 = 7.5, the default guidance. The listener is attached
        // afterwards, so this call fires no change callback.
        guidance.setProgress(13);
        guidanceTxt = view.findViewById(R.id.guidance_txt);
        currentValueCFG = minValueCFG + (guidance.getProgress() * incrementValueCFG);
        guidanceTxt.setText(String.valueOf(currentValueCFG));
        guidance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only pro users can change the value. For other users the bar snaps back to step
                // 13, which calls this listener again, and the label keeps showing
                // currentValueCFG.
                if (prefs.isUserHavePro()) {
                    currentValueCFG = minValueCFG + (seekBar.getProgress() * incrementValueCFG);
                    guidanceTxt.setText(String.valueOf(currentValueCFG));
                } else {
                    guidance.setProgress(13);
                    guidanceTxt.setText(String.valueOf(currentValueCFG));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A non-pro touch on the bar also opens the subscription screen.
                if (!prefs.isUserHavePro()) {
                    initiatePro();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void addPromptFromMainActivity() {

        if (prompt_from_slider != null) {
            editTextImage.setText(prompt_from_slider);
        }
    }

    private void setProfileImage() {
        // With no signed-in account the view keeps its layout image; otherwise the account photo
        // loads, with the app icon as placeholder.
        if (acct != null) {
            Glide.with(this)
                    .load(acct.getPhotoUrl())
                    .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(getContext(), R.drawable.app_icon)))
                    .into(imageViewProfile);
        }
    }

    public void closeActivity() {
        ImageView closeBtn = view.findViewById(R.id.closeBtn);
        // The close button goes through the confirm path, so a running job costs a credit only
        // after the user agrees.
        closeBtn.setOnClickListener(view -> {
            terminateGeneratingWithDialog();
        });
    }

    /**
     * Fades the history button in or out. It does nothing while the generating frame is showing.
     * Non-empty history fades it to alpha 1; a null or empty history fades it to 0 and then sets
     * it GONE. The method is static, so it builds its own Prefs from the activity.
     */
    public static void hideAndShowHistoryBtn(Activity activity, View view){
        CardView btn = view.findViewById(R.id.history);
        Prefs prefs = new Prefs(activity);
        if(!isGeneratingFrameShowing) {
            if (prefs.getHistoryImages() != null) {
                if (prefs.getHistoryImages().size() > 0) {
                    btn.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            btn.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The button is made visible when the fade starts, so the fade-in
                            // itself can be seen.
                            btn.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    btn.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            btn.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                btn.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        btn.setVisibility(View.GONE);
                    }
                });
            }

        }
    }

    /**
     * Validates the prompt, then either starts generation or waits for the reward broadcast.
     */
    public void submitRequest() {


        editTextPrompt = editTextImage.getText().toString();

        // Only an empty string or a single space is rejected. Text such as two spaces passes on to
        // generation.
        if (editTextPrompt.matches("") || editTextPrompt.matches(" ")) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(prompt_layout.getWindowToken(), 0);
            Toast.makeText(getContext(), "Please enter some description", Toast.LENGTH_SHORT).show();
        } else {

            // Pro users start at once. Other users need a non-zero remaining limit, and then watch
            // a rewarded ad; a limit of zero shows the daily-limit dialog instead.
            if (prefs.isUserHavePro()) {
                startGenerating();
            } else {
                if (prefs.getUserLimit() != 0) {
                    adManager.showRewardedAd();
                    // Generation waits for a local "onReward" broadcast and starts nothing until
                    // it arrives. The receiver is kept in a static field so onDestroy can
                    // unregister it, and each submit unregisters the one before.
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
                    mMessageReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // startGenerating reads the seed, negative prompt and style fields
                            // when the broadcast arrives, not when submit was pressed.
                            startGenerating();
                        }
                    };
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                            new IntentFilter("onReward"));
                } else {
                    dialogs.reachedDailyLimit();
                }
            }
        }
    }


    /**
     * Builds the request from the form, switches the screen to the generating frame, and starts
     * the generator.
     */
    private void startGenerating() {
        // The style's negative text comes first, followed by getNegativePrompt's result. With no
        // style and an empty field, this is the fixed list alone.
        Strings.NEGATIVE_PROMPT = NEGATIVE_PROMPT_STYLE + getNegativePrompt();


        // Examples: "42" gives 42, and "" or "abc" gives -1. A number beyond the int range throws
        // NumberFormatException and also gives -1.
        String seedText = seedEditText.getText().toString();

        if(!seedText.equals("")){
            try{
                seedValue = Integer.parseInt(seedText);
            }catch (NumberFormatException e){
                seedValue = -1;
            }
        }else{
            seedValue = -1;
        }


        // Joins the ratio words, the style fragments, the user's prompt and the shared trailing
        // text from Strings.prompt_after.
        finalPrompt = Strings.getFinalPrompt(PROMPT_FOR_SIZES, style, editTextPrompt, style_after_prompt, Strings.prompt_after);
        // The history button fades out over 300 ms and is then set GONE while generation runs.
        btn_history.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                btn_history.setVisibility(View.GONE);
            }
        });
        // Set before the frame shows, so a close during generation takes the cancel branch in
        // closeGenerating.
        isGeneratingFrameShowing = true;
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_up);
        generating_frame.startAnimation(animation);
        generating_frame.setVisibility(View.VISIBLE);
        single_layout.setVisibility(View.VISIBLE);

        // The keyboard is hidden and focus cleared so they do not stay over the generating frame.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(prompt_layout.getWindowToken(), 0);
        editTextImage.clearFocus();

        // The generator receives the values captured at this moment, including the current
        // guidance and seed.
        new SingleImageGenerationClass(finalPrompt, editTextPrompt,
                height, width, MODEL,
                PROMPT_FOR_SIZES, style,
                style_after_prompt, currentValueCFG, getContext(), getActivity(), view,seedValue)
                .startGenerating();
    }

    /**
     * Plays the same slide-down as closeGenerating, but finds the frames through the activity and
     * cancels no requests. The flag is cleared right away, while the animation is still running,
     * so the history button can come back.
     */
    public static void close(Context context, Activity activity, View view) {

        FrameLayout generating_frame = activity.findViewById(R.id.generating_frame);
        FrameLayout single_layout = activity.findViewById(R.id.single_layout);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_to_bottom);
        generating_frame.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                generating_frame.setVisibility(View.GONE);
                single_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        isGeneratingFrameShowing = false;
        hideAndShowHistoryBtn(activity, view);
    }

    public void closeGenerating() {
        // There are four cases. Generating with the overlay open: hide the overlay and reopen the
        // edit sheet. Generating alone: cancel the job and slide the frame down. Not generating
        // with the overlay open: hide the overlay. Otherwise: leave the screen.
        if (isGeneratingFrameShowing) {

            if(styleFrameShowing){
                hideStyleViewStub();
                EditPromptDialog.show();
                setImageInDialogStyle(EditPromptDialog);
            }else{
                // Stops the timer and the two tracked requests. The filter then returns true for
                // every request, so anything still in the queue is cancelled too.
                SingleImageGenerationClass.cancelTimer();
                if (NewImageGenerator.request != null) {
                    NewImageGenerator.request.cancel();
                }
                if (NewImageGenerator.request2 != null) {
                    NewImageGenerator.request2.cancel();
                }

                NewImageGenerator.queue.cancelAll((request) -> true);

                // The frame is set GONE only when the slide-down ends, so it stays visible while
                // it moves.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_to_bottom);
                generating_frame.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        generating_frame.setVisibility(View.GONE);
                        single_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The flag is cleared before hideAndShowHistoryBtn runs; that method does nothing
                // while the flag is set.
                isGeneratingFrameShowing = false;
                hideAndShowHistoryBtn(getActivity(), view);
            }
        } else {
            if(styleFrameShowing){
            hideStyleViewStub();
            }else{
                // If the user confirms, the dialog's action empties the six shared image lists,
                // then finishes the activity with a fade.
                CustomAlertDialog dialog = new CustomAlertDialog(getContext(), () -> {
                    Strings.imgUrls.clear();
                    Strings.generatedImageModelList.clear();
                    Strings.collectionList.clear();
                    Strings.imgUrlsControlNet.clear();
                    Strings.generatedImageModelListControlNet.clear();
                    Strings.collectionListControlNet.clear();

                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
                });
                // With no images in either list there is nothing to lose, so the activity finishes
                // without asking.
                if (Strings.imgUrls.size() == 0 && Strings.imgUrlsControlNet.size() == 0) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
                } else {
                    dialog.showDialog("Exit alert", "Are you sure you want exit?", "Yes");
                }
            }
        }
    }

    /**
     * Cancelling while an image is loading costs one credit once the user confirms. The limit is
     * read from Prefs then; the other user fields come from getValueFromPrefs, which onResume
     * reruns on a background thread.
     */
    public void terminateGeneratingWithDialog() {
        // When nothing is loading, the close needs no confirmation and costs no credit.
        if (Strings.isLoading) {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext(), () -> {
                closeGenerating();
                // The credit is deducted after the close, using the limit read from Prefs at this
                // moment. isLoading is reset last.
                CreditFunctionClass.deductCredit(1, prefs, prefs.getUserLimit(), userId, name, email, device_id);
                Strings.isLoading = false;
            });
            customAlertDialog.showDialog("Image is generating", "Are you sure you want to cancel?", "Confirm");
        } else {
            closeGenerating();
        }
    }

    /**
     * The user's text comes before the fixed list, joined by ", ". For example, "hat" becomes
     * "hat, (duplicate:1.4), …".
     */
    public String getNegativePrompt() {
        String previous = negative_prompt_editText.getText().toString();
        if (!previous.equals("")) {
            return previous + ", (duplicate:1.4), (double:1.4), (repeated:1.4), (repeating:1.4), (cropped), (desaturated), (pixelated) (in InvokeAI), (blurry), (low quality:1.3), disfigured, error, jpeg artifacts, low quality, lowres, out of frame,  signature, text, (ugly), username, watermark, worst quality---, (((badly drawn)))";
        } else {
            return "(duplicate:1.4), (double:1.4), (repeated:1.4), (repeating:1.4), (cropped), (desaturated), (pixelated) (in InvokeAI), (blurry), (low quality:1.3), disfigured, error, jpeg artifacts, low quality, lowres, out of frame,  signature, text, (ugly), username, watermark, worst quality---, (((badly drawn)))";
        }
    }

    /**
     * Builds the fixed style list in display order. Each entry's index is the value stored in
     * stylePosition, and the swap logic treats the first six entries differently.
     */
    private List<StyleModel> getStyleList() {

        List<StyleModel> styleModelList = new ArrayList<>();

        styleModelList.clear();
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/dreamify_v1.webp", "DigiArt V1", "| ", ", (beautiful face:2), (big eyes:1.4)", ""));  //| DigiArt V1 Style
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/dreamify_v2.webp", "DigiArt V2", "dreamlikeart, (masterpiece), (best quality), (ultra-detailed), ", ", (detailed background:1.3),  trending on artstation, by rhads, andreas rocha, rossdraws, makoto shinkai, laurie greasley, lois van baarle, ilya kuvshinov and greg rutkowski, complex background, concept art,(digital art:1.4), fan art, sharp focus, vivid colors", "(out of frame), "));  //DigiArt V2 Style
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/illustration.webp", "Illustration", "((best quality)), ((masterpiece)), (detailed), ", ", intricate|elegant|highly detailed|sharp focus, digital art|concept art, symmetrical balance|in-frame, contest winner|trending on artstation|award winning, art by (Greg Rutkowski)", "(worst quality:1.4), (low quality:1.4), "));  //Illustration

        // Some labels come from string resources and so follow the device language; the others are
        // fixed text.
        String anime = this.getResources().getString(R.string.anime);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/anime_v1_2.webp", anime, "(((Modern Anime style))), ((masterpiece)), ((best quality)), ((ultra-detailed)), (solo), ", ", high contrast, (High vibrant color), (High saturated), trending on artstation", "(((3D))), ")); //Anime
        String realistic = this.getResources().getString(R.string.realistic);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/realistic.webp", realistic, "(((RAW photo))), (photorealism),  (", "), DSLR, ultra details, ultra realistic, symmetrical balance", "((Art)), (very closeup), drawing, (2D), (Anime), (Illustration), (Fake), (black and white)")); //Realistic

        String anime_v2 = this.getResources().getString(R.string.anime_v2);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/anime_v2_2.webp", anime_v2, "(illustration), ((masterpiece)), ((best quality)), ((ultra-detailed)), (Anime), ", ", high contrast, (High vibrant color), (High saturated), trending on artstation", "")); //Anime V2
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/disney.webp", "Walt Disney", "(In  Disney cartoon style:1.4)", ", (masterpiece), (best quality), (ultra-detailed), intricate details, extremely detailed, incredible details, full colored, fantasy, octane render, unreal engine 5, amazing detail, color grading, (glowing haze)++(soft glow)+ digital art render, (art by Walt Disney:1.4)", "NSFW, poor bad amateur assignment cut out ugly, ")); //Disney
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/manga.webp", "Manga Art", "<lora:mangaart:1.4>, ((line art)), (manga style:1.4), ", ", (Modern anime), lineart, monochrome, black and white, grayscale, (art by Eiichiro Oda and Akira Toriyama)", "(3D)")); //Manga Art

        styleModelList.add(new StyleModel("https://styles.example/api/style_images/popArt.webp", "Pop Art", "(Pop art style:1.4), ", ", (highly detailed:1), (masterpiece:1.3), (intricate:1), best quality, official art, 8k wallpaper, highly detailed, illustration, (art by Romero Britto:1.2)", "")); //Pop Art
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/steamPunk.webp", "Steampunk", "(Steampunk:1.4), ", ", (highly detailed:1), (masterpiece:1.3), (intricate:1), best quality, official art, 8k wallpaper, highly detailed, illustration, intricate network of gears, pipes, and steam-powered machinery, ((art by Olivier Ponsonnet, art by Olivier Ponsonnet))", "")); //SteamPunk
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/glitchArt.webp", "Glitch Art", "(Glitch Art Style:1.4), (2d art:1.4), ", ", ((art by Olivier Ponsonnet and Phillip Stearns))", "(3D), ")); //GlitchArt
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/pencilArt.webp", "Pencil Sketch", "(Pencil sketch:1.4), (line art), (2d art:1.4), ", ", (highly detailed:1), (masterpiece:1.3), (intricate:1), best quality, official art, 8k wallpaper, highly detailed, illustration, (black and white:1.4), grayscale, ((art by Vincent van Gogh))", "((colourful)), (3D), ")); //PencilArt

        styleModelList.add(new StyleModel("https://styles.example/api/style_images/cyberpunk.webp", "CYBERPUNK", "snthwve style, ", ", (beautiful face:1), (big eyes:1.1), by dave mckean and richard avedon and maciej kuciara, punk rock", "")); //Cyberpunk
        String cosy = this.getResources().getString(R.string.Cosy);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/cosy.webp", cosy, "Cosy ", ", octane render by weta digital, exotic colorful pastel, ray traced lighting and reflection, trending on artstation, award winning", "")); //cosy
        String splashArt = this.getResources().getString(R.string.SplashArt);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/splash_art.webp", splashArt, "((Splash art style)) ", ",(beautiful face:1), (big eyes:1.4), (heroic fantasy art:1), special effects, hd octane render, trending on artstation, award winning, art by Alex Flores and Gem Lim", "")); //Splash art
        String pixar_style = this.getResources().getString(R.string.pixar_style);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/pixar.webp", pixar_style, "(((3d fluffy))), ", ", closeup cute and adorable, Pixar render, unreal engine, cinematic smooth, intricate detail, cinematic, trending on artstation, award winning", "")); //Pixar
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/paper_cut.webp", "Paper Cut", ", PaperCut style, ", ", pastel colors, papercraft, by Sorata Akizuki,  intricate| elegant| highly detailed| cinematic lighting| digital art| concept art| symmetrical balance| in-frame", "")); //Paper Cut
        String painting_water_color = this.getResources().getString(R.string.painting_water_color);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/water_color_painting.webp", painting_water_color, "(((Brush Painting-style))), (((Water color painting))), ", ", aesthetic, trending on artstation, award winning", "(Illustration), (oil painting), ")); //Painting water color
        String isometric = this.getResources().getString(R.string.isometric);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/isometric.webp", isometric, "(Tiny cute isometric in a cutaway box)", ", soft smooth lighting, 100mm lens, 3d blender render, art by Mohamed Chahin, trending", "")); //Isometric
        String low_poly = this.getResources().getString(R.string.low_poly);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/low_poly.webp", low_poly, "(((Kawaii low poly character)), ", ", 3d isometric render, ambient occlusion, unity engine, trending on artstation, award winning", "")); //Low Poly
        String td_item_render = this.getResources().getString(R.string.td_item_render);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/d_render.webp", td_item_render, "(Tiny isometric) ", ", soft smooth lighting, 3d blender render, trending on polycount, modular contructivism, physically based rendering, trending on artstation, award winning", "(((2D))), ")); //3D Item Render
        String children_books = this.getResources().getString(R.string.children_books);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/children_books.webp", children_books, "(((school book illustration style))), ", ", (book cover), trending on artstation, award winning, art by Oliver Jeffers and Yuyi Morales", "(((3D))), ")); //Childrens books
        String vector = this.getResources().getString(R.string.vector);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/vector_.webp", vector, "(((Vector illustration))), ", ", trending on artstation, award winning, (art by Von Glitschka)", "(((3D))), ")); //Vector
        String Comic = this.getResources().getString(R.string.Comic);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/comic.webp", Comic, "(((Retro comic style artwork))), (((highly detailed))), ", ", comic book cover, symmetrical, vibrant, trending on artstation, award winning", "(((3D))), ")); //Comic
        String psydelic = this.getResources().getString(R.string.Psychedelic);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/psydelic.webp", psydelic, "Hypnotic illustration of ", " hypnotic psychedelic art by Dan Mumford, pop surrealism, dark glow neon paint, mystical, Behance, trending on artstation, award winning", "")); //Psydelic
        String Sticker = this.getResources().getString(R.string.Sticker);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/stickers.webp", Sticker, "(((Die-cut character sticker))), ", ", flat, white background, illustration minimalism, vector, pastel color, trending on artstation, award winning, art by Jayme McGowan", "(((3D))), black and white, ")); //Sticker
        String Hyper_realistic = this.getResources().getString(R.string.HyperRealistic);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/hyper_realistic.webp", Hyper_realistic, "", ", perfect composition, hyperrealistic, super detailed, 8k, high quality, trending art, trending on artstation, sharp focus, studio photo, intricate details, highly detailed, by greg rutkowski, award winning, (trending on artstation)", "")); //Hyper real
        String Hologram = this.getResources().getString(R.string.Hologram);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/hologram.webp", Hologram, "", " floating in space, a vibrant digital illustration, dribbble, quantum wavetracing, behance hd, trending on artstation, award winning", "2d, ")); //Hologram
        String Gold_Pedant = this.getResources().getString(R.string.GoldPedant);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/gold_pedant.webp", Gold_Pedant, "(Wireframe): gold ", " pendant, intricate 2d vector geometric, cutout shape pendant, blueprint frame lines sharp edges, svg vector style, product studio shoot", "")); //Gold Pedant
        String Sport_Logo = this.getResources().getString(R.string.SpostLogo);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/sport_logo.webp", Sport_Logo, "2d ferocious ((", ")), vector illustration, angry eyes, football team emblem logo, 2d flat, centered, sport logo, trending on artstation, award winning, art by Aaron Masik and Michael Doret", "")); //Sport Logo
        String Rendered_Object = this.getResources().getString(R.string.RenderedObject);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/rendered_object.webp", Rendered_Object, "Tiny cute isometric ", ", soft smooth lighting, with soft colors, 100mm lens, 3d blender render, trending on polycount, modular constructivism, blue background, physically based rendering, centered, trending on artstation, award winning", "")); //Rendered Object
        String Wall_Graffiti = this.getResources().getString(R.string.WallGraffiti);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/wall.webp", Wall_Graffiti, "(((Wall graffiti art))), ", ", trending on artstation, award winning", "(((3D))), ")); //Wall Graffiti

        String clay_model = this.getResources().getString(R.string.clay_model);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/clay_model.webp", clay_model, "((Clay model style)) ", ", art by Dickerson III, C. D., Anthony Sigel, and Ian Wardropper, with contributions by Andrea Bacchi, Tomaso Montanari, and Steven F. Ostrow, award winning", ""));


        String oil_painting = this.getResources().getString(R.string.oil_painting);
        styleModelList.add(new StyleModel("https://styles.example/api/style_images/oil_painting.webp", oil_painting, "(((Oil painting))), ", ",contest winner, trending on artstation, award winning", "(Water color), "));

        // The freshly built list is always stored. If Prefs already held a non-empty list, the
        // method returns whatever Prefs gives back after that write; otherwise it returns the
        // local list. A null from getStyles makes size() throw NullPointerException, a
        // RuntimeException, which is handled by the catch.
        try {
            if (prefs.getStyles().size() != 0) {
                prefs.addStyles(styleModelList);
                return prefs.getStyles();
            } else {
                prefs.addStyles(styleModelList);
                return styleModelList;
            }
        } catch (RuntimeException k) {
            prefs.addStyles(styleModelList);
            return styleModelList;
        }


    }


    void getValueFromPrefs() {
        // Caches the user fields that terminateGeneratingWithDialog passes to
        // CreditFunctionClass.deductCredit. onResume reruns this method on a background thread.
        dailyLimits = prefs.getUserLimit();
        userId = prefs.getUserId();
        name = prefs.getUserName();
        email = prefs.getUserEmail();
        device_id = prefs.getDeviceId();
    }

    public void initiatePro() {
        // While an image is loading, the subscription screen is blocked and a toast is shown
        // instead.
        if (!Strings.isLoading) {
            Intent intent = new Intent(getContext(), SubscriptionActivity.class);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
        } else {
            Toast.makeText(getContext(), "Please wait while DigiArt is generating your art", Toast.LENGTH_SHORT).show();
        }
    }

    public void openAdvanceSettings() {
        // Flips the switch, so its listener does the showing or hiding and any clearing.
        advance_option_switch.setChecked(!advance_option_switch.isChecked());
    }

    public void openHistory() {
        // Opens history only when the stored list is non-null; an empty list still opens it.
        if (prefs.getHistoryImages() != null) {
            Intent intent = new Intent(getContext(), HistoryActivity.class);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
        }
    }

    public void clearText() {
        editTextImage.setText("");
    }

    private void initStyleRecyclerView() {
        // The lambda parameters have the same names as the static fields, so the static copies are
        // written through the class name.
        recyclerAdapterStyle = new RecyclerAdapterStyle(styleModelList, getContext(), "text", styleRecycler, (isItemSelected, stylePosition, previous_pos, style, negativePrompt, style_after_prompt) -> {
            ArtGeneratorFragment.isItemSelected = isItemSelected;
            ArtGeneratorFragment.stylePosition = stylePosition;
            ArtGeneratorFragment.previous_pos = previous_pos;

            if (isItemSelected) {
                this.style = style;
                this.NEGATIVE_PROMPT_STYLE = negativePrompt;
                this.style_after_prompt = style_after_prompt;
                Log.d("d22", "" + this.style);
            } else {
                this.style = "";
                this.NEGATIVE_PROMPT_STYLE = "";
                this.style_after_prompt = "";
            }
            // The grid is redrawn so its selection matches a pick made in the row.
            gridAdapter.notifyDataSetChanged();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        styleRecycler.setLayoutManager(layoutManager);
        styleRecycler.setItemAnimator(new DefaultItemAnimator());
        styleRecycler.setAdapter(recyclerAdapterStyle);

        bottomSheet = new BottomSheetDialog(getContext(), R.style.CustomBottomSheetDialog);
        bottomSheet.setContentView(R.layout.dialog_bottom_styles);
        bottomSheet.setCancelable(true);

        // Callback for picks made in the grid of the bottom sheet or the overlay.
        gridAdapter = new GridAdapter(getContext(), styleModelList, bottomSheet, "text", (isSelected, style, negativePrompt, style_after_prompt) -> {
            if (isSelected) {
                this.style = style;
                this.NEGATIVE_PROMPT_STYLE = negativePrompt;
                this.style_after_prompt = style_after_prompt;
                Log.d("d22", "" + stylePosition);

                // Here previous_pos is the static field. A pending swap is undone when the new
                // pick is within the first six but not at index 0. Example: previous_pos is 8 and
                // the pick is at 3; entries 0 and 8 trade places again, both rows redraw, and
                // previous_pos returns to -1.
                if (previous_pos != -1 && stylePosition != 0 && stylePosition < 6) {
                    Collections.swap(styleModelList, 0, previous_pos);
                    recyclerAdapterStyle.notifyItemChanged(0);
                    recyclerAdapterStyle.notifyItemChanged(previous_pos);
                    previous_pos = -1;
                }
            } else {
                this.style = "";
                this.NEGATIVE_PROMPT_STYLE = "";
                this.style_after_prompt = "";
                Log.d("d22", "" + stylePosition);

                // Removing the selection always undoes a pending swap.
                if (previous_pos != -1) {

                    Collections.swap(styleModelList, 0, previous_pos);
                    recyclerAdapterStyle.notifyItemChanged(0);
                    recyclerAdapterStyle.notifyItemChanged(previous_pos);
                    previous_pos = -1;
                }
            }
            // After a pick the overlay closes. If it was opened from the edit sheet, the sheet is
            // reopened with the new style shown.
            if (showEditPromptDialog) {
                hideStyleViewStub();
                EditPromptDialog.show();
                setImageInDialogStyle(EditPromptDialog);
                showEditPromptDialog = false;
            } else {
                hideStyleViewStub();
            }
        });
        // The same gridAdapter is also attached to the overlay's grid by initStyleViewStub.
        GridView grid_select_style = bottomSheet.findViewById(R.id.grid_select_style); //grid adapter grid_select_style
        grid_select_style.setAdapter(gridAdapter);

    }

    private void initIdeasRecycler() {
        String[] ideas = {
                "Elsa, d & d, fantasy, intricate, elegant, highly detailed, digital painting, artstation, concept art, matte, sharp focus, illustration, hearthstone, art by artgerm and greg rutkowski and alphonse mucha, 8k",
                "oil painting with heavy impasto of a pirate ship and its captain, cosmic horror painting, elegant intricate artstation concept art by craig mullins detailed",
                "ultra realistic photo portrait of Scarlett Leithold cosmic energy, colorful, painting burst, beautiful symmetrical face, nonchalant kind look, realistic round eyes, tone mapped, intricate, elegant, highly detailed, digital painting, artstation, concept art, smooth, sharp focus, illustration, dreamy magical atmosphere, art by artgerm and greg rutkowski and alphonse mucha, 4k, 8k",
                "portrait art of blade runner 8 k ultra realistic, lens flare, atmosphere, glow, detailed, intricate, full of colour, cinematic lighting, trending on artstation, 4k, hyperrealistic, focused, extreme details, unreal engine 5, cinematic, masterpiece",
                "portrait of golden skull, filled with smoke, broken robot parts, hovering in space, (Midjourney style), hyperrealism, highly detailed, insanely detailed| intricate, cinematic lighting, depth of field",
                "diffusion limited agregation surface monster,hd,8k,ultra realiste, unreal engine 5,ultra detailed",
                "earth reviving after human extinction, a new beginning, nature taking over buildings, animal kingdom, harmony, peace, earth balanced \u2013version 3 \u2013s 1250 \u2013uplight \u2013ar 4:3 \u2013no text, blur",
                "A beautiful, blindfolded, charming young korean lady, 24 years old, dark hair, gothic setting, sweet expression, with the face of charity wakefield, dressed as goddess of fire, fire background, vibrant colours",
                "vehicle focus, no humans, car, wheel, tire, debris, splash, sparks, electricity, glowing, water, dirty vehicle focus, no humans, car, wheel, tire, debris, spike, rock, dirty, clean, shiny, oil slick, reflection, splash, droplets, rust, sparks, asphalt, ground vehicle, sports car, super car, mechanical",
                "((photorealistic:1.4)), finely detail, full-body shot, detailed full body features, ((1 girl)), ((solo)), ((extremely detailed face)), chinese girl, ((short straight hair)), ((black hair, bangs)), ((green hair)), perfect lighting, kawaii, chest, long hanfu, light, color, texture, detail, beauty, wonder, colorful",
                "a medium shot photo of a fearful necromancer, glowing eyes, horror, 4k",
                "fantasy painting of (dark barbarian man:1.2), angry, long hair, bear armor, bear hoodie",
                "Sci-fi, robot spider, 3d object, high quality, super detail, 3d object, high quality, super detailed, 4k, concept art",
                "illustration of jupiter clouds by dan mumford, alien landscape and vegetation, epic scene, a lot of swirling clouds, high exposure, highly detailed, realistic, vibrant blue tinted colors, uhd",
                "Polar bear, Aerospace suit , cute, mascot, masterpiece, realistic,Moon Background",
                "portrait of a vampire cat dressed as a count, ((full body)) directional look, cinematic composition",
                "bohoai, shark, whale, seashell, coral_reef, coral, clownfish, octopus, water, underwater",
                "eternal sailor moon, night sky, cherry blossoms, detailed face, face focus, shiny skin, game cg, nigh sky, moonlight, moon, (wings 1.5), white gloves, magical girl, flyring"
        };
        List<String> ideasList = new ArrayList<String>(Arrays.asList(ideas));
        // Shuffled so the ideas appear in a different order each time the view is created.
        Collections.shuffle(ideasList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ideas_recycler.setLayoutManager(layoutManager);
        ideas_recycler.setNestedScrollingEnabled(false);
        ideas_recycler.setItemAnimator(new DefaultItemAnimator());

        IdeasAdapter adapter

                = new IdeasAdapter(ideasList, getContext(), (itemView, prompt) -> {
            editTextImage.setText(prompt);
            NestedScrollView scrollView = this.view.findViewById(R.id.scroll);
            scrollView.smoothScrollTo(0, 0);
            Toast.makeText(getContext(), "Prompt added!", Toast.LENGTH_SHORT).show();
        });

        ideas_recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        CardView refreshLay = view.findViewById(R.id.refresh);
        refreshLay.setOnClickListener(view1 -> {
            // Reshuffles ideasList and notifies positions 0 through 4 only.
            Collections.shuffle(ideasList);
            int positionStart = 0;
            adapter.notifyItemChanged(positionStart);
            adapter.notifyItemChanged(positionStart + 1);
            adapter.notifyItemChanged(positionStart + 2);
            adapter.notifyItemChanged(positionStart + 3);
            adapter.notifyItemChanged(positionStart + 4);


        });

    }


    @Override
    public void onClick(View view) {

        // Dispatches every click registered with this fragment by view id.
        int id = view.getId();
        if (id == R.id.default_ratio_1_1) {

            // For non-pro users the 1:1 button always opens the subscription screen, even when 1:1
            // is already selected. For pro users an already selected 1:1 does nothing.
            if (!prefs.isUserHavePro()) {
                Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);

            } else {
                if (!isRatioSelected_1) {
                    isRatioSelected_1 = true;
                    isRatioSelected_2 = false;
                    isRatioSelected_3 = false;
                    defaultRatio1_1.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.butonColor1));
                    Ratio_16_9.setBackgroundColor(getContext().getColor(R.color.secondary));
                    Ratio_9_16.setBackgroundColor(getContext().getColor(R.color.secondary));

                    defaultRatio1_1.setTextColor(getContext().getColor(R.color.white));
                    Ratio_16_9.setTextColor(getContext().getColor(R.color.hint_color));
                    Ratio_9_16.setTextColor(getContext().getColor(R.color.hint_color));

                    height = "768";
                    width = "768";

                    PROMPT_FOR_SIZES = "";
                }
            }

        } else if (id == R.id.ratio_16_9) {

            // The other two ratios check their own selection first. Tapping the current one does
            // nothing, even for a non-pro user.
            if (!isRatioSelected_2) {
                if (!prefs.isUserHavePro()) {
                    Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
                } else {
                    isRatioSelected_1 = false;
                    isRatioSelected_2 = true;
                    isRatioSelected_3 = false;
                    defaultRatio1_1.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.secondary));
                    Ratio_16_9.setBackgroundColor(getContext().getColor(R.color.butonColor1));
                    Ratio_9_16.setBackgroundColor(getContext().getColor(R.color.secondary));

                    defaultRatio1_1.setTextColor(getContext().getColor(R.color.hint_color));
                    Ratio_16_9.setTextColor(getContext().getColor(R.color.white));
                    Ratio_9_16.setTextColor(getContext().getColor(R.color.hint_color));

                    // 16:9 sends 1024 wide by 640 high and adds the horizontal hint to the prompt.
                    height = "640";
                    width = "1024";

                    PROMPT_FOR_SIZES = "horizontal, 16:9, ";
                }
            }

        } else if (id == R.id.ratio_9_16) {
            if (!isRatioSelected_3) {
                if (!prefs.isUserHavePro()) {
                    Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
                } else {
                    isRatioSelected_1 = false;
                    isRatioSelected_2 = false;
                    isRatioSelected_3 = true;
                    defaultRatio1_1.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.secondary));
                    Ratio_16_9.setBackgroundColor(getContext().getColor(R.color.secondary));
                    Ratio_9_16.setBackgroundColor(getContext().getColor(R.color.butonColor1));
                    defaultRatio1_1.setTextColor(getContext().getColor(R.color.hint_color));
                    Ratio_16_9.setTextColor(getContext().getColor(R.color.hint_color));
                    Ratio_9_16.setTextColor(getContext().getColor(R.color.white));

                    // 9:16 sends 640 wide by 1024 high and adds a vertical hint that also includes
                    // "(solo)".
                    height = "1024";
                    width = "640";

                    PROMPT_FOR_SIZES = "vertical, 9:16, (solo), ";
                }
            }
        } else if (id == R.id.generate_another) {
            // "Generate another" goes through closeGenerating, so a running job is cancelled
            // without the confirm dialog.
            closeGenerating();
        } else if (id == R.id.premium) {
            initiatePro();
        } else if (id == R.id.openStyleActivity) {
            styleWithViewStub(this.view);
        } else if (id == R.id.openAdvanceSettings) {
            openAdvanceSettings();
        } else if (id == R.id.clearTxt) {
            clearText();
        } else if (id == R.id.history) {
            openHistory();
        } else if (id == R.id.generate_btn) {
            submitRequest();
        }
    }

    @Override
    public void onResume() {
        // The history button is updated before super.onResume, so it reflects any history added
        // while another screen was open.
        hideAndShowHistoryBtn(getActivity(), view);
        super.onResume();
        // The user fields reload on a new thread, so code running right after onResume may still
        // see the earlier values.
        new Thread(this::getValueFromPrefs).start();
        // Pro state decides whether the negative prompt and seed fields can be typed into, and
        // whether the ad hints show.
        if (prefs.isUserHavePro()) {
            negative_prompt_editText.setFocusable(true);
            seedEditText.setFocusable(true);
            TextView subs_status = view.findViewById(R.id.subs_status);
            subs_status.setText("Active");
            ad_img.setVisibility(View.GONE);
            ad_tv.setVisibility(View.GONE);
        } else {
            negative_prompt_editText.setFocusable(false);
            seedEditText.setFocusable(false);
            ad_img.setVisibility(View.VISIBLE);
            ad_tv.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static selections are reset so the next fragment starts with no style and no pending
        // swap.
        stylePosition = -1;
        previous_pos = -1;
        // The receiver is unregistered so a later "onReward" broadcast does not start generation
        // for this destroyed fragment.
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
        }
        isGeneratingFrameShowing = false;

    }


    /**
     * Fades in the style overlay and scrolls its grid to the current pick.
     */
    public void styleWithViewStub(View view) {
        GridView grid_select_style = view.findViewById(R.id.grid_select_style); //grid adapter grid_select_style
        if (stylePosition != -1) {
            // The scroll is posted so it runs after the grid has laid out; when there is no
            // selection, the grid jumps to the top at once.
            grid_select_style.post(() -> grid_select_style.smoothScrollToPosition(stylePosition));
        } else {
            grid_select_style.smoothScrollToPosition(0);
        }
        // styleFrameShowing is set when the fade starts, so closeGenerating treats the overlay as
        // open right away.
        style_frame.animate().alpha(1f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                style_frame.setVisibility(View.VISIBLE);
                styleFrameShowing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                style_frame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ImageView backImg = this.view.findViewById(R.id.back);
        backImg.setOnClickListener(view1 -> {
            // Back returns to the edit sheet when the overlay was opened from it, and otherwise
            // just hides the overlay.
            if (showEditPromptDialog) {
                hideStyleViewStub();
                EditPromptDialog.show();
                setImageInDialogStyle(EditPromptDialog);
                showEditPromptDialog = false;


            } else {
                hideStyleViewStub();

            }
        });

    }

    /**
     * Attaches gridAdapter to the overlay grid. It relies on initStyleRecyclerView having created
     * the adapter and on style_frame having been found first.
     */
    public void initStyleViewStub(View view) {
        GridView grid_select_style = view.findViewById(R.id.grid_select_style); //grid adapter grid_select_style
        grid_select_style.setAdapter(gridAdapter);
        // Takes the overlay to alpha 0, so the first styleWithViewStub fades it in from invisible.
        style_frame.animate().alpha(0f).setDuration(20);

    }

    private void hideStyleViewStub() {
        // Styles picked beyond the first six are moved to the front of the list
        if (stylePosition > 5) {
            // Example: a pick at index 8 swaps entries 8 and 0 and sets stylePosition to 0.
            // previous_pos is not changed here.
            Collections.swap(styleModelList, stylePosition, 0);
            stylePosition = 0;
            styleRecycler.post(() -> styleRecycler.smoothScrollToPosition(0));
        }
        Log.d("f11", "" + stylePosition);
        // A selection at index 3, 4 or 5 scrolls the row toward its end (getItemCount()); any
        // other selection scrolls it to the start.
        if (stylePosition > 2 && stylePosition < 6) {
            styleRecycler.post(() -> styleRecycler.smoothScrollToPosition(recyclerAdapterStyle.getItemCount()));
        } else {
            styleRecycler.post(() -> styleRecycler.smoothScrollToPosition(0));
        }
        // The whole row is redrawn because entries may have swapped and the selection changed.
        recyclerAdapterStyle.notifyDataSetChanged();

        style_frame.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is cleared only when the fade-out ends, so until then closeGenerating
                // still sees the overlay as open.
                styleFrameShowing = false;
                style_frame.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    // Edit Prompt Dialog
    void showEditPromptDialog(Dialogs dialogs) {
        // Fills the reusable edit sheet with current values and wires its controls.
        BottomSheetBehavior behavior;
        // A fresh layout is inflated into the reused sheet on each call, so the listeners below
        // attach to new views every time.
        View viewBottom = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_edit_image_prompt, null);
        EditPromptDialog.setContentView(viewBottom);
        behavior = BottomSheetBehavior.from(Objects.requireNonNull(EditPromptDialog.findViewById(R.id.bottom_sheet)));
        // The sheet opens fully expanded.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        EditText editText = EditPromptDialog.findViewById(R.id.edit_prompt_dialog);
        CardView submitBtn = EditPromptDialog.findViewById(R.id.submit);

        TextView ad_tv = EditPromptDialog.findViewById(R.id.ad_tv);
        ImageView ad_img = EditPromptDialog.findViewById(R.id.ad_img);

        // The ad hints show only for non-pro users, matching the main form.
        if (!prefs.isUserHavePro()) {
            ad_tv.setVisibility(View.VISIBLE);
            ad_img.setVisibility(View.VISIBLE);
        } else {
            ad_tv.setVisibility(View.GONE);
            ad_img.setVisibility(View.GONE);
        }

        CardView select_style = EditPromptDialog.findViewById(R.id.select_style);

        //Seed value
        EditText seedDialogEditText = EditPromptDialog.findViewById(R.id.edit_seed_dialog);
        // The sheet shows the seed only when one is set; -1 leaves the field empty.
        if(seedValue != -1){
            seedDialogEditText.setText(seedValue+"");
        }


        // Non-pro users cannot type a seed, and their tap opens the subscription screen instead.
        seedDialogEditText.setFocusable(prefs.isUserHavePro());

        seedDialogEditText.setOnClickListener(v -> {
            if (!prefs.isUserHavePro()) {
                initiatePro();
            }
        });


        setImageInDialogStyle(EditPromptDialog);


        // Choosing a style closes the sheet and opens the overlay. The flag makes the overlay's
        // exits reopen the sheet.
        select_style.setOnClickListener(view1 -> {
            EditPromptDialog.dismiss();
            showEditPromptDialog = true;
            styleWithViewStub(view);

        });

        // Copies the main guidance bar into the sheet's bar and links the two.
        initDialogSeekBar(EditPromptDialog);


        // Prefilled with the last prompt submitted from either place.
        editText.setText(editTextPrompt);
        // Keeps the keyboard open and resizes the sheet around it.
        EditPromptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ImageView clearTxt = EditPromptDialog.findViewById(R.id.clearTxt);
        clearTxt.setOnClickListener(view1 -> {
            editText.setText("");
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearTxt.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (editText.getText().toString().equals("")) {
                    clearTxt.setVisibility(View.GONE);
                } else {
                    clearTxt.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Removes the last line break; the edit triggers this again until none are left
                for (int i = editable.length() - 1; i >= 0; i--) {
                    if (editable.charAt(i) == '\n') {
                        editable.delete(i, i + 1);
                        return;
                    }
                }
                // Only reached once no line break remains, so finalPrompt is rebuilt from the
                // cleaned text.
                finalPrompt = Strings.getFinalPrompt(PROMPT_FOR_SIZES, style, editText.getText().toString(), style_after_prompt, Strings.prompt_after);
            }
        });

        ImageView close = EditPromptDialog.findViewById(R.id.close);
        close.setOnClickListener(view1 -> {
            EditPromptDialog.dismiss();
        });
        EditPromptDialog.show();


        // Submit parses the seed, updates the main form, then starts generation or waits for the
        // reward, following the same rules as submitRequest.
        submitBtn.setOnClickListener(v -> {
            if (!editText.getText().toString().equals("")) {
                String seedText = seedDialogEditText.getText().toString();
                if(!seedText.equals("")){
                    try{
                        seedValue = Integer.parseInt(seedText);
                    }catch (NumberFormatException e){
                        seedValue = -1;
                    }
                }else{
                    seedValue = -1;
                }
                // The main seed field receives the parsed value, which is "-1" when the sheet's
                // field was empty or invalid.
                seedEditText.setText(seedValue+"");


                editTextPrompt = editText.getText().toString();
                // As in startGenerating, for a style picked from this sheet
                Strings.NEGATIVE_PROMPT = NEGATIVE_PROMPT_STYLE + getNegativePrompt();
                finalPrompt = Strings.getFinalPrompt(PROMPT_FOR_SIZES, style, editText.getText().toString(), style_after_prompt, Strings.prompt_after);
                // The main box mirrors the edited prompt.
                editTextImage.setText(editTextPrompt);
                // The generator is built before the ad, so its values are fixed now, and the
                // receiver later starts this same object. This path skips the fragment's
                // startGenerating, so that method's history fade and frame slide-in do not run
                // here.
                SingleImageGenerationClass singleImageGenerationClass = new SingleImageGenerationClass(finalPrompt, editTextPrompt,
                        height, width, MODEL, PROMPT_FOR_SIZES, style,
                        style_after_prompt, currentValueCFG, getContext(), getActivity(),view,seedValue);
                EditPromptDialog.dismiss();
                //start Generating
                if (prefs.isUserHavePro()) {
                    singleImageGenerationClass.startGenerating();
                } else {
                    if (prefs.getUserLimit() != 0) {
                        adManager.showRewardedAd();
                        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
                        mMessageReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                singleImageGenerationClass.startGenerating();
                            }
                        };
                        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                                new IntentFilter("onReward"));
                    } else {
                        dialogs.reachedDailyLimit();
                    }
                }

            } else {
                Toast.makeText(getContext(), "Input can't be empty", Toast.LENGTH_SHORT).show();
                // An empty submit restores the previous prompt in the sheet.
                editText.setText(editTextPrompt);
            }

        });

        // Every dismiss writes editTextPrompt into the activity's text view. That includes
        // closing, submitting, and leaving the sheet for the style overlay.
        EditPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TextView userPromptTxtview = getActivity().findViewById(R.id.userPromptTxtview);
                userPromptTxtview.setText(editTextPrompt);
            }
        });

    }

    private void setImageInDialogStyle(BottomSheetDialog EditPromptDialog) {
        RoundedImageView rounded = EditPromptDialog.findViewById(R.id.selected_style_img);
        TextView selected_style_txt = EditPromptDialog.findViewById(R.id.selected_style_txt);
        // stylePosition indexes the list's current order, so after a swap it points at the entry
        // that was moved.
        if (stylePosition != -1) {
            Picasso.get()
                    .load(styleModelList.get(stylePosition).getImageUrl())
                    .into(rounded);
            selected_style_txt.setText("Style: " + styleModelList.get(stylePosition).getText());

        } else {
            rounded.setImageResource(R.drawable.no_style_img);
            selected_style_txt.setText("No Style");
        }
    }

    /**
     * Links the sheet's guidance bar to the main bar and keeps their labels in step.
     */
    private void initDialogSeekBar(BottomSheetDialog EditPromptDialog) {
        final SeekBar guidanceDialog = EditPromptDialog.findViewById(R.id.guidance);
        final TextView guidanceTxtDialog = EditPromptDialog.findViewById(R.id.guidance_txt);
        guidanceDialog.setMax((int) ((maxCFG - minValueCFG) / incrementValueCFG));
        guidanceDialog.setProgress(guidance.getProgress());
        // The value is recomputed from the main bar; for example, progress 13 gives 7.5.
        currentValueCFG = minValueCFG + (guidance.getProgress() * incrementValueCFG);
        guidanceTxtDialog.setText(String.valueOf(currentValueCFG));
        guidanceDialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For pro users, the main bar and both labels follow the sheet's bar. setProgress
                // on the main bar also fires the main listener, which computes the same value.
                if (prefs.isUserHavePro()) {
                    currentValueCFG = minValueCFG + (seekBar.getProgress() * incrementValueCFG);
                    guidanceTxtDialog.setText(String.valueOf(currentValueCFG));
                    guidanceTxt.setText(String.valueOf(currentValueCFG));
                    guidance.setProgress(seekBar.getProgress());
                } else {
                    // For other users the sheet's bar snaps back to the main bar's progress.
                    guidanceDialog.setProgress(guidance.getProgress());
                    guidanceTxtDialog.setText(String.valueOf(currentValueCFG));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


}
