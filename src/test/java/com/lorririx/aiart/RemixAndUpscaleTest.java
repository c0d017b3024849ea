/*
 * Drives the image tab of ImageGenerateActivityV2 (remixing an uploaded, cropped image) and the
 * upscale tab (sup_res) against the AppHost server. Native graphics mode gives the bitmaps real
 * pixels. setUp clears the static state kept by the activity and its helpers and builds a fresh
 * activity, which tearDown destroys. The helpers build on each other: png writes a blank PNG to
 * the cache, pick answers the image picker with it, pickAndCrop also runs UCropActivity and hands
 * its result back, and assertRemix submits a prompt and reads the pixel size of the first result.
 */
package com.lorririx.aiart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorririx.aiart.activities.ImageGenerateActivityV2;
import com.lorririx.aiart.activities.SubscriptionActivity;
import com.lorririx.aiart.classes.NewImageGenerator;
import com.lorririx.aiart.fragments.SuperResolution;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemixAndUpscaleTest {
    private ActivityController<ImageGenerateActivityV2> controller;
    private ImageGenerateActivityV2 activity;

    @Before
    public void setUp() {
        AppHost.api();
        AppHost.providers();
        AppHost.signOut();
        // These statics outlive a test, and a leftover queue, selected file or URL list would
        // satisfy the waits early or change which image gets uploaded.
        Strings.isLoading = false;
        Strings.selectedFile = null;
        Strings.imgUrlsControlNet.clear();
        NewImageGenerator.queue = null;
        SuperResolution.isImageShowing = false;
        controller = Robolectric.buildActivity(ImageGenerateActivityV2.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        Strings.isLoading = false;
        controller.pause().stop().destroy();
    }

    @Test
    public void freeUserRemixesTheCroppedUploadAfterTheRewardedAd() throws Exception {
        // A limit of 3 without pro makes this a free user, which is why scribble opens
        // SubscriptionActivity below.
        new Prefs(activity).setUserLimit(3);
        click(R.id.navigation_image);
        pickAndCrop(png(120, 80), 0, 0);
        // No ratio was picked on the crop screen, and a 120x80 image still gives "square", so the
        // ratio comes from the preselected crop setting, not from the image.
        assertEquals("square", Strings.aspect_ratio);

        // Clearing first means the assert reads only the intent started by scribble.
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.scribble);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second tap, and later a second submit from the edit sheet, before the ad answers
        ((EditText) activity.findViewById(R.id.editText_Image)).setText("a fox");
        activity.findViewById(R.id.generate_btn).performClick();
        // A square remix for this free user comes back as 768x768.
        assertRemix("a fox", 768, 768);
        click(R.id.view);
        assertEquals("controlnet", shadowOf(activity).getNextStartedActivity().getStringExtra("s"));
        // Once a result exists, a reward broadcast arriving late must not start another
        // generation.
        assertLaterRewardStartsNothing();

        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.edit_prompt).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        }
        // Both edit-sheet submits must have finished, with exactly two URLs held and loading off.
        assertTrue(AppHost.idleUntil(() -> Strings.imgUrlsControlNet.size() == 2 && !Strings.isLoading, 10000));
        assertLaterRewardStartsNothing();
    }

    private void assertLaterRewardStartsNothing() {
        // Idling the main looper delivers the local broadcast, and isLoading staying false shows
        // nothing was started.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("onReward"));
        ShadowLooper.idleMainLooper();
        assertFalse(Strings.isLoading);
    }

    @Test
    public void proUserPicksAModelAndAVerticalCropIsRemixedUpright() throws Exception {
        new Prefs(activity).setUserHavePro(true);
        click(R.id.navigation_image);
        // A 90x160 image cropped at 9:16 is classed as vertical. For a pro user, scribble starts
        // no activity, and the result is 640x1024 with height greater than width.
        pickAndCrop(png(90, 160), 9, 16);
        assertEquals("vertical", Strings.aspect_ratio);

        shadowOf(activity).clearNextStartedActivities();
        click(R.id.scribble);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertRemix("a tall tower", 640, 1024);
    }

    @Test
    public void upscalesThePickedImageAndBackClosesTheViewerFirst() throws Exception {
        click(R.id.sup_res);
        pick(png(100, 100));
        ImageView result = activity.findViewById(R.id.result_image);
        // A 100x100 upload must come back as 200x200; the width is polled, then the height is
        // checked.
        assertTrue(AppHost.idleUntil(() -> result.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) result.getDrawable()).getBitmap().getWidth() == 200, 10000));
        assertEquals(200, ((BitmapDrawable) result.getDrawable()).getBitmap().getHeight());
        assertTrue(SuperResolution.isImageShowing);

        // The first back press only closes the viewer; the second switches the bottom navigation
        // to the text tab instead of leaving.
        activity.onBackPressed();
        assertFalse(SuperResolution.isImageShowing);
        assertEquals(View.GONE, activity.findViewById(R.id.image_viewer).getVisibility());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.navigation_text, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
    }

    @Test
    public void remixNeedsAnUploadedImageAndUploadsFailOffline() throws Exception {
        click(R.id.navigation_image);
        ((EditText) activity.findViewById(R.id.editText_Image)).setText("a cat");
        click(R.id.generate_btn);
        // Generating with no uploaded image shows a toast and starts nothing.
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());

        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            pickAndCrop(png(50, 50), 0, 0);
            assertEquals("Failed to upload, please try again", ShadowToast.getTextOfLatestToast());
            click(R.id.generate_btn);
            // A failed upload leaves no selected image, so generating is refused just as before
            // any upload.
            assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());

            click(R.id.sup_res);
            pick(png(50, 50));
            awaitDialog();
            assertEquals("Failed to upload, please try again", ShadowToast.getTextOfLatestToast());
            // After the failed upscale upload, neither the loading state nor the viewer is left
            // on.
            assertFalse(Strings.isLoading || SuperResolution.isImageShowing);
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    private void click(int id) {
        // Idling after the click runs work the click posted, so the caller's asserts see its
        // effects.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Uri png(int width, int height) throws Exception {
        // nanoTime keeps file names apart; the pixels are left as created, and only the size
        // matters.
        File file = new File(activity.getCacheDir(), System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pick(Uri image) {
        click(R.id.upload_image_card);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The upload card starts a picker for a result, and answering RESULT_OK with the file URI
        // as data plays the user's choice.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        ShadowLooper.idleMainLooper();
    }

    /** aspectX:aspectY is the ratio chosen on the crop screen; 0 keeps the preselected one. */
    private void pickAndCrop(Uri image, float aspectX, float aspectY) {
        pick(image);
        // The crop request is the next for-result start after the pick has been answered.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (aspectX > 0) {
            // The extras override the request's ratio; with 0 the ratio already in the request is
            // kept.
            request.putExtra("com.yalantis.ucrop.AspectX", aspectX).putExtra("com.yalantis.ucrop.AspectY", aspectY);
        }
        Activity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        // The result is delivered between pause and resume, as when the activity returns from the
        // crop screen.
        controller.pause();
        shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        controller.resume();
        // This waits for the upload's progress dialog to close, whether the upload succeeds or
        // fails.
        awaitDialog();
    }

    private void awaitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> !dialog.isShowing(), 5000));
    }

    private void assertRemix(String prompt, int width, int height) throws Exception {
        ((EditText) activity.findViewById(R.id.editText_Image)).setText(prompt);
        click(R.id.generate_btn);
        assertTrue(AppHost.idleUntil(() -> !Strings.imgUrlsControlNet.isEmpty(), 10000));
        // The activity holds only a URL, so the image is fetched and decoded to check its real
        // pixel size.
        BufferedImage image = ImageIO.read(new URL(Strings.imgUrlsControlNet.get(0)));
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }
}
