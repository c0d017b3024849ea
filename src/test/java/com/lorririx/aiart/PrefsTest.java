/*
 * Tests how Prefs stores values, using a fresh Robolectric app storage for each test, which is why
 * unsaved values come back as their defaults. The tests cover: the order of the history list; the
 * difference between history that was never saved (null) and history that was cleared (empty);
 * addStyles replacing the stored list rather than appending to it; the default daily limit; and
 * the rating dialog showing only once.
 */
package com.lorririx.aiart;

import static org.junit.Assert.*;

import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.models.StyleModel;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Config;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    private Prefs prefs;

    @Before
    public void setUp() {
        AppHost.api();
        prefs = new Prefs(AppHost.context());
    }

    @Test
    public void historyAppendsOldestFirstAndClearsToAnEmptyList() {
        // Clearing before any save still leaves null, while clearing after saves leaves an empty
        // list, so callers must handle both.
        prefs.clearHistoryImages();
        assertNull(prefs.getHistoryImages());
        prefs.saveHistory("old.png", "first");
        prefs.saveHistory("new.png", "second");
        List<SliderItems> history = prefs.getHistoryImages();
        assertEquals("old.png", history.get(0).getImage());
        assertEquals("second", history.get(1).getPrompt());
        prefs.clearHistoryImages();
        assertTrue(prefs.getHistoryImages().isEmpty());
    }

    @Test
    public void stylesAreReplacedBySavedList() {
        assertNull(prefs.getStyles());
        prefs.addStyles(Arrays.asList(new StyleModel("a.png", "Anime", "anime, ", "", "")));
        // Only two styles remain and Oil comes first, so this call replaced the Anime list instead
        // of adding to it.
        prefs.addStyles(Arrays.asList(new StyleModel("b.png", "Oil", "oil, ", "", ""),
                new StyleModel("c.png", "Ink", "ink, ", "", "")));
        List<StyleModel> styles = prefs.getStyles();
        assertEquals(2, styles.size());
        assertEquals("Oil", styles.get(0).getText());
    }

    @Test
    public void dailyLimitDefaultsUntilSaved() {
        assertEquals(Config.DEFAULT_USER_DAILY_LIMIT, prefs.getUserLimit());
        // A saved 0 is returned as 0, not replaced by the default.
        prefs.setUserLimit(0);
        assertEquals(0, prefs.getUserLimit());
    }

    @Test
    public void ratingDialogOnlyWhenCountEqualsMax() {
        // With a maximum of N, the dialog is off for counts 0 to N-1, on at exactly N, and off
        // again at N+1.
        for (int count = 0; count < Config.RATING_DIALOG_MAX_COUNT; count++) {
            assertFalse(prefs.showRatingDialog());
            prefs.setRatingDialog();
        }
        assertTrue(prefs.showRatingDialog());
        prefs.setRatingDialog();
        assertFalse(prefs.showRatingDialog());
    }
}
