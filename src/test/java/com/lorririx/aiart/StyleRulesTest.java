/*
 * Robolectric tests for the image generator screen's style pickers: the horizontal style row and
 * the grid opened from it. Each test taps cells, lets the main looper run for half a second, then
 * checks ArtGeneratorFragment's static selection fields and which cells show the selection mark.
 * Picking a grid style beyond the first six swaps it to the front of the row, and the tests check
 * when that swap is undone.
 */
package com.lorririx.aiart;

import static com.lorririx.aiart.fragments.ArtGeneratorFragment.isItemSelected;
import static com.lorririx.aiart.fragments.ArtGeneratorFragment.previous_pos;
import static com.lorririx.aiart.fragments.ArtGeneratorFragment.stylePosition;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorririx.aiart.activities.ImageGenerateActivityV2;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.strings.Strings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class StyleRulesTest {
    private ActivityController<ImageGenerateActivityV2> controller;
    private RecyclerView row;
    private GridView grid;

    @Before
    public void setUp() {
        AppHost.api();
        AppHost.providers();
        AppHost.signOut();
        Strings.isLoading = false;
        // The fragment's selection lives in static fields that outlast a test, so they are reset
        // before the screen is built.
        ArtGeneratorFragment.stylePosition = -1;
        ArtGeneratorFragment.previous_pos = -1;
        ArtGeneratorFragment.isItemSelected = false;
        controller = Robolectric.buildActivity(ImageGenerateActivityV2.class).setup();
        row = controller.get().findViewById(R.id.style_recycler);
        grid = controller.get().findViewById(R.id.grid_select_style);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void rowTapSelectsAndTappingTheSelectedStyleDeselects() {
        // Selecting row position 2 shows the mark in both the row and the grid; a second tap on it
        // clears the selection back to -1.
        tap(rowCell(2));
        assertTrue(isItemSelected);
        assertEquals(2, stylePosition);
        assertTrue(marked(rowCell(2)));
        openGrid();
        assertTrue(marked(gridCell(2)));

        tap(rowCell(2));
        assertFalse(isItemSelected);
        assertEquals(-1, stylePosition);
        assertFalse(marked(rowCell(2)));
    }

    @Test
    public void gridPickBeyondSixMovesToFrontUntilAPickAmongTheFirstSix() {
        openGrid();
        // Cell 8 lies beyond the first six. Picking it closes the grid, moves its style into row
        // slot 0 and records 8 in previous_pos, while grid slot 8 now holds the style that was
        // first.
        String first = name(gridCell(0)), picked = name(gridCell(8));
        tap(gridCell(8));
        assertEquals(View.GONE, controller.get().findViewById(R.id.style_viewStub).getVisibility());
        assertEquals(picked, name(rowCell(0)));
        assertTrue(marked(rowCell(0)));
        assertEquals(8, previous_pos);

        openGrid();
        assertEquals(first, name(gridCell(8)));
        // Picking cell 3, among the first six, puts the first style back in front, resets
        // previous_pos to -1 and returns the picked style to slot 8.
        tap(gridCell(3));
        assertEquals(first, name(rowCell(0)));
        assertTrue(marked(rowCell(3)));
        assertEquals(-1, previous_pos);
        openGrid();
        assertEquals(picked, name(gridCell(8)));
    }

    @Test
    public void deselectUndoesARecordedSwap() {
        openGrid();
        String first = name(gridCell(0));
        tap(gridCell(8));
        // Tapping the swapped style in row slot 0 deselects it and restores the original first
        // style.
        tap(rowCell(0));
        assertEquals(first, name(rowCell(0)));
        assertEquals(-1, stylePosition);

        openGrid();
        // After picking 9, grid slot 0 holds that style, so tapping it deselects and also undoes
        // the swap.
        tap(gridCell(9));
        openGrid();
        tap(gridCell(0));
        assertFalse(isItemSelected);
        assertEquals(-1, previous_pos);
        assertEquals(first, name(rowCell(0)));
    }

    private void openGrid() {
        tap(controller.get().findViewById(R.id.openStyleActivity));
    }

    private View rowCell(int position) {
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    private View gridCell(int position) {
        // A GridView's children are only its visible cells, so the adapter position is offset by
        // the first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void tap(View v) {
        // Clicks the cell's image where it has one, otherwise the view itself. performClick must
        // report a handled click, and half a second of main-looper time then runs any posted work.
        View image = v.findViewById(R.id.grid_select_style_img);
        assertTrue((image != null ? image : v).performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.grid_select_style_txt)).getText().toString();
    }

    private static boolean marked(View cell) {
        return cell.findViewById(R.id.select_style).getVisibility() == View.VISIBLE;
    }
}
