/*
 * Shows at most five prompts from a shared list; each bound row looks its prompt up when tapped
 * and passes it, with the row's view, to the listener.
 */
package com.lorririx.aiart.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorririx.aiart.R;

import java.util.List;

/**
 * Prompt ideas; a tap hands the row's prompt to the listener.
 */
public class IdeasAdapter extends RecyclerView.Adapter<IdeasAdapter.ViewHolder> {
    /**
     * Held by reference, so a reshuffle done elsewhere shows once the rows are redrawn.
     */
    private final List<String> list;
    private final Context context;
    private final OnIdeaClickListener listener;
    /**
     * Only the first five ideas are shown; the refresh button reshuffles the list and redraws
     * rows 0 to 4.
     */
    private final int limit = 5;

    public IdeasAdapter(List<String> list, Context context, OnIdeaClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView attaches the
        // row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ideas, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.idea_text.setText(list.get(position));
        // The position is read at click time, after any reshuffle
        holder.itemView.setOnClickListener(view ->
                listener.onIdeaClick(holder.itemView, list.get(holder.getAbsoluteAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        // A shorter list binds only its own rows: 3 ideas give 3 rows, 20 give 5.
        return Math.min(list.size(), limit);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView idea_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so binding does not search the row again.
            idea_text = itemView.findViewById(R.id.idea_text);
        }
    }

    public interface OnIdeaClickListener {
        void onIdeaClick(View itemView, String prompt);
    }
}
