/*
 * Drives an image-remix screen. The user picks a photo, which is cropped with UCrop; onResume then
 * takes a Uri from Strings.selectedFile, scales the image, uploads it and keeps the returned
 * server URL. Generation starts from submitRequest or from the submit button of the edit-prompt
 * bottom sheet. Both pass the prompt, style strings, ControlNet choice, seed, size and two slider
 * values to ImageRemixFunction, and both make free users watch a rewarded ad (the "onReward" local
 * broadcast starts the job) or stop at the daily limit. Static fields such as
 * isGeneratingFrameShowing, stylePosition and previous_pos are shared with the static close and
 * hideAndShowHistoryBtn helpers. onCreateView must create the style adapters before
 * initStyleViewStub, which attaches gridAdapter to the grid in the style overlay.
 */
package com.lorririx.aiart.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import com.lorririx.aiart.adapters.RecyclerAdapterStyle;
import com.lorririx.aiart.adsmanager.AllAdManager;
import com.lorririx.aiart.classes.CreditFunctionClass;
import com.lorririx.aiart.classes.FileUploadRequest;
import com.lorririx.aiart.classes.ImageRemixFunction;
import com.lorririx.aiart.classes.ImageRemixer;
import com.lorririx.aiart.dialogs.CustomAlertDialog;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.models.StyleModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Config;
import com.lorririx.aiart.strings.Strings;
import com.lorririx.aiart.strings.Styles;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageRemixFragment extends Fragment implements View.OnClickListener {

    /**
     * Static so that close() and hideAndShowHistoryBtn, which run without an instance, can tell
     * whether the generating frame is up. startGenerating sets it true; both close paths and
     * onDestroy set it false. While it is true, hideAndShowHistoryBtn leaves the history button
     * untouched.
     */
    public static boolean isGeneratingFrameShowing = false;
    private FrameLayout generating_frame;
    private View single_layout;
    ImageView ad_img;
    TextView ad_tv;
    /**
     * Server address of the last uploaded image, built in uploadBitmap from the returned file_name
     * and passed to every ImageRemixFunction; it is only set after a successful upload, when
     * isImageSelected becomes true.
     */
    String url;
    private EditText editTextImage;
    LinearLayout controlnet_more_options;
    LinearLayout prompt_layout;
    ImageView closeBtn;
    RoundedImageView selected_image;
    RecyclerView styleRecycler, ideas_recycler;
    RelativeLayout selectImageContainer;
    private MaterialButton scribble, depth, pose, sketch;
    CardView upload_image_card;
    AllAdManager adManager;
    View view;
    CircularImageView imageViewProfile;
    Dialogs dialogs;
    Prefs prefs;
    CardView btn_history;
    private int userId, dailyLimits;
    private String email, name, device_id;
    private GoogleSignInAccount acct;
    public TextView strengthTxt, guidanceTxt;
    BottomSheetDialog bottomSheet;
    RecyclerAdapterStyle recyclerAdapterStyle;
    GridAdapter gridAdapter;
    private View style_frame;
    /**
     * True from the start of the style overlay's fade-in until the end of its fade-out;
     * closeGenerating checks it first, so a close action while the overlay is up only hides the
     * overlay.
     */
    private boolean styleFrameShowing = false;
    private BottomSheetDialog EditPromptDialog;
    /**
     * Set when the style overlay was opened from the edit-prompt sheet; picking a style or
     * pressing back then reopens that sheet and clears this flag.
     */
    boolean showEditPromptDialog = false;
    private final Styles styles = new Styles();
    List<StyleModel> styleModelList = new ArrayList<>();
    SwitchMaterial advance_option_switch;
    private View advance_options;
    private EditText negative_prompt_editText, seedEditText;
    /**
     * Index into styleModelList of the chosen style, or -1 for none. The horizontal strip's
     * callback writes it, hideStyleViewStub rewrites it to 0 when it moves a far style to the
     * front, and onDestroy resets it to -1.
     */
    public static int stylePosition = -1;
    /**
     * Position the strip adapter reports as previously selected, or -1; the grid callback swaps
     * that entry with index 0 and then resets this to -1, so the swap happens once per selection.
     */
    public static int previous_pos = -1;
    public static boolean isItemSelected;
    /**
     * Output size sent with each request as strings; onResume sets them to 768 by 768, 640 wide by
     * 1024 high, or 1024 wide by 640 high, matching the bitmap it uploads.
     */
    public String height = "768";
    public String width = "768";
    public String PROMPT_FOR_SIZES = "", MODEL = "";
    private String editTextPrompt;
    private String finalPrompt;
    /**
     * Image strength from the image_guidance bar, 0.0 to 1.0 in steps of 0.1; static, so the main
     * bar and the dialog bar share one value.
     */
    public static float currentValue;
    public static float currentValueCFG = 1.0f;
    /**
     * Slider mappings: strength is minValue + progress * incrementValue / 10 on a 0..10 bar;
     * guidance is minValueCFG + progress * incrementValueCFG on a bar whose max is (13 - 1) / 0.5
     * = 24, giving 1.0 to 13.0.
     */
    public static final float incrementValue = 1.0f, incrementValueCFG = 0.5f;
    public static final float minValue = 0.0f, minValueCFG = 1.0f;
    public static float maxCFG = 13.0f;
    /**
     * One flag per ControlNet button; onClick sets exactly one true. isModel1 (the pose button)
     * starts selected in onCreateView.
     */
    private boolean isModel1, isModel2, isModel3, isModel4;
    private String style = "", style_after_prompt = "", NEGATIVE_PROMPT_STYLE = "";
    private String controlNetModel = "depth";
    public SeekBar guidance, image_guidance;
    /**
     * Seed sent with the request; -1 stands for no seed and is what both the main field and the
     * dialog field fall back to when empty or not an integer.
     */
    int seedValue = -1;
    ActivityResultLauncher<String> imagePickerLauncher;
    ImageView clearTxtImg;
    /**
     * Gate for submitRequest: true only after uploadBitmap gets a parsable response, and false
     * again after a failed upload.
     */
    boolean isImageSelected = false;

    public ImageRemixFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_image_remix, container, false);
        selected_image = view.findViewById(R.id.selected_image);
        selectImageContainer = view.findViewById(R.id.select_image_container);
        adManager = new AllAdManager(getContext());
        dialogs = new Dialogs(getContext(), getActivity());
        initView(view);
        // Reads cached user fields through prefs, which initView creates, so this must follow
        // initView.
        getValueFromPrefs();
        // Also uses prefs; the resulting list is shared by both style adapters, so their positions
        // index into this same list.
        styleModelList = getStyleList();

        // Creates recyclerAdapterStyle, bottomSheet and gridAdapter; initStyleViewStub below
        // attaches gridAdapter, so it must come after this call.
        initStyleRecyclerView();

        setProfileImage();

        // style_frame must be assigned before initStyleViewStub animates it and before any
        // styleWithViewStub or hideStyleViewStub call.
        style_frame = view.findViewById(R.id.style_viewStub);
        initStyleViewStub(view);

        // Registers the picker launcher here, while the fragment is still being created, because
        // registerForActivityResult must be called before the fragment is started;
        // pickImageAndUpload's click listener then launches it.
        activityResultSelectedImage();
        pickImageAndUpload();

        MODEL = "all-526";


        // Ignored while Strings.isLoading is true, so the prompt cannot be edited during a
        // generation.
        view.findViewById(R.id.edit_prompt).setOnClickListener(v -> {
            if (!Strings.isLoading) {
                showEditPromptDialog(new Dialogs(getContext(), getActivity()));
            }
        });
        // Matches the pose button as the default choice; onClick relies on these flags to skip
        // re-selecting the current button.
        isModel1 = true;
        isModel2 = false;
        isModel3 = false;
        isModel4 = false;

        editTextImage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides the clear icon before every edit; onTextChanged shows it again when the
                // field is not empty, so clearing the text leaves it hidden.
                clearTxtImg.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTextImage.getText().toString().equals("")) {
                    clearTxtImg.setVisibility(View.GONE);
                } else {
                    clearTxtImg.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes the last newline in the text, so pressing Enter never adds a line.
                // Editing s inside afterTextChanged fires the watcher again, so pasted text with
                // several newlines loses them one per call until none remain.
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                        break;
                    }
                }
            }
        });

        advance_option_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                advance_options.setVisibility(View.VISIBLE);
            } else {
                // Clearing the negative prompt when the section is turned off makes
                // getNegativePrompt fall back to its fixed list alone.
                negative_prompt_editText.setText("");
                advance_options.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(advance_options.getWindowToken(), 0);
            }
        });

        return view;
    }


    /**
     * Finds views and wires listeners; it also creates prefs and EditPromptDialog, which other
     * methods use without null checks.
     */
    private void initView(View view) {
        prefs = new Prefs(getContext());
        editTextImage = view.findViewById(R.id.editText_Image);
        pose = view.findViewById(R.id.pose);
        scribble = view.findViewById(R.id.scribble);
        depth = view.findViewById(R.id.depth);
        pose.setOnClickListener(this);
        scribble.setOnClickListener(this);
        depth.setOnClickListener(this);
        sketch = view.findViewById(R.id.sketch);
        sketch.setOnClickListener(this);
        ad_tv = view.findViewById(R.id.ad_tv);
        ad_img = view.findViewById(R.id.ad_img);

        generating_frame = view.findViewById(R.id.generating_frame);
        single_layout = view.findViewById(R.id.single_layout);


        clearTxtImg = view.findViewById(R.id.clearTxt);
        styleRecycler = view.findViewById(R.id.style_recycler);
        advance_options = view.findViewById(R.id.advance_options);
        advance_option_switch = view.findViewById(R.id.advance_option_switch);
        negative_prompt_editText = view.findViewById(R.id.editText_negative);

        // For free users a tap opens the subscription screen; onResume makes this field and the
        // seed field non-focusable for them, so they cannot type into either.
        negative_prompt_editText.setOnClickListener(v -> {
            if (!prefs.isUserHavePro()) {
                initiatePro();
            }
        });
        seedEditText = view.findViewById(R.id.seed);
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
        // Last signed-in Google account, or null if there is none; setProfileImage skips loading
        // when it is null.
        acct = GoogleSignIn.getLastSignedInAccount(getContext());

        view.findViewById(R.id.initiatePro).setOnClickListener(this);
        view.findViewById(R.id.openStyleActivity).setOnClickListener(this);
        view.findViewById(R.id.openAdvanceSettings).setOnClickListener(this);
        clearTxtImg.setOnClickListener(this);
        btn_history.setOnClickListener(this);

        controlnet_more_options = view.findViewById(R.id.controlnet_more_options);
        controlnet_more_options.setVisibility(View.VISIBLE);
        closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(this);

        initSeekbars(view);
        // Created once and reused; showEditPromptDialog replaces its content view each time it
        // opens.
        EditPromptDialog = new BottomSheetDialog(getContext(), R.style.CustomBottomSheetDialog);
    }

    private void initSeekbars(View view) {
        strengthTxt = view.findViewById(R.id.strength_txt);
        image_guidance = view.findViewById(R.id.image_guidance);
        image_guidance.setMax(10);
        image_guidance.setProgress(10);
        // With the bar at its preset 10, strength is 0.0 + 10 * 1.0 / 10 = 1.0; progress 3 would
        // give 0.3.
        currentValue = minValue + (image_guidance.getProgress() * incrementValue / 10);
        strengthTxt.setText(String.valueOf(currentValue));

        // Set up a listener to handle seekbar progress changes
        image_guidance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Pro users move the value freely. For free users the bar snaps back to 10 and the
                // label keeps the current value, so the strength stays at 1.0.
                if (prefs.isUserHavePro()) {
                    currentValue = minValue + (seekBar.getProgress() * incrementValue / 10);
                    strengthTxt.setText(String.valueOf(currentValue));
                } else {
                    image_guidance.setProgress(10);
                    strengthTxt.setText(String.valueOf(currentValue));
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging starts the subscription screen for free users; onProgressChanged also
                // snaps the bar back.
                if (!prefs.isUserHavePro()) {
                    initiatePro();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Cfg scale

        guidance = view.findViewById(R.id.guidance);
        // (13.0 - 1.0) / 0.5 = 24 steps, so the bar spans guidance 1.0 to 13.0.
        guidance.setMax((int) ((maxCFG - minValueCFG) / incrementValueCFG));
        guidance.setProgress(13);
        guidanceTxt = view.findViewById(R.id.guidance_txt);
        // Preset progress 13 gives 1.0 + 13 * 0.5 = 7.5, the default guidance.
        currentValueCFG = minValueCFG + (guidance.getProgress() * incrementValueCFG);
        guidanceTxt.setText(String.valueOf(currentValueCFG));


        // Set up a listener to handle seekbar progress changes
        guidance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (prefs.isUserHavePro()) {
                    currentValueCFG = minValueCFG + (seekBar.getProgress() * incrementValueCFG);
                    guidanceTxt.setText(String.valueOf(currentValueCFG));
                } else {
                    // Free users are held at progress 13, which keeps guidance at 7.5.
                    guidance.setProgress(13);
                    guidanceTxt.setText(String.valueOf(currentValueCFG));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!prefs.isUserHavePro()) {
                    initiatePro();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * On Android 11 and above the content picker opens without a permission check. Below that,
     * READ_EXTERNAL_STORAGE is requested under code 66 if missing, and this tap does not open the
     * picker; a later tap does once the permission is granted.
     */
    private void pickImageAndUpload() {
        upload_image_card = view.findViewById(R.id.upload_image_card);
        upload_image_card.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                imagePickerLauncher.launch("image/*");
            } else {
                int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this.getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            66);
                } else {
                    imagePickerLauncher.launch("image/*");
                }
            }

        });
    }

    void activityResultSelectedImage() {
        imagePickerLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
                uri -> {
                    // GetContent delivers null when the user backs out of the picker, and then
                    // nothing happens.
                    if (uri != null) {
                        // A random name per crop keeps each output in the cache directory separate
                        // from earlier ones.
                        String destinationFileName = UUID.randomUUID().toString() + ".jpg";
                        UCrop.Options options = new UCrop.Options();
                        options.setFreeStyleCropEnabled(false);
                        options.setContrastEnabled(false);
                        options.setBrightnessEnabled(false);
                        options.setSaturationEnabled(false);
                        options.setSharpnessEnabled(false);
                        // No gestures in any of the three UCrop tabs, so the user only chooses the
                        // frame through the aspect-ratio options.
                        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
                        options.setToolbarTitle("Crop Image");
                        options.setToolbarColor(getContext().getColor(R.color.colorPrimary));
                        options.setToolbarWidgetColor(getContext().getColor(R.color.black));
                        options.setStatusBarColor(getContext().getColor(R.color.colorPrimary));
                        options.setActiveControlsWidgetColor(getContext().getColor(R.color.a));
                        // Pro users get square, 9:16 and 16:9 crops, with index 0 (square)
                        // preselected; free users get only the square crop.
                        if (prefs.isUserHavePro()) {
                            options.setAspectRatioOptions(0, new AspectRatio("Square", 1, 1),
                                    new AspectRatio("Vertical", 9, 16),
                                    new AspectRatio("Horizontal", 16, 9));
                        } else {
                            options.setAspectRatioOptions(0, new AspectRatio("Square", 1, 1));
                        }
                        // The result is capped at 1024 by 1024 and is delivered to the activity,
                        // since the crop is started with getActivity() and not with the fragment.
                        UCrop.of(uri, Uri.fromFile(new File(getContext().getCacheDir(), destinationFileName)))
                                .withOptions(options)
                                .withMaxResultSize(1024, 1024)
                                .start(getActivity());
                    }
                });
    }

    private void uploadBitmap(final Bitmap bitmap) {
        // The loading dialog stays up until one of the callbacks below dismisses it.
        final Dialog dialog = dialogs.loadingDialog();
        dialog.show();
        FileUploadRequest volleyMultipartRequest = new FileUploadRequest(Request.Method.POST, Config.FILE_HOST + "/api/v1/file-upload.php",
                response -> {
                    try {
                        // The server replies with JSON whose file_name field names the stored
                        // image; a missing field raises JSONException and takes the failure
                        // branch.
                        JSONObject obj = new JSONObject(new String(response.data));

                        Log.d("d11", obj.getString("file_name") + "");
                        // For file_name "abc.png" the URL becomes Config.FILE_HOST +
                        // "/api/v1/images/abc.png".
                        url = Config.FILE_HOST + "/api/v1/images/" + obj.getString("file_name");
                        isImageSelected = true;
                        adManager.showInterstitial();
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isImageSelected = false;
                        Toast.makeText(getContext().getApplicationContext(), "Failed to upload, please try again", Toast.LENGTH_SHORT).show();
                        selected_image.setVisibility(View.GONE);
                        ImageView uploadAdd = view.findViewById(R.id.upload_add);
                        TextView uploadTxt = view.findViewById(R.id.upload_txt);
                        uploadAdd.setVisibility(View.VISIBLE);
                        uploadTxt.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }

                },
                error -> {
                    Toast.makeText(getContext().getApplicationContext(), "Failed to upload, please try again", Toast.LENGTH_SHORT).show();
                    selected_image.setVisibility(View.GONE);
                    isImageSelected = false;
                    Log.e("GotError", "" + error.getMessage());
                    ImageView uploadAdd = view.findViewById(R.id.upload_add);
                    TextView uploadTxt = view.findViewById(R.id.upload_txt);
                    uploadAdd.setVisibility(View.VISIBLE);
                    uploadTxt.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }) {
            @Override
            protected Map<String, FileUploadRequest.DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                long imagename = System.currentTimeMillis();
                params.put("image", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        // Creates a new Volley queue for each upload instead of sharing one.
        Volley.newRequestQueue(getContext()).add(volleyMultipartRequest);
    }

    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Caches user fields for the credit deduction in terminateGeneratingWithDialog; onResume
     * refreshes them on a background thread.
     */
    void getValueFromPrefs() {
        dailyLimits = prefs.getUserLimit();
        userId = prefs.getUserId();
        name = prefs.getUserName();
        email = prefs.getUserEmail();
        device_id = prefs.getDeviceId();
    }

    public void initiatePro() {
        // Blocked during a generation, when a toast asks the user to wait.
        if (!Strings.isLoading) {
            Intent intent = new Intent(getContext(), SubscriptionActivity.class);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);

        } else {
            Toast.makeText(getContext(), "Please wait while DigiArt is generating your art", Toast.LENGTH_SHORT).show();
        }

    }

    public void openAdvanceSettings() {
        // Flips the switch; its listener in onCreateView shows or hides the advanced options.
        advance_option_switch.setChecked(!advance_option_switch.isChecked());
    }

    public void openHistory() {
        // Opens history whenever the stored list exists, even if it is empty;
        // hideAndShowHistoryBtn is what hides the button for an empty list.
        if (prefs.getHistoryImages() != null) {
            Intent intent = new Intent(getContext(), HistoryActivity.class);
            startActivity(intent);
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
        }
    }

    public void clearText() {
        editTextImage.setText("");
    }

    private void setProfileImage() {
        if (acct != null) {
            Glide.with(this).load(acct.getPhotoUrl()).placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(getContext(), R.drawable.app_icon))).into(imageViewProfile);
        }
    }

    /**
     * Static so close() can call it with just an activity and a view. The button is shown only
     * when the generating frame is down and the stored history is non-null and non-empty.
     */
    public static void hideAndShowHistoryBtn(Activity activity, View view) {
        CardView btn_history = view.findViewById(R.id.history);
        Prefs prefs = new Prefs(activity);
        if (!isGeneratingFrameShowing) {
            if (prefs.getHistoryImages() != null) {
                if (prefs.getHistoryImages().size() > 0) {
                    btn_history.setVisibility(View.VISIBLE);
                } else {
                    btn_history.setVisibility(View.GONE);
                }
            } else {
                btn_history.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks run in order: prompt text, uploaded image, then pro status, remaining limit and the
     * daily-limit dialog.
     */
    public void submitRequest() {
        editTextPrompt = editTextImage.getText().toString();
        // matches on these literal patterns rejects exactly "" and " ", so a prompt of two spaces
        // still passes.
        if (!editTextPrompt.matches("") && !editTextPrompt.matches(" ")) {
            if (isImageSelected) {
                if (prefs.isUserHavePro()) {
                    startGenerating();
                } else if (prefs.getUserLimit() != 0) {
                    adManager.showRewardedAd();
                    // Stored in a static field of ArtGeneratorFragment so onDestroy can unregister
                    // it. Each submit unregisters the one before.
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
                    ArtGeneratorFragment.mMessageReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            startGenerating();
                        }
                    };
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(ArtGeneratorFragment.mMessageReceiver, new IntentFilter("onReward"));
                } else {
                    dialogs.reachedDailyLimit();
                }
            } else {
                Toast.makeText(getContext(), "Please select an image", Toast.LENGTH_SHORT).show();
            }


        } else {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(prompt_layout.getWindowToken(), 0);
            Toast.makeText(getContext(), "Please enter some description", Toast.LENGTH_SHORT).show();
        }
    }

    private void startGenerating() {
        // The style's negative terms come first and are joined directly to the user or fixed
        // negatives, with no separator added.
        Strings.NEGATIVE_PROMPT = NEGATIVE_PROMPT_STYLE + getNegativePrompt();

        String seedValueString = seedEditText.getText().toString();
        // "42" gives seed 42; "12a" fails parsing and "" skips it, and both leave -1.
        if (!seedValueString.equals("")) {
            try {
                seedValue = Integer.parseInt(seedValueString);
            } catch (NumberFormatException e) {
                seedValue = -1; // -1 when the input is not a valid integer
            }
        } else {
            seedValue = -1; // -1 when no seed is given
        }
        // Joins the size prefix, style, user prompt, style suffix and Strings.prompt_after in that
        // order.
        finalPrompt = Strings.getFinalPrompt(PROMPT_FOR_SIZES,
                style,
                editTextPrompt,
                style_after_prompt,
                Strings.prompt_after);

        // Fades the history button to transparent and removes it from layout when the fade ends.
        btn_history.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        btn_history.setVisibility(View.GONE);
                    }
                });

        // The close button is made visible at the start of its fade-in, so the fade can be seen.
        closeBtn.animate()
                .alpha(1.0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        closeBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closeBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        // Set before the frame animates in, so a close during the animation already finds the
        // frame showing.
        isGeneratingFrameShowing = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_up);
        generating_frame.startAnimation(anim);
        generating_frame.setVisibility(View.VISIBLE);
        single_layout.setVisibility(View.VISIBLE);

        // Captures the current values; slider or style changes after this point do not affect the
        // running request.
        ImageRemixFunction imageRemixFunction = new ImageRemixFunction(finalPrompt,
                editTextPrompt,
                height, width,
                MODEL,
                PROMPT_FOR_SIZES,
                style,
                style_after_prompt,
                url,
                controlNetModel,
                currentValue,
                currentValueCFG,
                getContext(),
                getActivity(),
                view, seedValue);
        imageRemixFunction.startGenerating();
        // Hides the keyboard and clears focus so the generating frame is not covered.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(prompt_layout.getWindowToken(), 0);
        editTextImage.clearFocus();
    }

    /**
     * Static version of the close animation for callers that hold only a context, activity and
     * view. It finds the frame and button through the activity, so the fragment's views must be
     * attached to that activity.
     */
    public static void close(Context context, Activity activity, View view) {


        FrameLayout generating_frame = activity.findViewById(R.id.generating_frame);
        FrameLayout single_layout = activity.findViewById(R.id.single_layout);

        ImageView closeBtn = activity.findViewById(R.id.closeBtn);
        closeBtn.animate()
                .alpha(0.0f)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        closeBtn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        closeBtn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.top_to_bottom);
        generating_frame.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The frame and layout leave the layout only when the slide-down ends, so the
                // animation stays visible.
                generating_frame.setVisibility(View.GONE);
                single_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Cleared right away, while the slide-down is still running, so hideAndShowHistoryBtn can
        // act on the next line.
        isGeneratingFrameShowing = false;
        hideAndShowHistoryBtn(activity, view);
    }


    /**
     * Four cases: a style overlay over the generating frame, the generating frame alone, a style
     * overlay alone, or neither.
     */
    public void closeGenerating() {
        if (isGeneratingFrameShowing) {
            if (styleFrameShowing) {
                // Closing the style overlay during a generation also reopens the edit-prompt sheet
                // with the current style.
                hideStyleViewStub();
                EditPromptDialog.show();
                setImageInDialogStyle(EditPromptDialog);
            } else {
                // Stops ImageRemixFunction's timer and cancels whichever ImageRemixer requests are
                // stored in its static fields before the frame slides away.
                ImageRemixFunction.cancelTimer();
                if (ImageRemixer.request != null) {
                    ImageRemixer.request.cancel();
                }

                if (ImageRemixer.request2 != null) {
                    ImageRemixer.request2.cancel();
                }

                closeBtn.animate()
                        .alpha(0.0f)
                        .setDuration(300)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                closeBtn.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                closeBtn.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.top_to_bottom);
                generating_frame.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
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
                // Runs after the flag is cleared, so the history button can reappear if history
                // exists.
                hideAndShowHistoryBtn(getActivity(), view);
            }
        } else {
            if (styleFrameShowing) {
                hideStyleViewStub();
            } else {
                // With no overlay and no generation, the close action turns to the text generator
                // and selects the text item in the bottom navigation.
                ArtGeneratorFragment artGeneratorFragment = new ArtGeneratorFragment();
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.dd_fade_in, R.anim.dd_fade_out)
                        .replace(R.id.flFragment, artGeneratorFragment);
                BottomNavigationView nav = getActivity().findViewById(R.id.bottomNavigationView);
                nav.setSelectedItemId(R.id.navigation_text);
            }
        }

    }


    public void terminateGeneratingWithDialog() {
        // Only free users who cancel a running generation are asked to confirm; confirming still
        // costs one credit.
        if (Strings.isLoading && !prefs.isUserHavePro()) {
            CustomAlertDialog dialog = new CustomAlertDialog(getContext(), () -> {
                closeGenerating();
                // Deducts 1 from the current limit using the user fields cached by
                // getValueFromPrefs.
                CreditFunctionClass.deductCredit(1, prefs, prefs.getUserLimit(), userId, name, email, device_id);
                Strings.isLoading = false;
            });
            dialog.showDialog("Image is generating", "Are you sure you want to cancel?", "Confirm");
        } else {
            // Pro users, and anyone with no generation running, close at once with no credit
            // deducted.
            closeGenerating();
            Strings.isLoading = false;
        }
    }

    public String getNegativePrompt() {
        // Puts the user's terms first, then ", " and the fixed list; an empty field yields the
        // fixed list alone.
        String negative_prompt = negative_prompt_editText.getText().toString();
        if (negative_prompt.equals("")) {
            return "(duplicate:1.4), (double:1.4), (repeated:1.4), (repeating:1.4), (cropped), (desaturated), (pixelated) (in InvokeAI), (blurry), (low quality:1.3), disfigured, error, jpeg artifacts, low quality, lowres, out of frame,  signature, text, (ugly), username, watermark, worst quality---, (((badly drawn)))";
        } else {
            return negative_prompt + ", (duplicate:1.4), (double:1.4), (repeated:1.4), (repeating:1.4), (cropped), (desaturated), (pixelated) (in InvokeAI), (blurry), (low quality:1.3), disfigured, error, jpeg artifacts, low quality, lowres, out of frame,  signature, text, (ugly), username, watermark, worst quality---, (((badly drawn)))";
        }

    }

    private List<StyleModel> getStyleList() {
        // Takes the style list from prefs and removes two entries; the list needs at least three
        // entries, or remove throws IndexOutOfBoundsException.
        List<StyleModel> list = prefs.getStyles();
        list.remove(0);
        list.remove(1);
        return list;
    }

    private void initStyleRecyclerView() {
        recyclerAdapterStyle = new RecyclerAdapterStyle(styleModelList, getContext(), "image",
                styleRecycler, new RecyclerAdapterStyle.OnItemSelectedListener() {
            @Override
            public void onItemSelected(boolean isSelected, int stylePosition, int previous_pos, String style, String negative_prompt, String after_prompt) {
                // Copies the strip's selection into the shared statics so the grid,
                // hideStyleViewStub and setImageInDialogStyle use the same positions.
                isItemSelected = isSelected;
                ImageRemixFragment.stylePosition = stylePosition;
                ImageRemixFragment.previous_pos = previous_pos;

                if (isItemSelected) {
                    ImageRemixFragment.this.style = style;
                    NEGATIVE_PROMPT_STYLE = negative_prompt;
                    style_after_prompt = after_prompt;
                    Log.d("d22", "" + ImageRemixFragment.this.style);
                } else {
                    // Deselecting clears all three style strings, so startGenerating sends no
                    // style text.
                    ImageRemixFragment.this.style = "";
                    NEGATIVE_PROMPT_STYLE = "";
                    style_after_prompt = "";
                }
                // Redraws the grid so it shows the choice made in the strip.
                gridAdapter.notifyDataSetChanged();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        styleRecycler.setLayoutManager(layoutManager);
        styleRecycler.setItemAnimator(new DefaultItemAnimator());
        styleRecycler.setAdapter(recyclerAdapterStyle);

        // This sheet holds a second grid that also uses gridAdapter; initStyleViewStub attaches
        // the same adapter to the overlay's grid.
        bottomSheet = new BottomSheetDialog(getContext(), R.style.CustomBottomSheetDialog);
        bottomSheet.setContentView(R.layout.dialog_bottom_styles);
        bottomSheet.setCancelable(true);

        // style grid
        gridAdapter = new GridAdapter(getContext(), styleModelList, bottomSheet, "image", new GridAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(boolean isSelected, String style, String negative_prompt, String after_prompt) {
                if (isSelected) {
                    ImageRemixFragment.this.style = style;
                    NEGATIVE_PROMPT_STYLE = negative_prompt;
                    style_after_prompt = after_prompt;
                    Log.d("d22", "" + stylePosition);
                    // If the strip had a swapped-in style and the current position is 1 to 5,
                    // index 0 and previous_pos are swapped back, and both rows are redrawn.
                    if (previous_pos != -1 && stylePosition != 0 && stylePosition < 6) {
                        Collections.swap(styleModelList, 0, previous_pos);
                        recyclerAdapterStyle.notifyItemChanged(0);
                        recyclerAdapterStyle.notifyItemChanged(previous_pos);
                        previous_pos = -1;
                    }
                } else {
                    ImageRemixFragment.this.style = "";
                    NEGATIVE_PROMPT_STYLE = "";
                    style_after_prompt = "";
                    Log.d("d22", "" + stylePosition);
                    // On deselect, a pending swap is undone whatever the current position.
                    if (previous_pos != -1) {
                        Collections.swap(styleModelList, 0, previous_pos);
                        recyclerAdapterStyle.notifyItemChanged(0);
                        recyclerAdapterStyle.notifyItemChanged(previous_pos);
                        previous_pos = -1;
                    }
                }

                // If the overlay was opened from the edit-prompt sheet, that sheet is shown again
                // with the new style and the flag is cleared.
                if (showEditPromptDialog) {
                    hideStyleViewStub();
                    EditPromptDialog.show();
                    setImageInDialogStyle(EditPromptDialog);
                    showEditPromptDialog = false;
                } else {
                    hideStyleViewStub();
                }

            }
        });

        // Attach the adapter to the bottom sheet's style grid
        GridView gridView = bottomSheet.findViewById(R.id.grid_select_style);
        // The grid inside the bottom sheet's layout, separate from the overlay grid of the same
        // id.
        gridView.setAdapter(gridAdapter);

    }

    @Override
    public void onResume() {
        // Refreshes the history button on every return, for example after the history screen.
        hideAndShowHistoryBtn(getActivity(), view);
        super.onResume();
        // Strings.selectedFile holds a picked image Uri; it is handled once, then set to null at
        // the end of this block.
        if (Strings.selectedFile != null) {
            Bitmap bitmap = null;
            Bitmap scaledBitmap = null;
            Log.d("d11", "ss");
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Strings.selectedFile);
                // "square" scales to 768x768 and clears PROMPT_FOR_SIZES; "vertical" gives 640
                // wide by 1024 high and "horizontal" 1024 wide by 640 high; height and width
                // follow the same numbers.
                if (Strings.aspect_ratio.equals("square")) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, 768, 768, false);
                    height = "768";
                    width = "768";
                    PROMPT_FOR_SIZES = "";
                } else if (Strings.aspect_ratio.equals("vertical")) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, 640, 1024, false);
                    height = "1024";
                    width = "640";
                } else if (Strings.aspect_ratio.equals("horizontal")) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 640, false);
                    height = "640";
                    width = "1024";
                }
            } catch (IOException e) {
                // A read failure is rethrown unchecked, so it ends the resume with an exception
                // instead of showing a message.
                throw new RuntimeException(e);
            }

            // The scaled bitmap is uploaded while the preview shows the unscaled one; the
            // placeholder icon and text are hidden first.
            uploadBitmap(scaledBitmap);
            ImageView uploadAdd = view.findViewById(R.id.upload_add);
            TextView uploadTxt = view.findViewById(R.id.upload_txt);
            uploadAdd.setVisibility(View.GONE);
            uploadTxt.setVisibility(View.GONE);
            selected_image.setImageBitmap(bitmap);
            selected_image.setVisibility(View.VISIBLE);
            Strings.selectedFile = null;
        }

        // Refreshes the cached user fields off the main thread.
        new Thread(this::getValueFromPrefs).start();

        // Pro users can type into the negative prompt and seed fields and get no ad hints; free
        // users see the ad icon and text.
        if (prefs.isUserHavePro()) {
            negative_prompt_editText.setFocusable(true);
            seedEditText.setFocusable(true);
            TextView sub_status = view.findViewById(R.id.subs_status);
            sub_status.setText("Active");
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
        // Resets the shared statics so a new instance starts with no style and no generating
        // frame; the stored reward receiver is unregistered so it cannot start a generation later.
        stylePosition = -1;
        previous_pos = -1;
        if (ArtGeneratorFragment.mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
        }
        isGeneratingFrameShowing = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The pose button checks pro status first, so free users reach the subscription screen
        // even when it is already selected. The other model buttons check their own flag first.
        if (id == R.id.pose) {
            if (!prefs.isUserHavePro()) {
                Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } else {
                if (!isModel1) {
                    isModel1 = true;
                    isModel2 = false;
                    isModel3 = false;
                    isModel4 = false;
                    pose.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.butonColor1));
                    depth.setBackgroundColor(getContext().getColor(R.color.secondary));
                    scribble.setBackgroundColor(getContext().getColor(R.color.secondary));
                    pose.setTextColor(getContext().getColor(R.color.white));
                    depth.setTextColor(getContext().getColor(R.color.hint_color));
                    scribble.setTextColor(getContext().getColor(R.color.hint_color));
                    sketch.setBackgroundColor(getContext().getColor(R.color.secondary));
                    sketch.setTextColor(getContext().getColor(R.color.hint_color));
                    controlNetModel = "depth";
                }
            }
        } else if (id == R.id.depth) {
            // Every model button highlights itself with butonColor1 and white text, dims the other
            // three to secondary and hint_color, and sets the controlNetModel string passed to
            // ImageRemixFunction.
            if (!isModel2) {
                if (!prefs.isUserHavePro()) {
                    Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
                } else {
                    isModel1 = false;
                    isModel2 = true;
                    isModel3 = false;
                    isModel4 = false;
                    pose.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.secondary));
                    depth.setBackgroundColor(getContext().getColor(R.color.butonColor1));
                    scribble.setBackgroundColor(getContext().getColor(R.color.secondary));
                    pose.setTextColor(getContext().getColor(R.color.hint_color));
                    depth.setTextColor(getContext().getColor(R.color.white));
                    scribble.setTextColor(getContext().getColor(R.color.hint_color));
                    sketch.setBackgroundColor(getContext().getColor(R.color.secondary));
                    sketch.setTextColor(getContext().getColor(R.color.hint_color));
                    controlNetModel = "openpose";
                    // Only this button sets PROMPT_FOR_SIZES; the other buttons leave it, and
                    // onResume's square branch resets it to "".
                    PROMPT_FOR_SIZES = "horizontal, 16:9, ";
                }
            }
        } else if (id == R.id.scribble) {
            if (!isModel3) {
                if (!prefs.isUserHavePro()) {
                    Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
                } else {
                    isModel1 = false;
                    isModel2 = false;
                    isModel3 = true;
                    isModel4 = false;
                    pose.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.secondary));
                    depth.setBackgroundColor(getContext().getColor(R.color.secondary));
                    scribble.setBackgroundColor(getContext().getColor(R.color.butonColor1));
                    pose.setTextColor(getContext().getColor(R.color.hint_color));
                    depth.setTextColor(getContext().getColor(R.color.hint_color));
                    scribble.setTextColor(getContext().getColor(R.color.white));
                    sketch.setBackgroundColor(getContext().getColor(R.color.secondary));
                    sketch.setTextColor(getContext().getColor(R.color.hint_color));
                    controlNetModel = "scribble";
                }
            }
        } else if (id == R.id.sketch) {
            if (!isModel4) {
                if (!prefs.isUserHavePro()) {
                    Intent intent = new Intent(getContext(), SubscriptionActivity.class);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
                } else {
                    isModel1 = false;
                    isModel2 = false;
                    isModel3 = false;
                    isModel4 = true;
                    pose.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.secondary));
                    depth.setBackgroundColor(getContext().getColor(R.color.secondary));
                    scribble.setBackgroundColor(getContext().getColor(R.color.secondary));
                    sketch.setBackgroundColor(getContext().getColor(R.color.butonColor1));
                    sketch.setTextColor(getContext().getColor(R.color.white));
                    pose.setTextColor(getContext().getColor(R.color.hint_color));
                    depth.setTextColor(getContext().getColor(R.color.hint_color));
                    scribble.setTextColor(getContext().getColor(R.color.hint_color));
                    controlNetModel = "canny";
                }
            }
        } else if (id == R.id.generate_another) {
            closeGenerating();
        } else if (id == R.id.initiatePro) {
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
        } else if (id == R.id.closeBtn) {
            // The close button acts only while the generating frame is up; otherwise a tap does
            // nothing.
            if (isGeneratingFrameShowing) {
                terminateGeneratingWithDialog();
            }
        }
    }

    /**
     * Opens the style overlay. It scrolls the overlay grid to the chosen style, or to the top when
     * none is chosen, fades in, and wires the back button.
     */
    public void styleWithViewStub(View view) {
        GridView gridView = view.findViewById(R.id.grid_select_style);
        if (stylePosition != -1) {
            // Posted so the scroll runs after the grid has laid out its items.
            gridView.post(() -> gridView.smoothScrollToPosition(stylePosition));
        } else {
            gridView.smoothScrollToPosition(0);
        }
        style_frame.animate()
                .alpha(1.0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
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

        ImageView back = this.view.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            // Back reopens the edit-prompt sheet if the overlay was opened from it; otherwise it
            // only hides the overlay.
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
     * Attaches gridAdapter to the overlay grid and fades the overlay to transparent, so the later
     * fade to alpha 1 is visible.
     */
    public void initStyleViewStub(View view) {
        GridView gridView = view.findViewById(R.id.grid_select_style);
        gridView.setAdapter(gridAdapter);
        style_frame.animate()
                .alpha(0.0f)
                .setDuration(20);
    }

    private void hideStyleViewStub() {
        // A style chosen from position 6 or later is swapped to the front of the strip; for
        // stylePosition 8 the lists' entries 8 and 0 trade places and stylePosition becomes 0.
        if (ImageRemixFragment.stylePosition > 5) {
            Collections.swap(styleModelList, stylePosition, 0);
            stylePosition = 0;
            styleRecycler.post(() -> styleRecycler.smoothScrollToPosition(0));
        }
        Log.d("f11", "" + stylePosition);
        // Positions 3 to 5 are scrolled to the end of the strip and all others to the start.
        if (stylePosition > 2 && stylePosition < 6) {
            styleRecycler.post(() -> styleRecycler.smoothScrollToPosition(recyclerAdapterStyle.getItemCount()));
        } else {
            styleRecycler.post(() -> styleRecycler.smoothScrollToPosition(0));
        }

        // Redraws the whole strip because the swap above can change two rows.
        recyclerAdapterStyle.notifyDataSetChanged();

        style_frame.animate()
                .alpha(0.0f)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The flag clears only when the fade-out ends, so closeGenerating still
                        // sees the overlay during the 200 ms fade.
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

    void showEditPromptDialog(Dialogs dialogs) {
        // Inflates new content each time the sheet opens, so listeners and text from an earlier
        // opening are replaced.
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_edit_image_prompt, null);
        EditPromptDialog.setContentView(view1);

        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(EditPromptDialog.findViewById(R.id.bottom_sheet));
        // Opens fully expanded so the prompt, seed and sliders are shown together.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        EditText editText = EditPromptDialog.findViewById(R.id.edit_prompt_dialog);
        CardView select_style = EditPromptDialog.findViewById(R.id.select_style);
        LinearLayout controlnet_more_options2 = EditPromptDialog.findViewById(R.id.controlnet_more_options);
        controlnet_more_options2.setVisibility(View.VISIBLE);
        CardView submit = EditPromptDialog.findViewById(R.id.submit);
        TextView ad_tv2 = EditPromptDialog.findViewById(R.id.ad_tv);
        ImageView ad_img2 = EditPromptDialog.findViewById(R.id.ad_img);
        if (!prefs.isUserHavePro()) {
            ad_tv2.setVisibility(View.VISIBLE);
            ad_img2.setVisibility(View.VISIBLE);
        } else {
            ad_tv2.setVisibility(View.GONE);
            ad_img2.setVisibility(View.GONE);
        }
        EditText seedDialogEditText = EditPromptDialog.findViewById(R.id.edit_seed_dialog);
        // Shows the last used seed unless it is -1.
        if (seedValue != -1) {
            seedDialogEditText.setText("" + seedValue);
        }
        // Free users cannot type a seed; tapping the field opens the subscription screen.
        seedDialogEditText.setFocusable(prefs.isUserHavePro());
        seedDialogEditText.setOnClickListener(view -> {
            if (!prefs.isUserHavePro()) {
                initiatePro();
            }
        });

        setImageInDialogStyle(EditPromptDialog);
        // Hides the sheet and marks it for reopening once a style is picked or back is pressed in
        // the overlay.
        select_style.setOnClickListener(v -> {
            EditPromptDialog.dismiss();
            showEditPromptDialog = true;
            styleWithViewStub(this.view);
        });

        initDialogSeekBar(EditPromptDialog);

        editText.setText(editTextPrompt);
        // Keeps the keyboard open and resizes the sheet to fit above it.
        EditPromptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImageView clearTxt = EditPromptDialog.findViewById(R.id.clearTxt);
        clearTxt.setOnClickListener(view2 -> {
            editText.setText("");
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                clearTxt.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editText.getText().toString().equals("")) {
                    clearTxt.setVisibility(View.GONE);
                } else {
                    clearTxt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same newline stripping as the main prompt field.
                for (int i = s.length() - 1; i >= 0; i--) {
                    if (s.charAt(i) == '\n') {
                        s.delete(i, i + 1);
                        break;
                    }
                }
            }
        });
        ImageView close = EditPromptDialog.findViewById(R.id.close);
        close.setOnClickListener(v -> {
            EditPromptDialog.dismiss();
        });

        EditPromptDialog.show();

        submit.setOnClickListener(view2 -> {
            if (!editText.getText().toString().equals("")) {
                // Read the seed from the dialog
                String seedValueString = seedDialogEditText.getText().toString();
                // Same seed parsing as startGenerating: empty or non-integer input becomes -1.
                if (!seedValueString.equals("")) {
                    try {
                        seedValue = Integer.parseInt(seedValueString);
                    } catch (NumberFormatException e) {
                        seedValue = -1; // -1 when the input is not a valid integer
                    }
                } else {
                    seedValue = -1; // -1 when no seed is given
                }
                // Copies the seed back to the main field; with no seed, that field now shows "-1".
                seedEditText.setText(seedValue + "");
                editTextPrompt = editText.getText().toString();
                // As in startGenerating, for a style picked from this sheet
                Strings.NEGATIVE_PROMPT = NEGATIVE_PROMPT_STYLE + getNegativePrompt();
                finalPrompt = Strings.getFinalPrompt(PROMPT_FOR_SIZES,
                        style,
                        editText.getText().toString(),
                        style_after_prompt,
                        Strings.prompt_after);
                // Keeps the main prompt field in step with what was submitted here.
                editTextImage.setText(editTextPrompt);

                ImageRemixFunction imageRemixFunction = new ImageRemixFunction(finalPrompt,
                        editTextPrompt,
                        height, width,
                        MODEL,
                        PROMPT_FOR_SIZES,
                        style,
                        style_after_prompt,
                        url,
                        controlNetModel,
                        currentValue,
                        currentValueCFG,
                        getContext(),
                        getActivity(),
                        this.view, seedValue);
                EditPromptDialog.dismiss();
                // Same gate as submitRequest: pro starts now, free with a remaining limit waits
                // for the "onReward" broadcast, and otherwise the daily-limit dialog appears.
                if (prefs.isUserHavePro()) {
                    imageRemixFunction.startGenerating();
                } else if (prefs.getUserLimit() != 0) {
                    adManager.showRewardedAd();
                    // Replaces any earlier reward receiver so one reward starts only this request.
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(ArtGeneratorFragment.mMessageReceiver);
                    ArtGeneratorFragment.mMessageReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            imageRemixFunction.startGenerating();
                        }
                    };
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(ArtGeneratorFragment.mMessageReceiver, new IntentFilter("onReward"));
                } else {
                    dialogs.reachedDailyLimit();
                }

            } else {
                Toast.makeText(getContext(), "Input can't be empty", Toast.LENGTH_SHORT).show();
                editText.setText(editTextPrompt);

            }
        });
        // Each dismissal copies the last submitted prompt into the activity's prompt label; an
        // edit that was not submitted does not change editTextPrompt.
        EditPromptDialog.setOnDismissListener(v -> {
            TextView userPromptTxtview = getActivity().findViewById(R.id.userPromptTxtview);
            userPromptTxtview.setText(editTextPrompt);
        });

    }

    private void setImageInDialogStyle(BottomSheetDialog dialog) {
        RoundedImageView style_img = dialog.findViewById(R.id.selected_style_img);
        TextView style_txt = dialog.findViewById(R.id.selected_style_txt);
        // stylePosition must be a valid index into styleModelList; the image loads through Picasso
        // and the label reads "Style: " plus the style's text.
        if (stylePosition != -1) {
            Picasso.get().load(styleModelList.get(stylePosition).getImageUrl()).into(style_img);
            style_txt.setText("Style: " + styleModelList.get(stylePosition).getText());
        } else {
            style_img.setImageResource(R.drawable.no_style_img);
            style_txt.setText("No Style");
        }

    }

    /**
     * Builds the sheet's sliders as copies of the main ones. Guidance changes are written back to
     * the main bar; strength changes only update the shared currentValue.
     */
    private void initDialogSeekBar(BottomSheetDialog dialog) {
        SeekBar guidance_dialog = dialog.findViewById(R.id.guidance);
        TextView guidanceTxt_dialog = dialog.findViewById(R.id.guidance_txt);

        SeekBar image_guidance_dialog = dialog.findViewById(R.id.image_guidance);
        TextView strengthTxt_image_dialog = dialog.findViewById(R.id.image_guidance_txt);

        //cfg

        guidance_dialog.setMax((int) ((maxCFG - minValueCFG) / incrementValueCFG));
        // Starts from the main bar's progress, so the sheet shows the same guidance, for example
        // 13 gives 7.5.
        guidance_dialog.setProgress(guidance.getProgress());
        currentValueCFG = minValueCFG + (guidance.getProgress() * incrementValueCFG);
        guidanceTxt_dialog.setText(String.valueOf(currentValueCFG));

        // Set up a listener to handle seekbar progress changes
        guidance_dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (prefs.isUserHavePro()) {
                    currentValueCFG = minValueCFG + (seekBar.getProgress() * incrementValueCFG);
                    guidanceTxt_dialog.setText(String.valueOf(currentValueCFG));
                    guidanceTxt.setText(String.valueOf(currentValueCFG));
                    // Setting the main bar also runs its listener, which recomputes the same
                    // currentValueCFG and label.
                    guidance.setProgress(seekBar.getProgress());
                } else {
                    // Free users are held at the main bar's progress instead of a fixed preset.
                    guidance_dialog.setProgress(guidance.getProgress());
                    guidanceTxt_dialog.setText(String.valueOf(currentValueCFG));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Image guidance

        image_guidance_dialog.setMax(10);
        image_guidance_dialog.setProgress(image_guidance.getProgress());
        // Progress 7 would give 0.0 + 7 * 1.0 / 10 = 0.7.
        currentValue = minValue + (image_guidance_dialog.getProgress() * incrementValue / 10);
        strengthTxt_image_dialog.setText(String.valueOf(currentValue));

        // Set up a listener to handle seekbar progress changes
        image_guidance_dialog.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (prefs.isUserHavePro()) {
                    currentValue = minValue + (seekBar.getProgress() * incrementValue / 10);
                    strengthTxt_image_dialog.setText(String.valueOf(currentValue));
                } else {
                    // Free users are held at 10, so the strength stays at 1.0, as on the main bar.
                    image_guidance_dialog.setProgress(10);
                    strengthTxt_image_dialog.setText(String.valueOf(currentValue));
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
