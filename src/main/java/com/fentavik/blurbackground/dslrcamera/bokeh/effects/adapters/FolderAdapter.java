/*
 * Binds each Folder to a cell, with the name as text and the cover path loaded by Glide and
 * cropped to fill. The click listener is set anew on each bind. It reports to Clickable the
 * holder's current position, the bound folder's id and its isSelected flag, with selection_mode
 * always false.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.models.Folder;

import java.util.List;

/**
 * One cell per bucket: its newest image and its name. A tap is reported through Clickable.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    public interface Clickable {
        void cbClick(int position, String bucket_id, Boolean isSelected, Boolean selection_mode);
    }

    private List<Folder> folderList;
    private Context context;
    private Clickable clickable;

    public FolderAdapter(List<Folder> folderList, Context context, Clickable clickable) {
        this.folderList = folderList;
        this.context = context;
        this.clickable = clickable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cell is inflated against the parent for its layout params but not attached;
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Folder folder = folderList.get(position);
        holder.tvFolderName.setText(folder.getBucketImagesName());
        // Glide loads off the main thread and drops an earlier load when the view is reused for
        // another folder.
        Glide.with(context).load(folder.getImagePath()).centerCrop().into(holder.ivFolder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the position at click time, which can differ from
                // position after moves, and it is NO_POSITION (-1) while the item is being
                // removed. The folder is the one bound earlier.
                clickable.cbClick(holder.getAdapterPosition(), folder.getBucketId(), folder.isSelected, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFolder;
        TextView tvFolderName;

        ViewHolder(View itemView) {
            super(itemView);
            ivFolder = itemView.findViewById(R.id.ivFolder);
            tvFolderName = itemView.findViewById(R.id.tvFolderName);
        }
    }
}
