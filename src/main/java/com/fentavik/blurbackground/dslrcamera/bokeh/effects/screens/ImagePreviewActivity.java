/*
 * Shows one image by its file path and offers to share it or open it in one of two editors. The
 * path arrives as the "uri" extra, is loaded into the ImageView by Glide, and is reused unchanged
 * by the three click handlers.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.BlurEditorActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;

import java.io.File;

public class ImagePreviewActivity extends AppCompatActivity {

    ImageView ivPreview;

    String uri;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdView = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        uri = getIntent().getStringExtra("uri");

        ivPreview = findViewById(R.id.ivPreview);

        // fitCenter scales the whole image to fit inside the view; DiskCacheStrategy.ALL caches
        // both the original and the transformed data on disk.
        Glide.with(this)
                .load(uri)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivPreview);
    }

    public void clickedShare(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        // The "uri" extra holds a file path, so it is wrapped in a File here rather than parsed as
        // a Uri.
        File sharingFile = new File(uri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    this
                    , "com.fentavik.blurbackground.dslrcamera.bokeh.effects.provider"
                    , sharingFile));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharingFile));
        }

        // createChooser lets the user pick the receiving app every time the image is shared.
        startActivity(Intent.createChooser(share, "Share image using"));
    }

    /**
     * Both editor handlers pass the same path under the "uri" key, the same key GalleryActivity
     * uses when it launches these editors.
     */
    public void blurClicked(View view) {
        startActivity(new Intent(this, BlurEditorActivity.class).putExtra("uri", uri));
    }

    public void shapeBlurClicked(View view) {
        startActivity(new Intent(this, ShapeBlurActivity.class).putExtra("uri", uri));
    }
}
