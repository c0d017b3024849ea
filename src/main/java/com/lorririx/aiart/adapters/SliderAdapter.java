/*
 * Feeds a ViewPager2 with slides that each show a remote image, loaded through Picasso, and its
 * prompt text. Binding the second-to-last slide posts a task that appends the list's items to it
 * again, so paging keeps finding new pages. Tapping the image opens a full-screen viewer, and
 * tapping the button opens the generator with that slide's prompt. Both start from the context
 * passed in, which must be an Activity because it is cast for the fade transition.
 */
package com.lorririx.aiart.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorririx.aiart.R;
import com.lorririx.aiart.activities.ImageGenerateActivityV2;
import com.lorririx.aiart.activities.SingleImageViewer;
import com.lorririx.aiart.models.SliderItems;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<SliderAdapter.SliderViewHolder> {

    /**
     * Kept by reference and grown in place by the runnable below, so getItemCount follows every
     * growth.
     */
    private final List<SliderItems> sliderItems;
    private final ViewPager2 viewPager2;
    Context context;
    Activity activity;
    int previousSize = 0;

    public SliderAdapter(List<SliderItems> sliderItems, ViewPager2 viewPager2, Context context) {
        this.sliderItems = sliderItems;
        this.viewPager2 = viewPager2;
        this.context = context;
        // The cast throws ClassCastException for a context that is not an Activity, such as the
        // application context.
        activity = (Activity) context;
    }

    @Override
    public SliderAdapter.SliderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SliderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.main_viewpager_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(SliderViewHolder holder, int position) {
        holder.setImage(sliderItems.get(position));

        // Posting delays the list change until after this bind pass, because RecyclerView does not
        // accept change notifications while it lays out. With 4 slides, binding index 2 triggers
        // it and the list grows to 8.
        if (position == sliderItems.size() - 2) {
            viewPager2.post(runnable);
        }

        // Both click handlers read the holder's position at click time rather than the bound
        // position, so the extras match the slide shown even after the list has grown.
        holder.imageView.setOnClickListener(view -> {
            Intent i = new Intent(context, SingleImageViewer.class);
            i.putExtra("imgUrl", sliderItems.get(holder.getAbsoluteAdapterPosition()).getImage());
            i.putExtra("position", sliderItems.get(holder.getAbsoluteAdapterPosition()).getPosition());
            i.putExtra("FROM_HISTORY", false);
            i.putExtra("IS_MAIN_SLIDER", true);

            context.startActivity(i);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        holder.promptTxt.setText(sliderItems.get(position).getPrompt());
        holder.try_it.setOnClickListener(view -> {
            Intent i = new Intent(context, ImageGenerateActivityV2.class);

            i.putExtra("prompt", sliderItems.get(holder.getAbsoluteAdapterPosition()).getPrompt());

            context.startActivity(i);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder {
        private final RoundedImageView imageView;
        FrameLayout loading_frame;
        MaterialButton try_it;
        TextView promptTxt;
        SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageSlide);
            // Looked up in the activity, not in the item view, so every holder shares one loading
            // overlay, and the first image to finish loading hides it.
            loading_frame = activity.findViewById(R.id.loading_frame);
            try_it = itemView.findViewById(R.id.try_it);
            promptTxt = itemView.findViewById(R.id.prompt);
        }

        void setImage(SliderItems sliderItems) {
            Picasso.get().load(sliderItems.getImage())
                    .fit()
                    .centerCrop()
                    .placeholder(context.getDrawable(R.drawable.loading_placeholder))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            loading_frame.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }


    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Appends the current items to the end of the same list, e.g. 5 slides become 10.
            // notifyDataSetChanged then rebinds everything, since no changed range is given.
            sliderItems.addAll(sliderItems);
            notifyDataSetChanged();
        }
    };

}
