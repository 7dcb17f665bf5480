/*
 * Shows a dialog that cannot be cancelled and previews a saved image, identified by its file path.
 * showPopup stores the path in the fragment arguments under "uri". onViewCreated reads it back
 * into a field, so the path is still there when the framework rebuilds the fragment. onViewCreated
 * also loads the preview with Glide and connects both buttons to onClick. Share turns the path
 * into a File and then into a Uri that fits the running API level, and offers it through a
 * chooser. Done closes the whole host activity.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;

import java.io.File;

public class PhotoSavedPopup extends DialogFragment implements View.OnClickListener {

    private String uri;

    public static void showPopup(String uri, FragmentManager fragmentManager) {
        // The path is passed in arguments rather than through a constructor, because the framework
        // recreates fragments with the no-argument constructor.
        PhotoSavedPopup photoSavedPopup = new PhotoSavedPopup();
        Bundle args = new Bundle();
        args.putString("uri", uri);
        photoSavedPopup.setArguments(args);
        photoSavedPopup.show(fragmentManager, "POPUP");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_saved_pop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imageView = getView().findViewById(R.id.ivPreview);
        getView().findViewById(R.id.tvDone).setOnClickListener(this);
        getView().findViewById(R.id.tvShare).setOnClickListener(this);
        // The path is kept in a field because onClick needs it later to build the share Uri.
        uri = getArguments().getString("uri");
        // fitCenter scales the image to fit inside the preview and keeps its aspect ratio.
        Glide.with(this).load(uri).fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tvShare) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            // The String field is still in scope here, because the local Uri below is declared
            // after this line.
            File file = new File(uri);
            // From here on, uri means this local Uri and hides the String field.
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getActivity(), "com.fentavik.blurbackground.dslrcamera.bokeh.effects.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share image using"));
        } else if(view.getId() == R.id.tvDone) {
            // This finishes the host activity, not only the dialog.
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and touches outside the dialog do not dismiss it, so only Done or Share
        // act.
        setCancelable(false);
    }
}
