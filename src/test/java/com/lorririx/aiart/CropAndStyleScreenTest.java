/*
 * Drives CropActivity end to end: it runs the UCrop screen that CropActivity launches and returns
 * that screen's result the way the system would. Then it checks what CropActivity stored in
 * Strings.selectedFile. Native graphics mode makes Bitmap.compress write real PNG bytes, which
 * ImageIO reads back to measure the crop. A second test opens the style picker and closes it
 * through the control labelled Close.
 */
package com.lorririx.aiart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.lorririx.aiart.activities.CropActivity;
import com.lorririx.aiart.activities.SelectStyleActivity;
import com.lorririx.aiart.strings.Strings;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAndStyleScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cropScreenStoresASquareCropOfTheGivenFile() throws Exception {
        Strings.selectedFile = null;
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The 1600 by 1200 source is not square, so a 1024 by 1024 result shows both the
            // square crop and the downscaling.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = crop(Uri.fromFile(photo), false);
        assertEquals(UCrop.getOutput(result), Strings.selectedFile);
        BufferedImage cropped = ImageIO.read(new File(Strings.selectedFile.getPath()));
        assertEquals("1024x1024", cropped.getWidth() + "x" + cropped.getHeight());

        // A missing file produces no new output, so the file stored by the first crop stays in
        // place.
        crop(Uri.fromFile(new File(app.getCacheDir(), "missing.png")), false);
        assertEquals(UCrop.getOutput(result), Strings.selectedFile);

        // Turned while it crops: the screen made anew still crops the given file
        Intent again = crop(Uri.fromFile(photo), true);
        assertEquals(UCrop.getOutput(again), Strings.selectedFile);
        assertEquals(1024, ImageIO.read(new File(Strings.selectedFile.getPath())).getWidth());
    }

    @Test
    public void styleScreenShowsItsGridAndCloses() {
        Intent intent = new Intent(app, SelectStyleActivity.class);
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        SelectStyleActivity screen = Robolectric.buildActivity(SelectStyleActivity.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.grid_select_style));
        ArrayList<View> close = new ArrayList<>();
        // Finds the close control by its content description, not by an id.
        screen.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(screen.isFinishing());
    }

    private Intent crop(Uri file, boolean recreated) {
        Intent intent = new Intent(app, CropActivity.class).putExtra("FILE_URI", file.toString());
        // Fails early if the manifest does not declare the activity.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        if (recreated) {
            // The request the first instance started is discarded, so the one read below comes
            // from the instance made by recreate().
            shadowOf(controller.get()).getNextStartedActivityForResult();
            controller.recreate();
        }
        CropActivity screen = controller.get();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // UCropActivity runs with the exact request intent. Its result code and data are handed
        // back to the crop screen through receiveResult.
        ShadowActivity uCrop = shadowOf(Robolectric.buildActivity(UCropActivity.class, request).setup().get());
        shadowOf(screen).receiveResult(request, uCrop.getResultCode(), uCrop.getResultIntent());
        return uCrop.getResultIntent();
    }
}
