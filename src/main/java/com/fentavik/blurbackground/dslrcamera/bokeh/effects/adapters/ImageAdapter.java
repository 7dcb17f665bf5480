/*
 * Shows each ImagesVideo's path as a centre-cropped Glide thumbnail in a grid cell. A tap calls
 * cbOnSingleClick with the holder's position at click time and with selection_mode false. The
 * caller looks the item up in its own list by that position, so both must hold the same list in
 * the same order.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.models.ImagesVideo;

import java.util.List;

/**
 * The images of one bucket in a grid. A tap is reported through Clickable.cbOnSingleClick.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    public interface Clickable {
        void cbClick(int position, Boolean isSelected);

        void cbOnSingleClick(int position, Boolean selection_mode);
    }

    private List<ImagesVideo> imagesList;
    private Context context;
    private Clickable clickable;
    /**
     * Kept from the constructor; MyWorkActivity passes null.
     */
    private String bucketId;

    public ImageAdapter(List<ImagesVideo> imagesList, Context context, Clickable clickable, String bucketId) {
        this.imagesList = imagesList;
        this.context = context;
        this.clickable = clickable;
        this.bucketId = bucketId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the constructor's context, laid out against the parent but not attached.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Glide.with(context).load(imagesList.get(position).getImagePath()).centerCrop().into(holder.ivImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition reflects moves since binding and is -1 (NO_POSITION) during a
                // removal.
                clickable.cbOnSingleClick(holder.getAdapterPosition(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagesList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }
}
