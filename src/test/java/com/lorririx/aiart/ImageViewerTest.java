/*
 * Opens SingleImageViewer over the shared lists in Strings or over saved history. It checks
 * saving, sharing, prompt copying, the age check on hidden images and the watermark offer. Image
 * URLs point at the test server's /api/v1/images/ path, so real downloads run and idleUntil waits
 * for them. setUp clears the three static lists because they would otherwise carry items from
 * earlier tests.
 */
package com.lorririx.aiart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorririx.aiart.activities.*;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * The extra s chooses the source list: "text" reads generatedImageModelList and "image" reads
     * the remix list.
     */
    private final Intent fromText = new Intent().putExtra("s", "text");
    private String images;
    private Prefs prefs;

    @Before
    public void setUp() {
        images = AppHost.api() + "/api/v1/images/";
        AppHost.providers();
        prefs = new Prefs(AppHost.context());
        Strings.imageGalleryMain.clear();
        Strings.generatedImageModelList.clear();
        Strings.generatedImageModelListControlNet.clear();
    }

    @Test
    public void savesGalleryImageThenOffersShareSheet() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // As on a device, Pictures sits under external storage, the FileProvider's external-path root
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        Strings.imageGalleryMain.addAll(Arrays.asList(item("gallery-3.png", "lighthouse", false), item("gallery-4.png", "island", false)));
        // Position 1 opens the second item, so the saved file must be gallery-4.png in the DigiArt
        // folder under Pictures.
        SingleImageViewer viewer = open(new Intent().putExtra("IS_MAIN_SLIDER", true).putExtra("position", 1));
        Button save = viewer.findViewById(R.id.save_btn);
        save.performClick();
        // The button text turns to Share once saving completes, and the wait polls for that
        // change.
        assertTrue(AppHost.idleUntil(() -> save.getText().toString().equals("Share"), 5000));
        assertTrue(new File(pictures, "DigiArt/gallery-4.png").length() > 0);
        save.performClick();
        // The share sheet is recognised by the R.id.all view inside it.
        assertNotNull(((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.all));
    }

    @Test
    public void pagesComeFromTheChosenSourceAndPromptCopies() {
        // History is saved in this order so the test can show that the viewer's first page is the
        // entry saved last.
        prefs.saveHistory(images + "gallery-1.png", "older history");
        prefs.saveHistory(images + "gallery-2.png", "newer history");
        Strings.generatedImageModelList.add(item("gallery-1.png", "from text", false));
        Strings.generatedImageModelListControlNet.add(item("gallery-2.png", "from remix", false));
        assertEquals("newer history", prompt(open(new Intent().putExtra("FROM_HISTORY", true))));
        assertEquals("from text", prompt(open(fromText)));
        assertEquals("from remix", prompt(open(new Intent().putExtra("s", "image"))));

        // The latest dialog is the prompt dialog of the remix viewer, which was opened last.
        ShadowDialog.getLatestDialog().findViewById(R.id.user_prompt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) AppHost.context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("from remix", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Prompt copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenImageShowsAfterAgeConfirmedOnce() {
        // Both items are hidden, so each page starts behind nsfw_frame.
        Strings.generatedImageModelList.addAll(Arrays.asList(item("gallery-1.png", "a", true), item("gallery-2.png", "b", true)));
        SingleImageViewer viewer = open(fromText);
        // Counts the pager's listeners before any page is revealed, so the count can be compared
        // at the end.
        int callbacks = pageCallbacks(viewer);
        View page = page(viewer, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.nsfw_frame).getVisibility());
        page.findViewById(R.id.show_btn).performClick();
        Dialog age = ShadowDialog.getLatestDialog();
        assertFalse(age.findViewById(R.id.accept).isEnabled());
        age.findViewById(R.id.acceptChk).performClick();
        age.findViewById(R.id.accept).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page(viewer, 0).findViewById(R.id.nsfw_frame).getVisibility());
        assertTrue(prefs.getAgeDialog());

        ((ViewPager2) viewer.findViewById(R.id.viewPager_viewer)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        page(viewer, 1).findViewById(R.id.show_btn).performClick();
        ShadowLooper.idleMainLooper();
        // After the age is confirmed once, revealing a second page shows no new dialog, and its
        // frame goes at once.
        assertSame(age, ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, page(viewer, 1).findViewById(R.id.nsfw_frame).getVisibility());
        // Pages bound again add no listeners to the pager
        assertEquals(callbacks, pageCallbacks(viewer));
    }

    private static int pageCallbacks(SingleImageViewer viewer) {
        // Reads ViewPager2's private callback list by reflection. The field names belong to that
        // library, so a library change can break this helper.
        Object callbacks = ReflectionHelpers.getField(viewer.findViewById(R.id.viewPager_viewer), "mExternalPageChangeCallbacks");
        return ReflectionHelpers.<List<?>>getField(callbacks, "mCallbacks").size();
    }

    @Test
    public void freeUserCanOpenWatermarkRemoval() {
        Strings.generatedImageModelList.add(item("gallery-5.png", "peaches", false));
        SingleImageViewer viewer = open(fromText);
        View watermark = page(viewer, 0).findViewById(R.id.watermark);
        // The watermark button is not visible right away, so the test waits up to five seconds of
        // real time for it.
        assertTrue(AppHost.idleUntil(() -> watermark.getVisibility() == View.VISIBLE, 5000));
        watermark.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // With the pro flag saved, a newly opened viewer hides watermark_png once its image has
        // loaded.
        prefs.setUserHavePro(true);
        View proPage = page(open(fromText), 0);
        assertTrue(AppHost.idleUntil(() -> ((ImageView) proPage.findViewById(R.id.imageSlide)).getDrawable() != null, 5000));
        assertEquals(View.GONE, proPage.findViewById(R.id.watermark_png).getVisibility());
    }

    private SingleImageViewer open(Intent extras) {
        return Robolectric.buildActivity(SingleImageViewer.class, extras).setup().get();
    }

    private static View page(SingleImageViewer viewer, int position) {
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child. The holder is
        // null for a page not yet bound, so callers idle the looper after moving the pager.
        RecyclerView pages = (RecyclerView) ((ViewPager2) viewer.findViewById(R.id.viewPager_viewer)).getChildAt(0);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String prompt(SingleImageViewer viewer) {
        viewer.findViewById(R.id.prompt_btn).performClick();
        // The prompt button opens a dialog whose text field holds the current page's prompt.
        return ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.user_prompt_history)).getText().toString();
    }

    private SliderItems item(String name, String prompt, boolean hidden) {
        return new SliderItems(images + name, 0, prompt, hidden);
    }
}
