/*
 * Fills each cell's ImageView from a list of drawable resource ids, and reports the tapped cell's
 * position at click time through ItemClickListener.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;

import java.util.List;

/**
 * The horizontal list of shape previews. A tap reports its position.
 */
public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Drawable resource ids, passed straight to setImageResource.
     */
    private List<Integer> previews;
    private ItemClickListener itemClickListener;

    public ShapeAdapter(List<Integer> previews, ItemClickListener itemClickListener) {
        this.previews = previews;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // No context is stored, so the parent's context inflates the cell.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.ivShape.setImageResource(previews.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position at click time, not at bind time; it is -1 while the item is being
                // removed.
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivShape;

        ViewHolder(View itemView) {
            super(itemView);
            ivShape = itemView.findViewById(R.id.ivShape);
        }
    }
}
