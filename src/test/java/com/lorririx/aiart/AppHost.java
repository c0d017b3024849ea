/*
 * Screen tests call these helpers from their setup. api() must run first so Config picks up the
 * server address, and providers() creates the content providers. signIn and signOut bracket a test
 * because the stored account outlives it, and idleUntil lets background replies land on the main
 * looper while a test waits.
 */
package com.lorririx.aiart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Does the host's part under Robolectric, as a device and its services would: the API server
 * stand-in behind the aiart.api setting, the content providers of the manifest, the sign-in service.
 */
public final class AppHost {

    /** The server this sandbox started; null in a sandbox that found it already running. */
    public static ApiServer server;

    private AppHost() {
    }

    /**
     * Starts the server stand-in once per JVM on a free port and points the app at it. System
     * properties are shared by every Robolectric sandbox, so call this before the app reads Config.
     */
    public static synchronized String api() {
        // The first caller to arrive starts the server and publishes its URL, and later calls see
        // the property and reuse that server. synchronized stops two callers sharing this class
        // from both starting one.
        if (System.getProperty("aiart.api") == null) {
            server = ApiServer.start(0);
            System.setProperty("aiart.api", server.baseUrl());
        }
        return System.getProperty("aiart.api");
    }

    /** Creates the providers the manifest declares, which Robolectric does not. */
    public static void providers() {
        // FirebaseApp keeps its apps in static state that survives between tests in one sandbox,
        // so it is emptied before the provider sets the default app up again for this test's
        // application.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lorririx.aiart.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.lorririx.aiart.com.squareup.picasso");
    }

    /** Signs an account in as the sign-in service would, through the library's own storage. */
    public static GoogleSignInAccount signIn(String id) throws Exception {
        // The id goes into the JSON unescaped, so it must hold no quote or backslash.
        // expirationTime is the current seconds plus 3600, an hour ahead, so the account is not
        // already expired.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"email\":\"" + id
                + "@mail.example\",\"givenName\":\"Ada\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600)
                + ",\"obfuscatedIdentifier\":\"" + id + "\",\"grantedScopes\":[\"email\",\"profile\"]}");
        zbn.zbc(context()).zbe(new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build(), account);
        return account;
    }

    /** Clears the signed-in account the library keeps for the whole JVM. */
    public static void signOut() {
        zbn.zbc(context()).zbd();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, letting real time pass for network answers, until the condition holds
     * or timeoutMs of real time have gone; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass advances the looper by 50 ms of simulated time, then sleeps 10 ms of real
            // time so network threads can post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more so that a condition met during the last pass is still reported.
        return condition.getAsBoolean();
    }
}
