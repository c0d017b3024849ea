/*
 * Runs the home screen. It looks for a Google account and, when none is found, shows a sign-in
 * sheet that cannot be cancelled. It then registers the account with the backend and reads the
 * stored user record back into Prefs. Meanwhile it downloads gallery images with Volley into
 * static lists in Strings and shows them in a ViewPager2 that sliderHandler advances every four
 * seconds. The fields uName, email, device_id, dailyLimits and userId are reloaded from Prefs on
 * each resume and overwritten by sign-in and fetchUser. The toolbar menu opens info screens, share
 * and link intents, and the generate button leads on after a one-time terms dialog.
 */
package com.lorririx.aiart.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.lorririx.aiart.MyFirebaseMessagingService;
import com.lorririx.aiart.R;
import com.lorririx.aiart.adapters.SliderAdapter;
import com.lorririx.aiart.adsmanager.AllAdManager;
import com.lorririx.aiart.dialogs.Dialogs;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.models.UsersModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.retrofit.Methods;
import com.lorririx.aiart.retrofit.RetrofitClient;
import com.lorririx.aiart.strings.Config;
import com.lorririx.aiart.strings.Strings;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for both the menu image and the generate button, each wired in
 * initView.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private MaterialButton generateImg;
    private ImageView menuOptionsImg;
    ViewPager2 mViewPager;
    private BottomSheetDialog bottomSheet;
    private Prefs prefs;


    /**
     * Working copies of the user record: filled from Prefs by getValueFromPrefs on every resume,
     * and replaced by handleSignInResult and fetchUser.
     */
    private String uName, email, device_id, created;
    /**
     * Set only in initView from the last signed-in account; a sign-in made through the sheet later
     * does not update it.
     */
    private GoogleSignInAccount acct;
    private int dailyLimits, userId;
    private CircularImageView imageViewProfile;
    private FirebaseAnalytics mFirebaseAnalytics;
    AllAdManager adManager;
    private RequestQueue requestQueue;
    private final int REQUEST_CODE_UPDATE = 910;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // initView must run first: it creates prefs, the sign-in sheet and the view references
        // that setImageViewProfile and every later step read.
        initView();
        setImageViewProfile(acct);
        initToolbar();
                                    // initViewPager is handed over as the callback, so the pager
                                    // is built from loadImages' response handler and not here.
                                    loadImages(this::initViewPager);
        showPremium();
        adManager = new AllAdManager(this);
        // Interstitial and rewarded ads load only for users without pro, while onDestroy calls
        // destroyAds either way.
        if (!prefs.isUserHavePro()){
            adManager.loadInterstitialAds();
            adManager.loadRewardedAd();
        }


        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        // The token is only logged; a failed fetch logs a warning and returns.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG11", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("11TAG", token);
                    }
                });
        Intent serviceIntent = new Intent(this, MyFirebaseMessagingService.class);
        startService(serviceIntent);

    }
    /**
     * Moves the pager one item forward; the null check covers runs that happen before the image
     * response has built the pager, since onResume posts this runnable regardless.
     */
    private final Runnable sliderRunnable = new Runnable() {
        @Override
        public void run() {
            if (mViewPager != null)
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    };
    private void initViewPager() {
        mViewPager = findViewById(R.id.viewPager_main);


        // Create a CompositePageTransformer to apply transformations
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();

        // Disable clip to padding to allow items to be partially visible
        mViewPager.setClipToPadding(false);
        mViewPager.setClipChildren(false);

        // Set a small offscreen page limit to load adjacent items for smoother swiping

        mViewPager.setOffscreenPageLimit(3);
        // A ViewPager2 keeps its pages in an inner RecyclerView as child 0, so the overscroll glow
        // has to be turned off on that view.
        View child = mViewPager.getChildAt(0);
        child.setOverScrollMode(View.OVER_SCROLL_NEVER);


        // Add a margin transformer to create space between pages
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));

        // Add a page transformer to scale the pages based on their position
        compositePageTransformer.addTransformer((page, position) -> {
            float scaleFactor = 0.85f;
            float rightPageTransformFactor = 0.15f;
            float leftPageTransformFactor = 0.15f;
            // r is 1 for the centred page and falls to 0 one page away, e.g. position 0.5 gives r
            // = 0.5.
            float r = 1 - Math.abs(position);
            // Worked values: position 0 gives 0.85 + 1 * 0.15 = 1.0 (full height), 0.5 gives
            // 0.925, and -1 gives 0.85; the two factors are equal, so left and right pages shrink
            // alike.
            float scale = scaleFactor + (r * (position > 0 ? rightPageTransformFactor : leftPageTransformFactor));
            page.setScaleY(scale);
        });

        // Set the CompositePageTransformer to the ViewPager for transformations
        mViewPager.setPageTransformer(compositePageTransformer);

        List<SliderItems> myImages = Strings.imageGalleryInfinite;
        // Shuffles the shared static list in place, so its order changes for every other reader of
        // Strings.imageGalleryInfinite too.
        Collections.shuffle(myImages);

        SliderAdapter sliderAdapter = new SliderAdapter(myImages, mViewPager, MainActivity.this);



        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Not used.
            }

            @Override
            public void onPageSelected(int i) {

                // Every selection cancels the pending advance and schedules a new one: a manual
                // swipe restarts the four-second wait, and each automatic advance schedules the
                // next, which forms the loop.
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 4000);
            }
        });
        mViewPager.setAdapter(sliderAdapter);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get the menu icon drawable
        Drawable menuIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.menu_icon_black);
        // Set the overflow icon
        toolbar.setOverflowIcon(menuIcon);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
    }

    private void openPopUp(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenuInflater().inflate(R.menu.main_menu, popupMenu.getMenu());
        // Showing before attaching the listener is harmless, because item clicks can only arrive
        // after this method returns.
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.item1) {
                startActivity(new Intent(MainActivity.this, PrivacyActivity.class));
                overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
            } else if (item.getItemId() == R.id.item2) {
                Intent intent = new Intent(MainActivity.this, TermsAndServices.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (item.getItemId() == R.id.item3) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareMessage = "Check out DigiArt - AI Art Generator, the ultimate app for creating stunning personalized art using advanced AI technology. Download now on the Play Store: https://play.google.com/store/apps/details?id=com.lorririx.aiart";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }else if (item.getItemId() == R.id.item4){
                // item4 and item5 both open a URL taken from a string resource in whatever app
                // handles ACTION_VIEW.
                String url = getString(R.string.discord_invite);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }else if (item.getItemId() == R.id.item5){
                String url = getString(R.string.instagram_invite);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
            return true;
        });

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so sliderRunnable may touch views.
     */
    private final Handler sliderHandler = new Handler();

    @Override
    protected void onPause() {
        // Stops auto-advance while the screen is hidden; onResume posts it again.
        sliderHandler.removeCallbacks(sliderRunnable);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sliderHandler.removeCallbacks(sliderRunnable);

        // subs_shown is reset on a worker thread, so whatever reads it next sees "false".
        new Thread(new Runnable() {
            @Override
            public void run() {
                prefs.setString("subs_shown", "false");
            }
        }).start();

        // Drops queued input so no click handler runs against the closing activity.
        getWindow().getDecorView().cancelPendingInputEvents();
        super.onDestroy();

        // Release ad resources
        adManager.destroyAds();
        requestQueue.stop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored "false" triggers the check, which then writes "true", so it runs once
        // until something else stores "false" again; a missing key reads as "" and skips it.
        if (prefs.getString("update", "").equals("false")) {
            checkForUpdate();
            prefs.setString("update", "true");
        }

        // Restarts auto-advance after onPause; this post also happens before the pager exists,
        // which sliderRunnable tolerates.
        sliderHandler.postDelayed(sliderRunnable, 4000);

        // Reloaded first so that the test below and the dailyLimits passed to addUserToServer use
        // stored values.
        getValueFromPrefs();
        // A user counts as unregistered if the flag is false or the stored id is still 0, as when
        // fetchUser has not yet succeeded.
        if (!prefs.getUserRegistered() || prefs.getUserId() == 0) {

            if (acct != null) {
                device_id = acct.getId();
                prefs.setDeviceId(device_id);
                addUserToServer(acct.getGivenName(), acct.getEmail(), device_id, 0, dailyLimits, acct);

            }
        }
        // Only sets the label for pro users; nothing here changes it back.
        if (prefs.isUserHavePro()) {
            TextView statusTextView = findViewById(R.id.subs_status);
            statusTextView.setText("Active");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asked on every start; askNotificationPermission decides whether the system dialog
        // actually appears.
        askNotificationPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The messaging service is started again when the screen stops, as in onCreate.
        Intent serviceIntent = new Intent(this, MyFirebaseMessagingService.class);
        startService(serviceIntent);
    }

    void initiateGoogleAuth() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // onActivityResult matches this request code, 1000, to route the result to
        // handleSignInResult.
        startActivityForResult(signInIntent, 1000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, which skips
            // dismiss below, so the sheet stays open for another try.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            uName = account.getGivenName();
            email = account.getEmail();
            device_id = account.getId();

            // Registration runs only if Prefs does not already mark the user as registered; the
            // sheet is dismissed either way once an account comes back.
            if (!prefs.getUserRegistered()) {
                addUserToServer(uName, email, device_id, 0, dailyLimits, account);
            }
            bottomSheet.dismiss();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("TAG11", "signInResult:failed code=" + e.getStatusCode());

        }
    }

    private void show_bottom_sheet() {
        MaterialButton signIn = bottomSheet.findViewById(R.id.signIn);
        bottomSheet.show();
        // Set each time the sheet is shown; setOnClickListener replaces any earlier listener, so
        // repeated shows do not stack sign-in launches.
        signIn.setOnClickListener(v -> initiateGoogleAuth());
        bottomSheet.setOnDismissListener(dialog -> {
        });
    }

    /**
     * Loads the profile photo, or reopens the sign-in sheet when account is null, then posts a new
     * user record with Retrofit; both callers pass 0 credits.
     */
    private void addUserToServer(final String userName, final String emailArg, final String deviceIdArg, final int userCredits, final int remainingArg, final GoogleSignInAccount account) {
        setImageViewProfile(account);
        Log.d("d11", "add");
        Methods methods = RetrofitClient.getRetrofitInstance().create(Methods.class);
        UsersModel.Users users = new UsersModel.Users();
        users.setName(userName);
        users.setEmail(emailArg);
        users.setUser_credits(userCredits);
        users.setDaily_limit(remainingArg);
        users.setDevice_id(deviceIdArg);
        Call<UsersModel.Users> call = methods.setUser(users);
        call.enqueue(new Callback<UsersModel.Users>() {
            @Override
            public void onResponse(@NonNull Call<UsersModel.Users> call, @NonNull Response<UsersModel.Users> response) {
                // "success" and "failed" both go on to load the stored record by device id; any
                // other message does nothing further. An error status has no body and is handled
                // as a failure.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else if (response.body().getMessage().equals("success")) {

                    fetchUser(userName, emailArg, deviceIdArg, userCredits, remainingArg, account);

                } else if (response.body().getMessage().equals("failed")) {
                    fetchUser(userName, emailArg, deviceIdArg, userCredits, remainingArg, account);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UsersModel.Users> call, @NonNull Throwable t) {
                // A network error or an empty body shows a toast and a server-error dialog whose
                // retry repeats the whole registration with the same arguments.
                Toast.makeText(MainActivity.this, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                new Dialogs(MainActivity.this, MainActivity.this)
                        .serverError(() -> addUserToServer(userName, emailArg, deviceIdArg, userCredits, remainingArg, account));
            }
        });
    }


    /**
     * Fetches the gallery JSON with Volley; each entry's url and prompt become a SliderItems
     * indexed by its array position and added to both static lists.
     */
    void loadImages(onResponseListener listener) {
        String url = Config.API_HOST + "/rest-api/v1/image-gallery/items/read?key=" + Config.API_KEY;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, null, response -> {
            try {
                JSONArray images = response.getJSONArray("images");
                // The lists are static and outlive a recreated screen, so they are refilled
                Strings.imageGalleryMain.clear();
                Strings.imageGalleryInfinite.clear();
                for (int i = 0; i < images.length(); i++) {

                    SliderItems sliderItem = new SliderItems(images.getJSONObject(i).getString("url"), i, images.getJSONObject(i).getString("prompt"), false);
                    // Ends as the array length, e.g. 12 for 12 entries; an empty array leaves it
                    // unchanged, clears both lists and never calls the listener.
                    Strings.previousSizeInfiniteSlider = (images.length());
                    Strings.imageGalleryMain.add(sliderItem);
                    Strings.imageGalleryInfinite.add(sliderItem);
                    listener.onResponse();
                    initViewPager();
                }
            } catch (JSONException e) {
                // A missing "images" array or a missing field is rethrown unchecked on the thread
                // that delivers the response.
                throw new RuntimeException(e);
            }

        }, error -> {
        }) {
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };


        // The disk cache in the app cache directory is capped at 20 * 1000 = 20,000 bytes.
        Cache cache = new DiskBasedCache(getCacheDir(), 20 * 1000);
        Network network = new BasicNetwork(new HurlStack());
        // A new queue is created and started on each call; onDestroy stops it.
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
        requestQueue.add(jsonObjectRequest);
        // The timeout is 2 * 60000 = 120,000 ms per attempt, with Volley's default retry count and
        // backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Reads the record stored under deviceId and copies the first user returned into the fields
     * and Prefs.
     */
    void fetchUser(final String userName, final String userEmail, final String deviceId, final int userCredits, final int remainingArg, final GoogleSignInAccount account) {

        RetrofitClient.getRetrofitInstance().create(Methods.class).getUser(deviceId).enqueue(new Callback<UsersModel>() {
            @Override
            public void onResponse(@NonNull Call<UsersModel> call, @NonNull Response<UsersModel> response) {
                try {
                    // A null body, an empty list or a null watermark flag each throw inside this
                    // try, which clears the registered flag and offers the same retry dialog as a
                    // network failure.
                    List<UsersModel.Users> usersList = response.body().getUsers();
                    uName = usersList.get(0).getName();
                    email = usersList.get(0).getEmail();
                    dailyLimits = usersList.get(0).getDaily_limit();
                    userId = usersList.get(0).getId();
                    created = usersList.get(0).getCreated();
                    // Marked registered before Prefs are written; if setValueToPrefs throws, the
                    // catch sets it back to false.
                    prefs.setUserRegistered(true);
                    String removedWaterMark = usersList.get(0).getIsRemoveWatermark();
                    // The name stored is the userName argument, while email is the server value
                    // just read into the field.
                    setValueToPrefs(created, deviceId, userName, email, userId, 0, dailyLimits, removedWaterMark);
                } catch (
                        Exception e) {
                    Toast.makeText(MainActivity.this, "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                    prefs.setUserRegistered(false);
                    new Dialogs(MainActivity.this, MainActivity.this)
                            .serverError(() -> addUserToServer(userName, email, deviceId, userCredits, remainingArg, account));
                }
            }

            @Override
            public void onFailure(@NonNull Call<UsersModel> call, @NonNull Throwable t) {
                prefs.setUserRegistered(false);
                new Dialogs(MainActivity.this, MainActivity.this)
                        .serverError(() -> addUserToServer(userName, email, deviceId, userCredits, remainingArg, account));
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler; opens the subscription screen with a
     * slide-up transition.
     */
    public void initiatePro(View view) {
        Intent i = new Intent(this, SubscriptionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_options_img) {
            openPopUp(menuOptionsImg);
        } else if (id == R.id.generate_btn) {
            Intent i = new Intent(MainActivity.this, ImageGenerateActivityV2.class);
            // The terms dialog appears until it is accepted once; acceptance is saved before
            // starting, so later taps go straight to the generator. The intent is built before the
            // branch, so both paths start the same screen.
            if (!prefs.getTermsDialog()) {
                new Dialogs(MainActivity.this, MainActivity.this).showTermsDialog(new Dialogs.OnTermsAccepted() {
                    @Override
                    public void onClick() {
                        prefs.setTermsDialog(true);
                        startActivity(i);
                        overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
                    }
                });
            } else {
                startActivity(i);
                overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
            }
        }
    }

    void showPremium() {
    }
    void initView() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        prefs = new Prefs(MainActivity.this);
        // Not cancelable, so back and outside taps cannot close it; only a successful sign-in in
        // handleSignInResult dismisses it.
        bottomSheet = new BottomSheetDialog(MainActivity.this, R.style.CustomBottomSheetDialog);
        bottomSheet.setContentView(R.layout.layout_bottom_google_signin);
        bottomSheet.setCancelable(false);

        menuOptionsImg = findViewById(R.id.menu_options_img);
        menuOptionsImg.setOnClickListener(this::onClick);

        imageViewProfile = findViewById(R.id.profile_icon);
        // Null when no account is signed in, which makes setImageViewProfile open the sign-in
        // sheet.
        acct = GoogleSignIn.getLastSignedInAccount(this);

        generateImg = findViewById(R.id.generate_btn);
        generateImg.setOnClickListener(this::onClick);


    }

    /**
     * With an account, loads its photo into the round image with the app icon as placeholder;
     * without one, it opens the sign-in sheet instead.
     */
    void setImageViewProfile(GoogleSignInAccount account) {
        if (account != null) {
            Glide.with(this)
                    .load(account.getPhotoUrl())
                    .placeholder(Objects.requireNonNull(AppCompatResources.getDrawable(this, R.drawable.app_icon)))
                    .into(imageViewProfile);
        } else {

            show_bottom_sheet();

        }
    }

    /**
     * loadImages calls this after it adds images to the static lists.
     */
    public interface onResponseListener {
        void onResponse();
    }


    void checkForUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Only UPDATE_AVAILABLE shows the dialog; other states, and a failed lookup (which has
            // no listener), do nothing.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Dialogs dialogs = new Dialogs(this, this);
                dialogs.updateDialog();
            }
        });
    }

    /**
     * Called on every resume, so values written by fetchUser or other screens are picked up.
     */
    void getValueFromPrefs() {
        dailyLimits = prefs.getUserLimit();
        userId = prefs.getUserId();
        uName = prefs.getUserName();
        email = prefs.getUserEmail();
        device_id = prefs.getDeviceId();

    }

    void setValueToPrefs(String created, String deviceId, String userName, String userEmail, int userId, int userCredits, int dailyLimit, String removeWatermark) {
        prefs.setUserLimit(dailyLimit);
        prefs.setDeviceId(deviceId);
        prefs.setUserId(userId);
        prefs.setUserName(userName);
        prefs.setUserEmail(userEmail);
        prefs.setCreated(created);
        // removeWatermark must not be null; only the exact string "true" turns the flag on, and
        // any other value turns it off.
        if (removeWatermark.equals("true")) {
            prefs.setUserRemovedWatermark(true);
        } else {
            prefs.setUserRemovedWatermark(false);
        }
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity starts; the result is not acted on either way.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // FCM SDK (and your app) can post notifications.
                    return;
                }
            });

    /**
     * Below API 33 notifications need no runtime grant, so nothing happens there.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The system dialog opens only when the permission is neither granted nor in the
            // rationale state; both of those cases do nothing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }
}
