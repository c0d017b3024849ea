/*
 * Checks two entry rules on the generator screens. MainActivity's generate button shows the terms
 * dialog until the terms are accepted once. ImageGenerateActivityV2's bottom navigation swaps the
 * fragment in flFragment, except while Strings.isLoading is true. Both setUp and tearDown clear
 * isLoading, because it is static and would otherwise block navigation in the next test.
 */
package com.lorririx.aiart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lorririx.aiart.activities.*;
import com.lorririx.aiart.fragments.*;
import com.lorririx.aiart.prefs.Prefs;
import com.lorririx.aiart.strings.Strings;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class GeneratorScreenTest {

    @Before
    public void setUp() throws Exception {
        AppHost.api();
        AppHost.providers();
        // nanoTime makes a new account id for every test, so nothing stored for an earlier account
        // is reused.
        AppHost.signIn("gen-" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Strings.isLoading = false;
    }

    @After
    public void tearDown() {
        Strings.isLoading = false;
        AppHost.signOut();
    }

    @Test
    public void generateAsksTermsOnceThenOpensGenerator() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog terms = generate(main);
        Button accept = terms.findViewById(R.id.accept);
        // Accept stays disabled until the checkbox is ticked, and cancelling closes the dialog
        // without starting any activity.
        assertFalse(accept.isEnabled());
        terms.findViewById(R.id.cancel).performClick();
        assertFalse(terms.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        terms = generate(main);
        accept = terms.findViewById(R.id.accept);
        terms.findViewById(R.id.acceptChk).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertFalse(terms.isShowing());
        assertTrue(new Prefs(main).getTermsDialog());
        assertEquals(ImageGenerateActivityV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the terms are accepted, a click shows no new dialog, so the latest dialog is still
        // the old one, and the generator opens directly.
        assertSame(terms, generate(main));
        assertEquals(ImageGenerateActivityV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomNavigationSwapsTabsUnlessLoading() {
        AppCompatActivity screen = Robolectric.buildActivity(ImageGenerateActivityV2.class).setup().get();
        assertTrue(shown(screen) instanceof ArtGeneratorFragment);
        assertTrue(select(screen, R.id.navigation_image) instanceof ImageRemixFragment);
        assertTrue(select(screen, R.id.sup_res) instanceof SuperResolution);
        assertTrue(select(screen, R.id.navigation_more) instanceof MoreFragment);
        assertTrue(select(screen, R.id.navigation_text) instanceof ArtGeneratorFragment);

        Strings.isLoading = true;
        // With loading set, the click leaves ArtGeneratorFragment in place and shows the waiting
        // toast instead.
        assertTrue(select(screen, R.id.navigation_more) instanceof ArtGeneratorFragment);
        assertEquals("Please wait while DigiArt is generating your art", ShadowToast.getTextOfLatestToast());
    }

    private static Dialog generate(Activity main) {
        main.findViewById(R.id.generate_btn).performClick();
        // Clicks post work to the main looper, so that work is run before the dialog or fragment
        // is read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static Fragment select(AppCompatActivity screen, int item) {
        screen.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        return shown(screen);
    }

    private static Fragment shown(AppCompatActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.flFragment);
    }
}
