/*
 * Lists the device's image folders in a two-column grid and opens the gallery screen for a tapped
 * folder. After a banner ad and the interstitial helper are set up, onCreate builds the list at
 * once if the storage permissions are already held; otherwise it asks for them and
 * onRequestPermissionsResult builds the list when they are granted. showFolders calls
 * getAllFolder, which queries MediaStore and fills folderList with one entry per bucket, and then
 * binds that list to the RecyclerView adapter. The adapter calls back into cbClick, which either
 * launches GalleryActivity with the bucket id or, in selection mode, marks the folder as selected.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters.FolderAdapter;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.MyAdsActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.models.Folder;

import java.util.ArrayList;
import java.util.HashSet;

public class FolderActivity extends AppCompatActivity implements FolderAdapter.Clickable {

    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult, so
     * the result is routed back to this screen.
     */
    public static final int MY_MULTIPLE_PERMISSION = 100;
    private RecyclerView rvFolder;
    private FolderAdapter folderAdapter;
    /**
     * Filled by getAllFolder and handed to FolderAdapter; cbClick indexes into it by adapter
     * position.
     */
    public ArrayList<Folder> folderList = new ArrayList<>();
    /**
     * Last position tapped in selection mode; stays -1 until such a tap happens.
     */
    int position = -1;
    /**
     * Every image row returned by the query, before it is reduced to one entry per bucket.
     */
    ArrayList<Folder> listOfAllFolder;
    Button btnGalleryFolder;
    /**
     * Both storage permissions are requested together, but only the first result (read) is checked
     * when the answer comes back.
     */
    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    MyAdsActivity myAdsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);

        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdView = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        this.myAdsActivity = new MyAdsActivity(this);
        // When the interstitial is closed, requestNewInterstitial is called after a 2000 ms delay;
        // the helper is checked for null both when the ad closes and again when the delayed task
        // runs.
        myAdsActivity.setInterstitialAd(new AdListener() {
            @Override
            public void onAdClosed() {
                if (myAdsActivity != null) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (myAdsActivity != null) {
                                myAdsActivity.requestNewInterstitial();
                            }
                        }
                    }, 2000);

                }
            }
        });


        //Requesting storage permission
        if (Utils.hasPermissions(FolderActivity.this, permissions)) {
            // Building the list needs read access to MediaStore images, so it runs here only if
            // access is already held; otherwise the permission callback calls showFolders.
            showFolders();
        } else {
            Utils.requestToPermissions(FolderActivity.this, permissions, MY_MULTIPLE_PERMISSION);
        }
    }

    private void showFolders() {
            // The query has to run before the adapter is created so that the adapter starts with
            // the filled list.
            getAllFolder(this);
            rvFolder = findViewById(R.id.rvGalleryFloder);
            folderAdapter = new FolderAdapter(folderList, FolderActivity.this, this);
            // Two columns with vertical scrolling.
            StaggeredGridLayoutManager GridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            rvFolder.setLayoutManager(GridLayout);
            rvFolder.setItemAnimator(new DefaultItemAnimator());
            rvFolder.setAdapter(folderAdapter);
    }

    private void getAllFolder(Activity context) {
        listOfAllFolder = new ArrayList<Folder>();
        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATA};
        // Newest images come first, so the first row seen for a bucket is its most recent image.
        final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";

        Cursor c = context.getContentResolver().query(u, projection, null, null, orderBy);

        // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing; the name
        // column uses getColumnIndex, which returns -1 instead.
        int bucket_id_Coloumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
        int bucket_name_Coloumn = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int img_path_Coloumn = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        while (c.moveToNext()) {
            String img_path = c.getString(img_path_Coloumn);
            String bucket_name = c.getString(bucket_name_Coloumn);
            String bucket_id = c.getString(bucket_id_Coloumn);

            // Each image row becomes an unselected Folder holding its bucket id, bucket name and
            // image path.
            Folder f = new Folder(bucket_id, bucket_name, img_path, false);
            listOfAllFolder.add(f);
        }
        c.close();

        // keep only the first (newest) image of each bucket
        HashSet<String> hashList = new HashSet<>();

        for (Folder folder : listOfAllFolder) {
            // HashSet.add returns false for a key it already holds, so only the first Folder for
            // each key is appended; with keys A, B, A in that order, folderList gets the first A
            // and then B.
            if (hashList.add(folder.getBucketImagesName())) {
                folderList.add(folder);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_MULTIPLE_PERMISSION:
                // The result array is empty when the request was interrupted, and that case falls
                // through to the denial toast.
                if (grantResults.length > 0) {
                    // Index 0 is READ_EXTERNAL_STORAGE because it is listed first in permissions;
                    // the write result is not looked at.
                    int readStore = grantResults[0];
                    if (readStore == PackageManager.PERMISSION_GRANTED) {
                        showFolders();
                        break;
                    }
                }
            // Reached when the storage permission is refused, and for other request codes.
            default:
                Toast.makeText(FolderActivity.this, "Permissions Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void cbClick(int position, String bucket_id, Boolean isSelected, Boolean selection_mode) {
        // Outside selection mode a tap opens the folder; "BucketId" is the extra key that
        // GalleryActivity reads to filter its query.
        if (!selection_mode) {

            Intent intent = new Intent(FolderActivity.this, GalleryActivity.class);
            intent.putExtra("BucketId", bucket_id);
            startActivity(intent);

        } else {
            // In selection mode a tap only updates the flag on the folder at that position and
            // remembers the position.
            this.folderList.get(position).isSelected = isSelected;
            this.position = position;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen and returns to the previous one.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
