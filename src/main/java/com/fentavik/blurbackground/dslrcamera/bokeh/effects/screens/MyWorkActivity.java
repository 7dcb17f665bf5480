/*
 * Lists every file in the save folder, newest first by last-modified time, as ImagesVideo entries
 * in a two-column staggered grid through ImageAdapter. A tap sends that entry's file path to
 * ImagePreviewActivity as the "uri" extra. The list and the adapter share one ArrayList, so
 * positions from the adapter index it directly.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters.ImageAdapter;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.models.ImagesVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * My Work: the photos saved in Utils.FolderName, newest first. A tap opens ImagePreviewActivity.
 */
public class MyWorkActivity extends AppCompatActivity implements ImageAdapter.Clickable {

    public ArrayList<ImagesVideo> imagesVideoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // listFiles returns null when the folder does not exist yet, as before the first save,
        // which leaves the list and the grid empty. Every entry is listed, whatever its type.
        File[] files = new File(Environment.getExternalStorageDirectory(), Utils.FolderName).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The swapped arguments sort in descending order: with last-modified times of
                    // 2000000 for newer and 1000000 for older, compare(older, newer) is positive,
                    // so newer comes first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                imagesVideoList.add(new ImagesVideo(null, file.getPath(), null, Utils.FolderName, false));
            }
        }

        RecyclerView rvGallery = findViewById(R.id.rvGallery);
        rvGallery.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rvGallery.setAdapter(new ImageAdapter(imagesVideoList, this, this, null));
    }

    @Override
    public void cbClick(int position, Boolean isSelected) {
        imagesVideoList.get(position).isSelected = isSelected;
    }

    @Override
    public void cbOnSingleClick(int position, Boolean selection_mode) {
        // The extra holds a plain file path, not a parsed Uri.
        startActivity(new Intent(this, ImagePreviewActivity.class).putExtra("uri", imagesVideoList.get(position).getImagePath()));
    }
}
