/*
 * Robolectric tests for the text-to-image screen, run against the local API server: prompt checks,
 * credit limits, pro-only options, the request body, saving results, the regenerate and edit
 * flows, cancelling and the failure dialog. Each test opens ImageGenerateActivityV2 through open
 * or generate and acts through click, type or touch; click and touch let the main looper run. The
 * tests wait on the static Strings.imgUrls and Strings.isLoading to know when a generation has
 * finished. register makes a server record and mirrors it in Prefs, so serverLimit can follow how
 * the app spends credits on the server.
 */
package com.lorririx.aiart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lorririx.aiart.activities.ImageGenerateActivityV2;
import com.lorririx.aiart.activities.SingleImageViewer;
import com.lorririx.aiart.activities.SubscriptionActivity;
import com.lorririx.aiart.classes.NewImageGenerator;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.models.StyleModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextToImageTest {
    private Prefs prefs;
    private ActivityController<ImageGenerateActivityV2> controller;
    private Activity a;

    @Before
    public void setUp() {
        AppHost.api();
        AppHost.providers();
        AppHost.signOut();
        prefs = new Prefs(AppHost.context());
        // Static state in Strings and ArtGeneratorFragment carries across tests, so it is reset
        // before each one.
        Strings.isLoading = false;
        Strings.imgUrls.clear();
        Strings.generatedImageModelList.clear();
        ArtGeneratorFragment.stylePosition = -1;
        ArtGeneratorFragment.previous_pos = -1;
        ArtGeneratorFragment.isItemSelected = false;
    }

    @After
    public void tearDown() {
        // isLoading is cleared before the screen is destroyed, because a test may end with a
        // generation still marked as running.
        Strings.isLoading = false;
        controller.pause().stop().destroy();
    }

    @Test
    public void freeUserGetsImageAfterRewardAndPaysOneCredit() {
        // Starts with limit 5 on both sides; one finished image lowers the server's limit to 4.
        register("t2-job");
        generate("a lighthouse at dusk");
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.generating_viewpager)).getAdapter().getItemCount());
        // The result URL points at the API server's generated-image path, and that same URL and
        // prompt become the first history entry.
        assertTrue(Strings.imgUrls.get(0).startsWith(AppHost.api() + "/api/v1/images/gen-"));
        assertEquals(Strings.imgUrls.get(0), prefs.getHistoryImages().get(0).getImage());
        assertEquals("a lighthouse at dusk", prefs.getHistoryImages().get(0).getPrompt());
        assertTrue(AppHost.idleUntil(() -> serverLimit("t2-job") == 4, 5000));
    }

    @Test
    public void submitNeedsPromptAndCreditAndIdeaFillsPrompt() {
        // With zero credits, an empty prompt is refused first with a toast. Once the first idea
        // fills the prompt, the credit check shows the upgrade dialog instead.
        prefs.setUserLimit(0);
        open();
        click(a.findViewById(R.id.generate_btn));
        assertEquals("Please enter some description", ShadowToast.getTextOfLatestToast());

        View idea = ((RecyclerView) a.findViewById(R.id.ideas_recycler)).findViewHolderForAdapterPosition(0).itemView;
        click(idea);
        assertEquals(text(idea.findViewById(R.id.idea_text)), text(a.findViewById(R.id.editText_Image)));

        click(a.findViewById(R.id.generate_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_to_pro));
        assertStarted(SubscriptionActivity.class);

        // Back with no generation running finishes the screen without any confirm dialog.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void freeUserIsSentToSubscriptionForProOptions() {
        open();
        // For a user without pro, each of these options opens the subscription screen instead of
        // taking effect.
        for (int id : new int[]{R.id.ratio_16_9, R.id.ratio_9_16, R.id.editText_negative, R.id.seed}) {
            click(a.findViewById(id));
            assertStarted(SubscriptionActivity.class);
        }
        SeekBar guidance = a.findViewById(R.id.guidance);
        guidance.setProgress(20);
        assertEquals(13, guidance.getProgress());
        assertEquals("7.5", text(a.findViewById(R.id.guidance_txt)));
    }

    @Test
    public void proOptionsAndPickedStyleReachTheRequest() throws Exception {
        prefs.setUserHavePro(true);
        open();
        RecyclerView row = a.findViewById(R.id.style_recycler);
        // With pro every option is open: style 2 from the row, ratio 16:9, guidance 20 and, after
        // advanced settings are opened, a negative prompt and a seed.
        click(row.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.grid_select_style_img));
        click(a.findViewById(R.id.ratio_16_9));
        ((SeekBar) a.findViewById(R.id.guidance)).setProgress(20);
        click(a.findViewById(R.id.openAdvanceSettings));
        type(R.id.editText_negative, "fog");
        type(R.id.seed, "42");
        generate("a red fox");

        StyleModel style = prefs.getStyles().get(2);
        // NewImageGenerator.request holds the last request sent, so its body shows what reached
        // the server. The prompt is prefixed with the ratio and wrapped in the style's before and
        // after text, guidance 20 goes out as 11.0, and the style's negative text comes before the
        // user's fog in the shared negative prompt.
        JSONObject body = new JSONObject(new String(NewImageGenerator.request.getBody(), StandardCharsets.UTF_8));
        assertEquals("horizontal, 16:9, " + style.getStyle() + "a red fox" + style.getStyle_after(), body.getString("prompt"));
        assertTrue(Strings.NEGATIVE_PROMPT.startsWith(style.getStyle_negative_prompt() + "fog, (duplicate:1.4), "));
        assertEquals(42, body.getInt("seed"));
        assertEquals(11.0, body.getDouble("guidance_scale"), 0);
        // Ratio 16:9 yields a 1024 by 640 image, and a pro generation leaves the limit at 5.
        assertArrayEquals(new int[]{1024, 640}, pngSize(Strings.imgUrls.get(0)));
        assertEquals(5, prefs.getUserLimit());
    }

    @Test
    public void resultCanBeViewedSavedAndLeftAfterConfirming() throws Exception {
        generate("a paper boat");
        // Viewing the result opens the viewer with extra s set to text.
        click(a.findViewById(R.id.view));
        assertEquals("text", assertStarted(SingleImageViewer.class).getStringExtra("s"));

        // Storage where the folder can't be made (its name leads into a file): nothing is saved,
        // and the user is told
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File blocker = new File(pictures, "blocker");
        assertTrue(blocker.createNewFile());
        // The folder's path is a symbolic link that runs through a regular file, so creating the
        // folder fails; the link is removed before the second save.
        Path folder = Files.createSymbolicLink(new File(pictures, "DigiArt").toPath(), new File(blocker, "DigiArt").toPath());
        click(a.findViewById(R.id.share));
        assertEquals("Failed to save images", ShadowToast.getTextOfLatestToast());
        Files.delete(folder);

        click(a.findViewById(R.id.share));
        assertTrue(AppHost.idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()), 5000));
        String url = Strings.imgUrls.get(0);
        // The saved file is named after the last path segment of the result URL, and the default
        // ratio gives 768 by 768.
        File saved = new File(pictures, "DigiArt/" + url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(new int[]{768, 768}, pngSize(saved.toURI().toString()));

        // After generate another, back asks Exit alert; confirming finishes the screen and clears
        // the result list.
        click(a.findViewById(R.id.generate_another));
        a.onBackPressed();
        confirm("Exit alert");
        assertTrue(a.isFinishing());
        assertTrue(Strings.imgUrls.isEmpty());
    }

    @Test
    public void regenerateAndEditedPromptMakeNewImagesAndCancelCostsACredit() throws Exception {
        // Limit 5 is spent on two finished images and one cancelled generation, leaving 2 on the
        // server.
        register("t2-cancel");
        generate("a quiet harbour");
        click(a.findViewById(R.id.generating_again));
        // Regenerate opens a sheet whose generate button makes the second image.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.generate_btn));
        assertTrue(AppHost.idleUntil(() -> Strings.imgUrls.size() == 2 && !Strings.isLoading, 10000));

        click(a.findViewById(R.id.edit_prompt));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.select_style));
        // The picker opened from the sheet lies over the result screen, so a finger reaches it
        touch(((GridView) a.findViewById(R.id.grid_select_style)).getChildAt(1).findViewById(R.id.grid_select_style_img));
        assertEquals(1, ArtGeneratorFragment.stylePosition);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.edit_prompt_dialog)).setText("a stormy harbour");
        click(sheet.findViewById(R.id.submit));
        assertTrue(AppHost.idleUntil(() -> Strings.isLoading, 5000));
        assertEquals("a stormy harbour", text(a.findViewById(R.id.userPromptTxtview)));
        JSONObject body = new JSONObject(new String(NewImageGenerator.request.getBody(), StandardCharsets.UTF_8));
        assertTrue(body.getString("prompt").contains("a stormy harbour"));
        assertTrue(body.getString("negative_prompt").startsWith(prefs.getStyles().get(1).getStyle_negative_prompt()));

        // Back during loading asks Image is generating; confirming stops loading and cancels the
        // pending request.
        a.onBackPressed();
        confirm("Image is generating");
        assertFalse(Strings.isLoading);
        assertTrue(NewImageGenerator.request.isCanceled());
        assertTrue(AppHost.idleUntil(() -> serverLimit("t2-cancel") == 2, 5000));
    }

    @Test
    public void rewardStartsOneGenerationHoweverOftenItWasAskedFor() {
        register("t2-twice");
        open();
        type(R.id.editText_Image, "two moons");
        // Each flow is asked twice, and the running totals 1, 2 and 3 show that each pair produced
        // only one image.
        askTwiceThenRewardLater(() -> a.findViewById(R.id.generate_btn).performClick(), 1);
        askTwiceThenRewardLater(() -> {
            a.findViewById(R.id.generating_again).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.generate_btn).performClick();
        }, 2);
        askTwiceThenRewardLater(() -> {
            a.findViewById(R.id.edit_prompt).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        }, 3);
    }

    /** Asks twice before the ad answers; a reward that comes later (the next ad's) starts nothing. */
    private void askTwiceThenRewardLater(Runnable ask, int images) {
        // Both asks run before any waiting. The image count must then equal the expected total
        // exactly, and a later onReward broadcast must leave nothing loading.
        ask.run();
        ask.run();
        assertTrue(AppHost.idleUntil(() -> Strings.imgUrls.size() == images && !Strings.isLoading, 10000));
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("onReward"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(Strings.isLoading);
    }

    @Test
    public void serverErrorShowsFailedDialogAndTryAgainRetries() {
        prefs.setUserHavePro(true);
        open();
        // A prompt of only spaces leads to the failed dialog; nothing is loading, and no history
        // has been stored, so the history is still null.
        type(R.id.editText_Image, "   ");
        click(a.findViewById(R.id.generate_btn));
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.try_again) != null, 5000));
        assertFalse(Strings.isLoading);
        assertNull(prefs.getHistoryImages());

        Dialog failed = ShadowDialog.getLatestDialog();
        // Try again sends the request again; the wait ends once a dialog other than the failed one
        // is the latest and loading has stopped.
        click(failed.findViewById(R.id.try_again));
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != failed && !Strings.isLoading, 5000));
    }

    private void open() {
        controller = Robolectric.buildActivity(ImageGenerateActivityV2.class).setup();
        a = controller.get();
    }

    private void generate(String prompt) {
        // Opens the screen only if no earlier step did, so generate can follow setup done on the
        // same activity.
        if (a == null) {
            open();
        }
        type(R.id.editText_Image, prompt);
        click(a.findViewById(R.id.generate_btn));
        // Waits for exactly one result; tests that need more images wait on their own counts.
        assertTrue(AppHost.idleUntil(() -> Strings.imgUrls.size() == 1 && !Strings.isLoading, 10000));
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(View v) {
        // performClick must report a handled click; half a second of main-looper time then lets
        // posted work run.
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger's tap at the view's centre, sent through the window as the screen would send it. */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre is taken in window coordinates. Down and up share the same down time, with up
        // 50 ms later, and both go through the decor view so the window decides which view
        // receives them.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void confirm(String title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the AlertDialog's title first so the confirm lands on the expected dialog, then
        // presses its positive button.
        assertEquals(title, text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private Intent assertStarted(Class<?> type) {
        // Consumes the next started activity and returns it for further checks.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private void register(String device) {
        // Creates the server record with limit 5, then mirrors its id, the limit and the device id
        // into Prefs.
        JSONObject user = http("/rest-api/v1/users/create", "{\"device_id\":\"" + device + "\",\"daily_limit\":5}");
        prefs.setUserId(user.optInt("id"));
        prefs.setUserLimit(5);
        prefs.setDeviceId(device);
    }

    private static int serverLimit(String device) {
        // Reads the first user for the device and returns its daily_limit, or 0 when the field is
        // absent.
        return http("/rest-api/v1/users/read?device_id=" + device, null)
                .optJSONArray("users").optJSONObject(0).optInt("daily_limit");
    }

    /** GET, or POST of a JSON body, to the server stand-in. */
    private static JSONObject http(String path, String body) {
        try {
            // Sets the JSON content type only when posting. Any failure, including an error
            // status, becomes an AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.api() + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Width and height from a PNG's header. */
    private static int[] pngSize(String url) throws Exception {
        // Skips the 8-byte PNG signature plus the IHDR chunk's 4-byte length and 4-byte type.
        // Width and height follow as big-endian ints, which is the order readInt reads.
        try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
            in.skipBytes(16);
            return new int[]{in.readInt(), in.readInt()};
        }
    }
}
