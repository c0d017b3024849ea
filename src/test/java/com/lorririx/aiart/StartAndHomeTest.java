/*
 * Robolectric tests that drive the splash and home screens against the local API server, then
 * check what lands in Prefs, in the server's records and in started intents. Each test builds
 * SplashActivity or MainActivity through launch or home, then polls with AppHost.idleUntil until
 * background loading settles before asserting. Server records are made and read over plain HTTP
 * through json, and they are keyed by the per-instance id, which serves as both device id and
 * email. withServerDown and errorServer take the server away for one step and always bring it back
 * on the same port, so later steps of the same test reach it again.
 */
package com.lorririx.aiart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorririx.aiart.activities.*;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;
import com.sun.net.httpserver.HttpServer;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.*;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {
    /**
     * Unique per test instance, so this test's device id and email differ from the records other
     * tests make on the same server.
     */
    private final String id = "home-" + System.nanoTime();
    private final Prefs prefs = new Prefs(AppHost.context());

    @Before
    public void setUp() {
        // Signs out so each test starts with no account. Notification permission is granted so
        // home asks for it only where a test denies it. The gallery lists are static fields of
        // Strings, so they are cleared here; otherwise an earlier test's items would break the
        // size checks below.
        AppHost.api();
        AppHost.providers();
        AppHost.signOut();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Strings.imageGalleryMain.clear();
        Strings.imageGalleryInfinite.clear();
    }

    @After
    public void tearDown() {
        AppHost.signOut();
    }

    @Test
    public void startLoadsSignedInUserThenOpensHome() throws Exception {
        // A record with limit 2, made before sign-in, is what the splash must find and copy into
        // Prefs.
        int userId = createUser(2).getInt("id");
        AppHost.signIn(id);
        Activity splash = launch();
        assertTrue(AppHost.idleUntil(() -> prefs.getUserId() == userId, 5000));
        // The user is stored while no activity has been started yet, so home opens only after
        // loading; await then finds MainActivity.
        assertNull(next(splash));
        assertStarted(MainActivity.class, await(splash));
        // The name, email and limit all come from createUser, and on the same day the server's
        // limit stays at 2.
        assertEquals("Grace", prefs.getUserName());
        assertEquals(id + "@mail.example", prefs.getUserEmail());
        assertEquals(2, prefs.getUserLimit());
        assertEquals(2, serverUser().getInt("daily_limit"));
        assertFalse(prefs.isUserHavePro());
    }

    @Test
    public void startOnLaterDayResetsDailyLimit() throws Exception {
        createUser(2);
        // Gives the record an old created stamp by editing the server's private users map under
        // the server's own lock. The splash then sees a later day and raises the limit from 2 back
        // to 5, in Prefs and, after a further request, on the server.
        synchronized (AppHost.server) {
            Map<Long, Map<String, Object>> users = ReflectionHelpers.getField(AppHost.server, "users");
            users.values().stream().filter(u -> id.equals(u.get("device_id"))).forEach(u -> u.put("created", "2020-01-01 08:00:00"));
        }
        AppHost.signIn(id);
        await(launch());
        assertEquals(5, prefs.getUserLimit());
        assertTrue(AppHost.idleUntil(() -> serverUser().optInt("daily_limit") == 5, 3000));
    }

    @Test
    public void startWithoutAccountUsesDefaults() {
        // Stale values are stored first to show that, with no account, the splash overwrites them
        // with defaults: id 9 becomes 0 and limit 1 becomes 5.
        prefs.setUserLimit(1);
        prefs.setUserId(9);
        assertStarted(MainActivity.class, await(launch()));
        assertEquals("NaN", prefs.getDeviceId());
        assertEquals(0, prefs.getUserId());
        assertEquals(5, prefs.getUserLimit());
        assertEquals("dd-mm-yyyy tt-tt", prefs.getCreated());
        assertFalse(prefs.getUserRegistered());
    }

    @Test
    public void startWithoutServerOffersRetry() throws Exception {
        AppHost.signIn(id);
        // The splash starts while no server listens, so loading fails and the no-internet frame
        // shows; the server is running again once withServerDown returns.
        Activity splash = withServerDown(() -> {
            Activity a = launch();
            assertTrue(AppHost.idleUntil(() -> a.findViewById(R.id.noInternetFrame).isShown(), 5000));
            return a;
        });
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // Four more seconds of main-looper time pass and no activity starts, so the splash does
        // not move on by itself while offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(next(splash));
        // The record exists only from here on, so the retry click alone brings the user in and
        // opens home.
        createUser(2);
        splash.findViewById(R.id.connection_retry).performClick();
        assertFalse(splash.findViewById(R.id.noInternetFrame).isShown());
        assertStarted(MainActivity.class, await(splash));
        assertEquals("Grace", prefs.getUserName());
    }

    @Test
    public void homeWithoutAccountAsksForGoogleSignIn() {
        // With nobody signed in, home shows a bottom sheet that back does not dismiss. The only
        // way on is its sign-in button, which starts the sign-in activity for a result with
        // request code 1000.
        Activity main = home();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.onBackPressed();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.signIn).performClick();
        var started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertStarted(SignInHubActivity.class, started.intent);
    }

    @Test
    public void signedInHomeRegistersUserAndStoresRecord() throws Exception {
        AppHost.signIn(id);
        home();
        // No record was made beforehand, so the server record found here comes from home's
        // registration, and its name Ada differs from createUser's Grace. Its id and created stamp
        // must match what was stored, and a signed-in user gets no sign-in sheet.
        assertTrue(AppHost.idleUntil(() -> prefs.getUserId() != 0, 5000));
        JSONObject user = serverUser();
        assertEquals("Ada", user.getString("name"));
        assertEquals(user.getInt("id"), prefs.getUserId());
        assertEquals(user.getString("created"), prefs.getCreated());
        assertEquals(id, prefs.getDeviceId());
        assertTrue(prefs.getUserRegistered());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void returningAccountLoadsItsExistingRecord() throws Exception {
        int userId = createUser(3).getInt("id");
        AppHost.signIn(id);
        home();
        // Limit 3 is set only on the earlier record, so seeing it in Prefs shows home loaded that
        // record instead of making a new one.
        assertTrue(AppHost.idleUntil(() -> prefs.getUserId() == userId, 5000));
        assertEquals(3, prefs.getUserLimit());
    }

    @Test
    public void registrationServerErrorRetriesOnTryAgain() throws Exception {
        AppHost.signIn(id);
        // No server, then a server that answers with an error status and no body
        for (boolean answers : new boolean[]{false, true}) {
            // Cleared every round so the wait below sees the id stored after Try again, not the
            // one from the previous round.
            prefs.setUserId(0);
            Dialog error = withServerDown(() -> {
                // errorServer binds the API's port, which is free only while withServerDown has
                // the real server stopped. The finally block stops it before withServerDown
                // restarts the real server on that port.
                HttpServer failing = answers ? errorServer() : null;
                try {
                    home();
                    AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
                    return ShadowDialog.getLatestDialog();
                } finally {
                    if (failing != null) failing.stop(0);
                }
            });
            assertEquals("Server Error", ((TextView) error.findViewById(R.id.title)).getText().toString());
            assertEquals("Oops! Something went wrong.", ShadowToast.getTextOfLatestToast());
            // By now withServerDown has restarted the real server, so Try again lets registration
            // succeed, and the stored id matches the server's record.
            error.findViewById(R.id.try_again).performClick();
            assertFalse(error.isShowing());
            assertTrue(AppHost.idleUntil(() -> prefs.getUserId() != 0, 5000));
            assertEquals(serverUser().getInt("id"), prefs.getUserId());
        }
    }

    @Test
    public void gallerySliderOpensViewerAndGenerator() throws Exception {
        AppHost.signIn(id);
        // Counts Volley threads before the screen exists; after destroy, the count must fall back
        // to this baseline.
        long volley = volleyThreads();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = home.get();
        ViewPager2 pager = main.findViewById(R.id.viewPager_main);
        JSONArray gallery = json("/rest-api/v1/image-gallery/items/read", null).getJSONArray("images");
        // The slider must hold the server's gallery items in the same order. page returns null
        // until the pager has laid out its current page, so the wait covers both.
        assertTrue(AppHost.idleUntil(() -> Strings.imageGalleryMain.size() == gallery.length() && page(pager) != null, 5000));
        for (int i = 0; i < gallery.length(); i++) {
            assertEquals(gallery.getJSONObject(i).getString("prompt"), Strings.imageGalleryMain.get(i).getPrompt());
        }
        View page = page(pager);
        String prompt = ((TextView) page.findViewById(R.id.prompt)).getText().toString();
        // Tapping the slide opens the viewer with the item's position. That position picks the
        // gallery item whose url the intent carries and whose prompt was shown on the page.
        page.findViewById(R.id.imageSlide).performClick();
        Intent viewer = next(main);
        assertStarted(SingleImageViewer.class, viewer);
        assertTrue(viewer.getBooleanExtra("IS_MAIN_SLIDER", false));
        JSONObject item = gallery.getJSONObject(viewer.getIntExtra("position", -1));
        assertEquals(item.getString("url"), viewer.getStringExtra("imgUrl"));
        assertEquals(item.getString("prompt"), prompt);
        // Try it hands the shown prompt to the generator.
        page.findViewById(R.id.try_it).performClick();
        Intent generator = next(main);
        assertStarted(ImageGenerateActivityV2.class, generator);
        assertEquals(prompt, generator.getStringExtra("prompt"));

        // Turned, the screen made anew loads the gallery again without doubling it; once gone,
        // it leaves no loader threads behind
        home.recreate();
        ViewPager2 again = home.get().findViewById(R.id.viewPager_main);
        assertTrue(AppHost.idleUntil(() -> page(again) != null, 5000));
        // The list still equals the gallery's length after recreate, so the second load did not
        // add a second copy to the static list.
        assertEquals(gallery.length(), Strings.imageGalleryMain.size());
        home.pause().stop().destroy();
        assertTrue(AppHost.idleUntil(() -> volleyThreads() == volley, 5000));
    }

    private static long volleyThreads() {
        // Matches on each live thread's class name, so any thread class in the Volley package
        // counts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void homeMenuOpensPoliciesShareAndInvites() throws Exception {
        AppHost.signIn(id);
        Activity main = home();
        assertStarted(PrivacyActivity.class, menu(main, 0));
        assertStarted(TermsAndServices.class, menu(main, 1));
        Intent share = menu(main, 2);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.lorririx.aiart"));
        Intent discord = menu(main, 3);
        assertEquals(Intent.ACTION_VIEW, discord.getAction());
        assertEquals(main.getString(R.string.discord_invite), discord.getDataString());
        assertEquals(main.getString(R.string.instagram_invite), menu(main, 4).getDataString());
    }

    @Test
    public void homeStartAsksNotificationPermissionAndStartsMessaging() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.signIn(id);
        Activity main = home();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertStarted(MyFirebaseMessagingService.class, shadowOf(main.getApplication()).getNextStartedService());
    }

    private static Intent menu(Activity main, int item) throws Exception {
        // The menu button opens a popup in a window of its own, outside the activity's view tree,
        // so the list is reached through WindowManagerGlobal. The last root name is taken as the
        // newest window, and its ListView is clicked at the given position. Positions 0 to 4 are
        // privacy, terms, share and then the two invite links.
        main.findViewById(R.id.menu_options_img).performClick();
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        String[] names = ReflectionHelpers.callInstanceMethod(windows, "getViewRootNames");
        ListView list = find(ReflectionHelpers.callInstanceMethod(windows, "getRootView",
                ReflectionHelpers.ClassParameter.from(String.class, names[names.length - 1])));
        list.performItemClick(list.getChildAt(item), item, item);
        return next(main);
    }

    private static ListView find(View view) {
        // Searches the children depth-first before testing the view itself; the pattern variable
        // in the loop condition ends the loop for views that are not groups. For a ListView, its
        // rows hold no ListView, so the list itself is returned; the result is null when the tree
        // has none.
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            ListView found = find(group.getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof ListView list ? list : null;
    }

    private static View page(ViewPager2 pager) {
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child. The holder is null
        // until the current page is laid out, which is why callers poll for it.
        RecyclerView.ViewHolder holder = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    private static Activity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Activity launch() {
        // Builds the splash from the package's launcher intent, the same intent the device's
        // launcher would use to start it.
        Intent intent = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static Intent next(Activity activity) {
        // Removes the intent it returns, so each started activity is seen only once; returns null
        // when none is pending.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent await(Activity activity) {
        // Peeks so that the wait does not consume the intent, then takes it. Fails if nothing has
        // started after 8 seconds.
        assertTrue(AppHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 8000));
        return next(activity);
    }

    private static <T> T withServerDown(Callable<T> step) throws Exception {
        // The real server is stopped for the step and restarted in finally on the API URL's port,
        // even when the step throws, so later steps find it running.
        assertNotNull("server of another sandbox", AppHost.server);
        AppHost.server.stop();
        try {
            return step.call();
        } finally {
            AppHost.server = ApiServer.start(URI.create(AppHost.api()).getPort());
        }
    }

    /** A server on the API's port that answers every request with status 500 and no body. */
    private static HttpServer errorServer() throws IOException {
        // Binds the same host and port the app calls. The -1 passed to sendResponseHeaders means
        // no body is sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(AppHost.api()).getPort()), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        return server;
    }

    private JSONObject createUser(int limit) {
        // Uses credits 7 and the given limit. The id is both the device id and part of the email,
        // so serverUser and the app both find this record.
        return json("/rest-api/v1/users/create", new JSONObject(Map.of("name", "Grace", "email", id + "@mail.example",
                "device_id", id, "user_credits", 7, "daily_limit", limit)).toString());
    }

    private JSONObject serverUser() {
        // The read returns a users array, and the first entry is taken, or null when the array is
        // empty.
        return json("/rest-api/v1/users/read?device_id=" + id, null).optJSONArray("users").optJSONObject(0);
    }

    private static JSONObject json(String path, String post) {
        // Posts when a body is given and otherwise sends a GET. Any failure, including an error
        // status, becomes an AssertionError, so the test fails at this call.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.api() + path).openConnection();
            c.setDoOutput(post != null);
            if (post != null) c.getOutputStream().write(post.getBytes("UTF-8"));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
