/*
 * Shows every image in one MediaStore bucket in a two-column grid and passes the tapped image's
 * file path to an editor screen. onCreate reads the bucket id from the "BucketId" extra, fills
 * imagesVideoList through getAllShownImagesPath, then binds the list to ImageAdapter, whose
 * callbacks come back through cbClick and cbOnSingleClick. A single tap stores the path in imgPath
 * and tries to show an interstitial first. The editor is then started either at once, when no ad
 * is shown, or from the ad's onAdClosed; both paths pick the editor class from
 * MainActivity.SelectedBlurType.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.BlurEditorActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.MainActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters.ImageAdapter;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.MyAdsActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.models.ImagesVideo;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements ImageAdapter.Clickable {

    private RecyclerView rvGallery;
    private ImageAdapter imageAdapter;
    public ArrayList<ImagesVideo> imagesVideoList = new ArrayList<>();
    /**
     * Bucket id taken from the launching intent and used as the only selection argument of the
     * query.
     */
    String BucketId;

    /**
     * Path of the last image tapped once, kept here so that onAdClosed, which runs later, can pass
     * it to the editor.
     */
    private String imgPath = null;

    MyAdsActivity myAdsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdView = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        rvGallery = findViewById(R.id.rvGallery);
        BucketId = getIntent().getStringExtra("BucketId");
        // This must run before the adapter is built so that the adapter receives the filled list.
        getAllShownImagesPath(this);

        imageAdapter = new ImageAdapter(imagesVideoList, this, this, BucketId);
        StaggeredGridLayoutManager lmr = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        rvGallery.setLayoutManager(lmr);
        rvGallery.setItemAnimator(new DefaultItemAnimator());
        rvGallery.setAdapter(imageAdapter);

        myAdsActivity = new MyAdsActivity(this);
        myAdsActivity.setInterstitialAd(new AdListener() {
            @Override
            public void onAdClosed() {

                // A SelectedBlurType of 1 opens BlurEditorActivity; any other value opens
                // ShapeBlurActivity.
                Class launchingClass = (MainActivity.SelectedBlurType == 1)
                        ? BlurEditorActivity.class
                        : ShapeBlurActivity.class;
                Intent intent = new Intent(GalleryActivity.this, launchingClass);
                intent.putExtra("uri", imgPath);
                startActivity(intent);

                // finish removes the gallery from the back stack, so going back from the editor
                // skips this screen.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getAllShownImagesPath(Activity context) {
        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID};

        // The "=?" placeholder is bound to BucketId through selectionArgs, which limits the rows
        // to that one folder, newest first.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
        String orderby = MediaStore.Images.Media.DATE_ADDED + " DESC";
        String selectionArgs[] = {BucketId};

        Cursor c = context.getContentResolver().query(u, projection, selection, selectionArgs, orderby);

        int bucket_id_Column = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
        int bucket_name_Column = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int img_path_Column = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int image_id_Column = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

        while (c.moveToNext()) {
            String imagePath = c.getString(img_path_Column);
            String image_id = c.getString(image_id_Column);
            String bucket_name = c.getString(bucket_name_Column);
            String bucket_id = c.getString(bucket_id_Column);
            // Each row becomes an unselected ImagesVideo holding the image id, path, bucket id and
            // bucket name.
            ImagesVideo f = new ImagesVideo(image_id, imagePath, bucket_id, bucket_name, false);
            imagesVideoList.add(f);
        }
        c.close();
    }

    @Override
    public void cbClick(int position, Boolean isSelected) {
        // A tap in multi-select only updates the selection flag of the item at that position.
        this.imagesVideoList.get(position).isSelected = isSelected;
    }

    @Override
    public void cbOnSingleClick(int position, Boolean selection_mode) {
        try {
            // The path is stored before the ad call because, if an ad is shown, the editor is
            // launched later from onAdClosed using this field.
            imgPath = imagesVideoList.get(position).getImagePath();

            // If showIfLoaded(1) returns false, the editor opens right away with the same class
            // choice and extra as onAdClosed; if it returns true, opening the editor is left to
            // onAdClosed.
            if (!myAdsActivity.showIfLoaded(1)) {
                Class launchingClass = (MainActivity.SelectedBlurType == 1)
                        ? BlurEditorActivity.class
                        : ShapeBlurActivity.class;
                Intent intent = new Intent(GalleryActivity.this, launchingClass);
                intent.putExtra("uri", imagesVideoList.get(position).getImagePath());
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(GalleryActivity.this, "Some problem", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
