/*
 * Runs at app start to load the signed-in user's account and subscription state into Prefs before
 * opening MainActivity. onCreate starts a billing query, initialises the ad SDKs, takes the device
 * id from the last Google sign-in account, clears the shared static lists and requests the user
 * record from the server. A successful reply copies the first user into Prefs, resets the daily
 * limit once the stored created date no longer matches today, and opens MainActivity after three
 * seconds. A reply that cannot be read uses default values and still opens MainActivity. A failed
 * request shows a retry frame that runs the request again. A countdown timer cycles the status
 * text while the activity waits.
 */
package com.lorririx.aiart.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButton;
import com.lorririx.aiart.R;
import com.lorririx.aiart.models.UsersModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.retrofit.Methods;
import com.lorririx.aiart.retrofit.RetrofitClient;
import com.lorririx.aiart.strings.Config;
import com.lorririx.aiart.strings.Strings;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    private BillingClient billingClient;
    CountDownTimer cTimer;
    TextView status;
    MaterialButton connection_retry;
    FrameLayout noInternetFrame;
    public String device_id;
    Prefs prefs;
    /**
     * Messages the timer shows in turn; each tick moves statusIndex forward by one.
     */
    String Status[] = {"Connecting to server", "Connecting to server","App is starting", ""};
    int statusIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash screen API and the starting theme apply only on Android 12 (API 31) and
        // newer.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen.installSplashScreen(this);
            super.getTheme().applyStyle(R.style.Theme_App_Starting, true);
        }
        // Billing starts before the layout is set; its subscription result is written to Prefs
        // asynchronously.
        checkSubscription();
        setContentView(R.layout.activity_splash);

        MobileAds.initialize(this, initializationStatus -> {
        });
        AdSettings.setDebugBuild(true);

        AudienceNetworkAds.initialize(this);
        UnityAds.setDebugMode(true);
        UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {

            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

            }
        });
        noInternetFrame  = findViewById(R.id.noInternetFrame);
        connection_retry  = findViewById(R.id.connection_retry);
        status  = findViewById(R.id.starting_status);

        prefs  = new Prefs(this);
        // The "update" key is reset to "false" on every launch.
        prefs.setString("update", "false");


        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);


        ImageView logo = findViewById(R.id.app_icon);
        Animation scaleAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.scale_up_down);
        logo.startAnimation(scaleAnimation);

        // The Google account id doubles as the device id sent to the server; with no signed-in
        // account the literal "NaN" is sent instead.
        if (account != null) {
            device_id = account.getId();
            prefs.setUserRegistered(true);

        } else {
            device_id = "NaN";
            prefs.setUserRegistered(false);

        }


        // The order matters: reset clears stale shared lists before any screen reads them, and
        // startTimer assigns cTimer synchronously, so it already exists when the enqueued response
        // callback calls cTimer.start().
        reset();
        loadUser();
        startTimer();

        // Retrying repeats the same lookup with the same device_id; loadUser hides the no-internet
        // frame again first.
        connection_retry.setOnClickListener(v -> loadUser());

    }




    /**
     * Sends the device id to the server and, through the callbacks, either fills Prefs and moves
     * on or shows the retry frame.
     */
    public void loadUser() {
        noInternetFrame.setVisibility(View.GONE);
        Methods methods = RetrofitClient.getRetrofitInstance().create(Methods.class);
        Call<UsersModel> call = methods.getUser(device_id);
        call.enqueue(new Callback<UsersModel>() {
            @Override
            public void onResponse(@NonNull Call<UsersModel> call, @NonNull Response<UsersModel> response) {
                // The status timer starts only once the server has answered.
                cTimer.start();

                try {
                    Log.d("d11", ""+ response.body());
                    // Only the first user in the response is used; a null body or an empty list
                    // throws, and the catch below then applies defaults.
                    List<UsersModel.Users> users = response.body().getUsers();
                    prefs.setDeviceId(users.get(0).getDevice_id());
                    prefs.setUserName(users.get(0).getName());
                    prefs.setUserEmail(users.get(0).getEmail());
                    prefs.setUserCredits(users.get(0).getUser_credits());
                    prefs.setUserLimit(users.get(0).getDaily_limit());
                    prefs.setUserId(users.get(0).getId());
                    prefs.setCreated(users.get(0).getCreated());
                    // The server sends this flag as a string, so only the exact text "true" turns
                    // watermark removal on.
                    if (users.get(0).getIsRemoveWatermark().equals("true")) {
                        prefs.setUserRemovedWatermark(true);
                    } else {
                        prefs.setUserRemovedWatermark(false);
                    }

                    // Runs after setCreated above, so the date check compares against the value
                    // the server just returned.
                    userLimit();

                    // MainActivity opens three seconds later, and the status timer is cancelled at
                    // that point.
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
                        cTimer.cancel();
                    }, 3000);


                } catch (Exception e) {

                    // Fallback for any failure while reading the reply: defaults from Config are
                    // stored, pro status and watermark removal are switched off, and navigation
                    // still goes ahead after three seconds.
                    Log.d("d11", ""+ response.body());
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                        prefs.setDeviceId(device_id);
                        prefs.setUserName("");
                        prefs.setUserEmail("");
                        prefs.setUserCredits(Config.DEFAULT_USER_CREDITS);
                        prefs.setUserLimit(Config.DEFAULT_USER_DAILY_LIMIT);
                        prefs.setUserId(0);
                        prefs.setCreated("dd-mm-yyyy tt-tt");
                        prefs.setUserHavePro(false);
                        prefs.setUserRemovedWatermark(false);

                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.overridePendingTransition(R.anim.dd_fade_in, R.anim.dd_fade_out);
                        cTimer.cancel();
                    }, 3000);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UsersModel> call, @NonNull Throwable t) {
                // On a network failure nothing is written to Prefs; the user stays on this screen
                // until a retry succeeds.
                cTimer.cancel();
                Toast.makeText(SplashActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                noInternetFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    void startTimer() {
        // Runs for 30 seconds with a tick every 2 seconds; each tick shows the next entry of
        // Status.
        cTimer = new CountDownTimer(30000, 2000) {
            public void onTick(long millisUntilFinished) {
                statusIndex++;
                status.setText(Status[statusIndex]);
            }
            public void onFinish() {
            }
        };
    }



    private void userLimit() {
        // The date is taken in UTC so it can be compared with the created value the server sends
        // back.
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(timeZone);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at zero, hence the +1; month 3 and day 5 become "03" and "05",
        // giving a yyyy-MM-dd string.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date;

        if (day < 10) {

            date =  year + "-" + ((month < 10) ? "0" + month : month)+ "-" + "0"+day;
        } else {
            date = year + "-" + ((month < 10) ? "0" + month : month) + "-"+day;
        }




        // Only the text before the first space in created is compared, so the stored value must
        // contain a space; when that date differs from today the limit is reset.
        if (!prefs.getCreated().substring(0, prefs.getCreated().indexOf(' ')).equals(date)) {
            // The server update is built before the local limit is overwritten, so resetUserLimit
            // still reads the old stored limit.
            resetUserLimit(prefs.getUserName(), prefs.getUserEmail(),
                    prefs.getDeviceId(), prefs.getUserCredits(), prefs.getUserId());

            prefs.setUserLimit(Config.DEFAULT_USER_DAILY_LIMIT);
            Log.d("d11", ""+ date);


        }
    }

    /**
     * Sends the user record with the daily limit recalculated; the response and any failure are
     * ignored.
     */
    private void resetUserLimit(String name, String email, String device_id, int credits, int user_id) {
        Methods methods = RetrofitClient.getRetrofitInstance().create(Methods.class);
        UsersModel.Users users = new UsersModel.Users();
        users.setId(user_id);
        users.setName(name);
        users.setEmail(email);
        users.setUser_credits(credits);
        // A stored limit above the default is kept, for example 20 against a default of 10 stays
        // 20; anything at or below the default becomes the default.
        if (prefs.getUserLimit() > Config.DEFAULT_USER_DAILY_LIMIT) {
            users.setDaily_limit(prefs.getUserLimit());
        } else {
            users.setDaily_limit(Config.DEFAULT_USER_DAILY_LIMIT);
        }
        users.setDevice_id(device_id);


        methods.updateUser(users).enqueue(new Callback<UsersModel.Users>() {
            @Override
            public void onResponse(@NonNull Call<UsersModel.Users> call, @NonNull Response<UsersModel.Users> response) {
            }

            @Override
            public void onFailure(@NonNull Call<UsersModel.Users> call, @NonNull Throwable t) {
            }
        });
    }


    /**
     * Clears the static lists and flags in Strings so nothing from an earlier session is shown
     * after a restart.
     */
    private void reset() {
        Strings.collectionList.clear();
        Strings.generatedImageModelList.clear();
        Strings.imgUrls.clear();
        Strings.generatedImage = "";
        Strings.isLoading = false;
        Strings.imageGalleryMain.clear();
        Strings.imageGalleryInfinite.clear();
    }

    private void checkSubscription() {
        // The purchase-update listener is empty; this client is used only to query existing
        // subscriptions.
        billingClient = BillingClient
                .newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                    }
                }).build();
        establishConnection();
    }

    void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // When setup returns any code other than OK, the stored pro and subscription
                // values are left as they were.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (billingResult1, list) -> {
                                // Any active subscription purchase counts as pro; with none, the
                                // pro flag, the subscription name and the premium value are all
                                // cleared.
                                if (list.size() != 0) {
                                    prefs.setUserHavePro(true);

                                } else {
                                    prefs.setUserHavePro(false);
                                    prefs.setSubscription("");
                                    prefs.setPremium(0);
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects whenever the billing service drops, by calling this method again.
                establishConnection();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers the case where the client was never built; both onStop and
        // onDestroy end the connection.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
