/*
 * Builds the grid of previously generated images from a list of SliderItems. Each cell loads the
 * item's image URL through Picasso as a 512x512 center-cropped thumbnail, showing a loading
 * drawable until it arrives. Tapping a cell opens SingleImageViewer with the URL, the cell
 * position and FROM_HISTORY set to true, then swaps in fade transitions.
 */
package com.lorririx.aiart.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorririx.aiart.R;
import com.lorririx.aiart.activities.SingleImageViewer;
import com.lorririx.aiart.models.SliderItems;
import com.lorririx.aiart.prefs.Prefs;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HistoryGridAdapter extends BaseAdapter {
    private Context context;
    LayoutInflater inflter;
    Prefs prefs;
    private List<SliderItems> urls;
    Activity activity;

    public HistoryGridAdapter(Context context, List<SliderItems> urls) {
        this.context = context;
        inflter = (LayoutInflater.from(context));
        prefs = new Prefs(context);
        this.urls = urls;
        // The cast throws ClassCastException unless the context is an Activity; the reference is
        // needed for overridePendingTransition in the click handler.
        activity = (Activity) context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The list position serves as the id, so an id names a slot in the list rather than a
        // particular image.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call instead of reusing convertView, so no listener or
        // image from an earlier cell carries over.
        convertView = inflter.inflate(R.layout.item_gridview_history, null);
        ImageView art_image = convertView.findViewById(R.id.grid_history_img);
        Picasso.get().load(urls.get(position).getImage()).placeholder(context.getDrawable(R.drawable.loading_img)).resize(512, 512).centerCrop().into(art_image);
        art_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleImageViewer.class);
                // position is the index captured when the cell was built, so the viewer receives
                // the URL and index of that slot.
                intent.putExtra("imgUrl", urls.get(position).getImage());
                intent.putExtra("position", position);
                intent.putExtra("FROM_HISTORY", true);
                context.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        return convertView;
    }
}
