/*
 * Binds StyleModel entries to grid cells, loads each preview with Picasso and shows the selection
 * frame only on the cell at the stored style position. A tap runs onItemClick. It toggles or moves
 * the selection, undoes a recorded swap where needed, closes the bottom sheet and tells the
 * listener. The selection lives in static fields chosen by type, so it outlives the adapter and is
 * shared with the fragment.
 */
package com.lorririx.aiart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorririx.aiart.R;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.fragments.ImageRemixFragment;
import com.lorririx.aiart.models.StyleModel;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * Full style picker. Like RecyclerAdapterStyle, it keeps the selection in the static fields of
 * ArtGeneratorFragment ("text") or ImageRemixFragment ("image").
 *
 * A pick beyond the first six is recorded in previous_pos; the fragment then swaps it to index 0
 * (hideStyleViewStub) and swaps it back when another pick or a deselect comes (the listeners).
 */
public class GridAdapter extends BaseAdapter {
    private final Context context;
    private final List<StyleModel> list;
    private final BottomSheetDialog bottomSheet;
    private final String type;
    private final OnItemSelectedListener listener;

    public GridAdapter(Context context, List<StyleModel> list, BottomSheetDialog bottomSheet, String type,
                       OnItemSelectedListener listener) {
        this.context = context;
        // Kept by reference: the swaps in onItemClick reorder the caller's list too.
        this.list = list;
        this.bottomSheet = bottomSheet;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an entry's id changes when it is swapped.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its old frame visibility and listener, so both are set again on
        // every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_style, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.grid_select_style_img);
        TextView textView = convertView.findViewById(R.id.grid_select_style_txt);
        FrameLayout frameLayout = convertView.findViewById(R.id.select_style);

        textView.setText(list.get(position).getText());
        // Scales the preview to 312 by 312 pixels and crops the overflow, showing loading_img
        // until it arrives.
        Picasso.get().load(list.get(position).getImageUrl()).placeholder(R.drawable.loading_img).resize(312, 312).centerCrop().into(imageView);
        // INVISIBLE keeps the frame's layout space whether or not it is shown.
        frameLayout.setVisibility(position == getStylePosition() ? View.VISIBLE : View.INVISIBLE);
        imageView.setOnClickListener(view -> onItemClick(position));
        return convertView;
    }

    private void onItemClick(int position) {
        // Read before any swap, so the listener gets the style the user tapped even when a swap
        // moves it.
        StyleModel picked = list.get(position);
        int previousPos = getPreviousPos();
        if (isItemSelected() && position == getStylePosition()) {
            // previous_pos is kept, so the listener can undo a recorded swap
            setSelection(-1, previousPos, false);
        } else {
            int stylePosition = position;
            // The listeners undo a recorded swap only for picks 1 to 5, so a pick beyond the
            // first six undoes it here. If the tapped cell was the one swapped away from 0, the
            // picked style is back at 0.
            if (position > 5 && previousPos != -1) {
                // Example: a pick at 9 was moved to 0, so previous_pos is 9. Tapping cell 7 swaps
                // 0 and 9 back, then records 7; tapping cell 9 swaps back and selects 0 with
                // previous_pos -1.
                Collections.swap(list, 0, previousPos);
                if (position == previousPos) {
                    stylePosition = 0;
                }
                previousPos = -1;
            }
            // For picks 0 to 5 previousPos passes through unchanged, leaving a recorded swap to
            // the listener.
            if (stylePosition > 5) {
                previousPos = stylePosition;
            }
            setSelection(stylePosition, previousPos, true);
        }
        if (bottomSheet.isShowing()) {
            bottomSheet.dismiss();
        }
        // isItemSelected() is read after setSelection, so it gives the new state: false after a
        // deselect.
        listener.onItemSelected(isItemSelected(), picked.getStyle(), picked.getStyle_negative_prompt(), picked.getStyle_after());
        // After the listener, since it may reorder the list
        notifyDataSetChanged();
    }

    // Selection state of the fragment this grid belongs to

    private int getStylePosition() {
        // Any type other than "text" addresses ImageRemixFragment.
        return type.equals("text") ? ArtGeneratorFragment.stylePosition : ImageRemixFragment.stylePosition;
    }

    private int getPreviousPos() {
        return type.equals("text") ? ArtGeneratorFragment.previous_pos : ImageRemixFragment.previous_pos;
    }

    private boolean isItemSelected() {
        return type.equals("text") ? ArtGeneratorFragment.isItemSelected : ImageRemixFragment.isItemSelected;
    }

    /**
     * All three fields are written on every call; -1 with false marks no selection.
     */
    private void setSelection(int stylePosition, int previousPos, boolean isItemSelected) {
        if (type.equals("text")) {
            ArtGeneratorFragment.stylePosition = stylePosition;
            ArtGeneratorFragment.previous_pos = previousPos;
            ArtGeneratorFragment.isItemSelected = isItemSelected;
        } else {
            ImageRemixFragment.stylePosition = stylePosition;
            ImageRemixFragment.previous_pos = previousPos;
            ImageRemixFragment.isItemSelected = isItemSelected;
        }
    }

    /**
     * Called once per tap, after the selection fields change and the sheet is dismissed, but
     * before the grid redraws.
     */
    public interface OnItemSelectedListener {
        /**
         * style, negativePrompt and styleAfter come from the tapped entry's getStyle(),
         * getStyle_negative_prompt() and getStyle_after().
         */
        void onItemSelected(boolean isSelected, String style, String negativePrompt, String styleAfter);
    }
}
