/*
 * Opens single screens and checks where their controls lead. The helper click presses a view and
 * pops the next started intent, and withText finds the first view containing a given text. update
 * calls the private onPurchasesUpdated through reflection, passing a Purchase built from JSON, so
 * billing outcomes can be fed in without a billing connection. tearDown signs out so that the
 * signed-in user of the first test does not carry over to other tests.
 */
package com.lorririx.aiart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.lorririx.aiart.activities.*;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Method;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Prefs prefs;

    @Before
    public void setUp() {
        AppHost.api();
        AppHost.providers();
        Strings.isLoading = false;
        prefs = new Prefs(AppHost.context());
    }

    @After
    public void tearDown() {
        AppHost.signOut();
    }

    @Test
    public void moreTabCardsOpenTheirScreensAndLinks() throws Exception {
        AppHost.signIn("more-user");
        Activity activity = Robolectric.buildActivity(ImageGenerateActivityV2.class).setup().get();
        activity.findViewById(R.id.navigation_more).performClick();
        ShadowLooper.idleMainLooper();
        // Each click pops one started intent, so an extra start from any card would shift every
        // later check.
        assertEquals(SubscriptionActivity.class.getName(), click(activity, R.id.premium).getComponent().getClassName());
        assertEquals(PrivacyActivity.class.getName(), click(activity, R.id.privacy_policy).getComponent().getClassName());
        assertEquals(TermsAndServices.class.getName(), click(activity, R.id.terms_and_condition).getComponent().getClassName());
        assertEquals(activity.getString(R.string.instagram_invite), click(activity, R.id.instagram).getDataString());
        assertEquals(activity.getString(R.string.discord_invite), click(activity, R.id.discord).getDataString());
        assertEquals("https://www.facebook.com/sampleartpage", click(activity, R.id.facebook).getDataString());
        assertEquals("market://details?id=com.lorririx.aiart", click(activity, R.id.rateUs).getDataString());
        // Share and contact start a chooser, and the intent they wrap is read from EXTRA_INTENT.
        Intent share = click(activity, R.id.share_app).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorririx.aiart"));
        Intent mail = click(activity, R.id.contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        ImageView profile = activity.findViewById(R.id.profile_icon);
        // getCreatedFromResId shows the profile image was loaded from the app_icon resource.
        assertEquals(R.drawable.app_icon, shadowOf(profile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void historyShowsNewestFirstOpensViewerAndClears() {
        String older = AppHost.api() + "/api/v1/images/gallery-1.png";
        prefs.saveHistory(older, "older");
        // History is saved oldest first and shown newest first, so grid child 1 is the older
        // image, and position 1 is passed on.
        prefs.saveHistory(AppHost.api() + "/api/v1/images/gallery-2.png", "newer");
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.history_grid);
        assertEquals(2, grid.getCount());
        grid.getChildAt(1).findViewById(R.id.grid_history_img).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(older, viewer.getStringExtra("imgUrl"));
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertTrue(viewer.getBooleanExtra("FROM_HISTORY", false));

        // findViewsWithText matches any view containing the text, ignoring case, and the first
        // match is taken.
        withText(activity, "Clear").performClick();
        assertEquals(0, grid.getCount());
        assertTrue(prefs.getHistoryImages().isEmpty());
        assertEquals("History cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.no_history_found), ((TextView) activity.findViewById(R.id.no_found_txt)).getText().toString());
    }

    @Test
    public void subscribeWithoutBillingLeavesProOff() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.subscription_status);
        // With no billing connection, the status text changes asynchronously, so the test waits
        // for it, with a limit of 3000.
        assertTrue(AppHost.idleUntil(() -> status.getText().toString().equals("Purchase is not available"), 3000));
        activity.findViewById(R.id.subscribe).performClick();
        assertEquals("Billing is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isUserHavePro());
        assertEquals(0, prefs.getPremium());
    }

    @Test
    public void onlyAPurchasedPurchaseGrantsPro() throws Exception {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // The state is the JSON purchaseState field. A cancelled result and an OK result with
        // state 4 both leave pro off; only OK with state 0 grants it.
        update(activity, BillingResponseCode.USER_CANCELED, 0);
        update(activity, BillingResponseCode.OK, 4);
        assertFalse(prefs.isUserHavePro());
        update(activity, BillingResponseCode.OK, 0);
        // Idling lets the posted status update show "Active".
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.isUserHavePro());
        assertEquals(1, prefs.getPremium());
        assertEquals("pro_subscription", prefs.getSubscription());
        assertEquals("Active", ((TextView) activity.findViewById(R.id.subscription_status)).getText().toString());
    }

    @Test
    public void termsShowTextAndClose() {
        TermsAndServices activity = Robolectric.buildActivity(TermsAndServices.class).setup().get();
        assertEquals(activity.getString(R.string.terms_and_services), ((TextView) activity.findViewById(R.id.terms_text)).getText().toString());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinksOpenPolicyPages() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // Each pair is a link label and the data the VIEW intent must carry when that label is
        // clicked.
        String[][] links = {{"Google Play Services", "https://policies.google.com/privacy"},
                {"Google Analytics for Firebase", "https://firebase.google.com/policies/analytics"},
                {"Firebase Crashlytics", "https://firebase.google.com/policies/analytics"},
                {"AdMob", "https://policies.google.com/privacy?hl=en"},
                {"Unity Ads", "https://unity.com/legal/privacy-policy"}, {"AppLovin", "https://www.applovin.com/privacy/"}};
        for (String[] link : links) {
            withText(activity, link[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void update(SubscriptionActivity activity, int code, int state) throws Exception {
        Method updated = SubscriptionActivity.class.getDeclaredMethod("onPurchasesUpdated", BillingResult.class, List.class);
        // onPurchasesUpdated is not public, so it is called through reflection with the same
        // arguments a billing client would pass.
        updated.setAccessible(true);
        // The Purchase is built from its JSON and a signature string; only purchaseState changes
        // between calls.
        Purchase purchase = new Purchase("{\"productId\":\"pro_subscription\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        updated.invoke(activity, BillingResult.newBuilder().setResponseCode(code).build(), Collections.singletonList(purchase));
    }

    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if nothing matched, which fails the test.
        return found.get(0);
    }
}
