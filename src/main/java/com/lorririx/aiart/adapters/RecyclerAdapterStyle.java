/*
 * Shows up to six style tiles, each with a label, a Picasso thumbnail and a selection frame, and
 * keeps the chosen style in static fields of ImageRemixFragment when type is "image" or
 * ArtGeneratorFragment when type is "text". A tap on the selected tile clears the selection. A tap
 * on any other tile selects it. Either way stylePosition, isItemSelected and previous_pos are
 * updated in that fragment, rows are refreshed, and the new state plus the tapped item's style
 * strings go to the listener. The two branches differ only in which fragment's fields they read
 * and write.
 */
package com.lorririx.aiart.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorririx.aiart.R;
import com.lorririx.aiart.fragments.ArtGeneratorFragment;
import com.lorririx.aiart.fragments.ImageRemixFragment;
import com.lorririx.aiart.models.StyleModel;
import com.lorririx.aiart.prefs.Prefs;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class RecyclerAdapterStyle extends RecyclerView.Adapter<RecyclerAdapterStyle.ViewHolder> {
    List<StyleModel> list;
    Context context;
    Prefs prefs;
    private final OnItemSelectedListener listener;
    String type;
    RecyclerView recyclerView;
    /**
     * Caps the tile count in getItemCount and marks the visible range: previous_pos > limit - 1
     * means an index of 6 or more, outside the tiles shown.
     */
    private final int limit = 6;

    public RecyclerAdapterStyle(List<StyleModel> list, Context context, String type, RecyclerView recyclerView, OnItemSelectedListener listener) {
        this.list = list;
        this.context = context;
        prefs = new Prefs(context);
        this.listener = listener;
        this.type = type;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the XML root are not applied to
        // the tile.
        View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_style, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.textView.setText(list.get(position).getText());
        Picasso.get().load(list.get(position).getImageUrl()).placeholder(R.drawable.loading_img).resize(312, 312).centerCrop().into(holder.imageView);
        // Any other type value leaves the frame and listener of a reused tile as they were, and a
        // null type throws here.
        if (type.equals("image")) {
            // Only the tile at the fragment's stylePosition shows its selection frame, and -1
            // hides every frame.
            if (position == ImageRemixFragment.stylePosition) {
                holder.frameLayout.setVisibility(View.VISIBLE);
            } else {
                holder.frameLayout.setVisibility(View.INVISIBLE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second tap on the already-selected tile takes this branch and deselects
                    // it.
                    if (ImageRemixFragment.isItemSelected && position == ImageRemixFragment.stylePosition) {
                        // When previous_pos is 6 or more, entries 0 and previous_pos are exchanged
                        // and those two rows refreshed. Otherwise a full refresh redraws the
                        // frames. For example, with previous_pos 8 the style at index 8 and the
                        // one at 0 trade places.
                        if (ImageRemixFragment.previous_pos > limit - 1) {
                            Collections.swap(list, 0, ImageRemixFragment.previous_pos);
                            notifyItemChanged(0);
                            notifyItemChanged(ImageRemixFragment.previous_pos);
                        } else {
                            notifyDataSetChanged();
                        }
                        // -1 in both position fields means no style is chosen, and the listener
                        // then receives -1 for both.
                        ImageRemixFragment.stylePosition = -1;
                        ImageRemixFragment.previous_pos = -1;
                        ImageRemixFragment.isItemSelected = false;
                    } else {
                        // Selecting records the tapped index before the refresh below, so the
                        // rebind draws the frame on the new tile.
                        ImageRemixFragment.stylePosition = position;
                        ImageRemixFragment.isItemSelected = true;
                        // The exchange is done once and previous_pos is cleared to -1, so later
                        // taps don't repeat it.
                        if (ImageRemixFragment.previous_pos > limit - 1) {
                            Collections.swap(list, 0, ImageRemixFragment.previous_pos);
                            ImageRemixFragment.previous_pos = -1;
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                    // The style strings are read after any exchange above, so for a tap on
                    // position 0 they come from the entry now stored at index 0.
                    if (listener != null) {
                        listener.onItemSelected(ImageRemixFragment.isItemSelected, ImageRemixFragment.stylePosition, ImageRemixFragment.previous_pos, list.get(position).getStyle(),list.get(position).getStyle_negative_prompt(),list.get(position).getStyle_after());
                    }
                }
            });
        } else if (type.equals("text")) {
            // Same selection logic as the image branch, reading and writing the static fields of
            // ArtGeneratorFragment instead.
            if (position == ArtGeneratorFragment.stylePosition) {
                holder.frameLayout.setVisibility(View.VISIBLE);
            } else {
                holder.frameLayout.setVisibility(View.INVISIBLE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ArtGeneratorFragment.isItemSelected && position == ArtGeneratorFragment.stylePosition) {
                        if (ArtGeneratorFragment.previous_pos > limit - 1) {
                            Collections.swap(list, 0, ArtGeneratorFragment.previous_pos);
                            notifyItemChanged(0);
                            notifyItemChanged(ArtGeneratorFragment.previous_pos);
                        } else {
                            notifyDataSetChanged();
                        }
                        ArtGeneratorFragment.stylePosition = -1;
                        ArtGeneratorFragment.previous_pos = -1;
                        ArtGeneratorFragment.isItemSelected = false;
                    } else {
                        ArtGeneratorFragment.stylePosition = position;
                        ArtGeneratorFragment.isItemSelected = true;
                        if (ArtGeneratorFragment.previous_pos > limit - 1) {
                            Collections.swap(list, 0, ArtGeneratorFragment.previous_pos);
                            ArtGeneratorFragment.previous_pos = -1;
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                    if (listener != null) {
                        listener.onItemSelected(ArtGeneratorFragment.isItemSelected, ArtGeneratorFragment.stylePosition, ArtGeneratorFragment.previous_pos, list.get(position).getStyle(),list.get(position).getStyle_negative_prompt(),list.get(position).getStyle_after());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Never more than limit tiles: 10 styles give 6 tiles, 4 styles give 4.
        return list.size() > limit ? limit : list.size();
    }

    /**
     * Looks up the tile's image, label and selection frame once per inflated view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        FrameLayout frameLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_select_style_img);
            textView = itemView.findViewById(R.id.grid_select_style_txt);
            frameLayout = itemView.findViewById(R.id.select_style);
        }
    }

    /**
     * Receives the selection state after each tile tap, with -1 positions when the tap cleared the
     * selection.
     */
    public interface OnItemSelectedListener {
        /**
         * `style` receives getStyle(), `negativePrompt` receives getStyle_negative_prompt(), and
         * `styleAfter` receives getStyle_after().
         */
        void onItemSelected(boolean isSelected, int presentPosition, int previousPosition,String style ,String negativePrompt, String styleAfter);
    }
}
