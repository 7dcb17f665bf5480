/*
 * Lets the user lay a shape-cut window of the sharp photo over a blurred copy of the same photo,
 * then saves the combined picture as a PNG. The photo named by the "uri" extra is scaled to the
 * display width and shown blurred in the background view, while drawShapeBlur crops the sharp
 * photo at shapePosition and shapeSize and keeps only the pixels under the mask for the touch
 * view. Drags, pinch scaling, shape picks and the seek bar each update the position, size, mask or
 * background and then redraw. Saving composites both layers on a background thread, writes the
 * file, asks the media scanner to index it, and then shows either an interstitial ad, whose
 * closing brings up the saved notice, or the notice directly.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.R;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.adapters.ShapeAdapter;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.BlurBuilder;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.MyAdsActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.PhotoSavedPopup;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.ShapeTouchImageView;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ShapeBlurActivity extends AppCompatActivity implements ShapeAdapter.ItemClickListener, View.OnClickListener {

    /**
     * Shows the masked crop; its matrix holds the shape's scale and translation, which the scale
     * listener and the save both read.
     */
    private ShapeTouchImageView touchImageView;
    private RecyclerView rvShapes;
    private SeekBar sbBlur;
    private MyAdsActivity myAdsActivity;
    /**
     * Display size in pixels; only x is used, as the target width for the photo.
     */
    private Point mainViewSize;
    /**
     * Sharp photo at display width, the source of every crop and every blur; blurs work on copies,
     * so it stays unblurred.
     */
    private Bitmap orignalResizedBitmap;
    private Bitmap orignalBlurBitmap;
    int maskDrawable;
    /**
     * Shape bitmap kept at shapeSize; its alpha decides which crop pixels survive in
     * drawShapeBlur.
     */
    Bitmap mask;
    Bitmap result;
    /**
     * shapeArray and shapePreviewList are filled together, so one adapter position picks the same
     * shape in both.
     */
    List<Integer> shapeArray;
    List<Integer> shapePreviewList;
    private ImageView ivBackground;
    /**
     * Latest save task; the ad listener uses it to show the saved notice once an ad closes.
     */
    SaveFinalImage imgSaveProcess;
    /**
     * Width and height in pixels of both the crop and the mask, x then y.
     */
    private int[] shapeSize = new int[2] ;
    private int[] maxSize = new int[2] ;
    /**
     * Top-left corner of the crop in photo pixels, x then y; it may hold negative values, which
     * only the crop clamps.
     */
    private int[] shapePosition = new int[2] ;

    /**
     * Only progress changes act; the touch start and stop callbacks do nothing.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Each change blurs a fresh mutable copy of the sharp image, so blur never builds up.
            new BlurImage(sbBlur.getProgress()).execute(orignalResizedBitmap.copy(orignalResizedBitmap.getConfig(), true));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shape_blur_main);

        // initView must run first, because initComponents needs mainViewSize and the bound views;
        // the redraw below repeats the one inside initComponents, which runs before the mask is
        // decoded.
        initView();
        initAds();
        initComponents();
        drawShapeBlur();
    }

    private void initAds() {
        MobileAds.initialize(this, getString(R.string.app_id));

        final AdView mAdView = findViewById(R.id.adViewMid);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        myAdsActivity = new MyAdsActivity(this);
        myAdsActivity.setInterstitialAd(new AdListener() {
            @Override
            public void onAdClosed() {
                // Stays null until the first save, so an ad closing before any save shows nothing.
                if(imgSaveProcess != null){
                    imgSaveProcess.showPreviewSaved();
                }
            }
        });
    }

    /**
     * Reads the display size, binds the views, and wires the touch, scale, seek bar and save
     * handlers.
     */
    private void initView() {
        //get main view width
        Display display = getWindowManager().getDefaultDisplay();
        mainViewSize = new Point();
        display.getSize(mainViewSize);

        touchImageView = findViewById(R.id.ivTouchView);
        ivBackground = findViewById(R.id.ivBackground);

        rvShapes = findViewById(R.id.rvShapes);
        sbBlur = findViewById(R.id.sbBlur);
        touchImageView.setOnTouchListener(new OnTouchListner());
        touchImageView.setScaleChangeLis(new ShapeTouchImageView.ScaleChangeListener() {
            @Override
            public void onScaleChange() {
                float[] values = new float[9];
                touchImageView.matrix.getValues(values);
                // values[0] and values[4] are the matrix scale on x and y; values[2] and values[5]
                // are its translation. With scale 1.5 and shapeSize 300 the shape becomes 450 wide.
                int widthOfShape=(int) (Math.abs(values[0]) * shapeSize[0]);
                int heightOfShape=(int) (Math.abs(values[4]) * shapeSize[1]);
                // ignore scaling beyond the background image bounds
                if(widthOfShape>orignalResizedBitmap.getWidth()||heightOfShape>orignalResizedBitmap.getHeight()) {
                    return;
                }
                // Position comes from the matrix translation, cut to whole pixels by the int cast.
                shapePosition[0] = (int) values[2];
                shapePosition[1] = (int) values[5];
                shapeSize[0] = widthOfShape;
                shapeSize[1] = heightOfShape;
                // The mask must match shapeSize so it covers the crop exactly in drawShapeBlur.
                mask=Bitmap.createScaledBitmap(mask, shapeSize[0], shapeSize[1], false);
                drawShapeBlur();
            }
        });

        sbBlur.setOnSeekBarChangeListener(onSeekBarChangeListener);
        findViewById(R.id.ivSave).setOnClickListener(this);
    }

    private void initComponents() {
        maskDrawable = R.drawable.shape_1;
        String imageUriString = getIntent().getStringExtra("uri");
        Bitmap bitmap = null;
        try {
            // On an IOException the user gets a toast and the activity finishes, skipping the rest
            // of setup.
            bitmap = Utils.compressBitmap(Uri.parse(imageUriString), this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Photo could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        orignalResizedBitmap = Utils.resizeBitmapByCanvas(bitmap, mainViewSize.x, bitmap.getHeight());
        ivBackground.setImageBitmap(orignalResizedBitmap);
        // The background first shows the sharp photo and switches to the blur when this task
        // finishes.
        new BlurImage(sbBlur.getProgress()).execute(orignalResizedBitmap.copy(orignalResizedBitmap.getConfig(), true));
        shapeSize[0]=300;
        shapeSize[1]=300;
        // Centers the shape: for a 1080x1440 photo, x = 540 - 150 = 390 and y = 720 - 150 = 570.
        shapePosition[0]=shapeSize[0]/2;
        shapePosition[1]=shapeSize[1]/2;
        shapePosition[0] = orignalResizedBitmap.getWidth()/2-shapePosition[0];
        shapePosition[1] = orignalResizedBitmap.getHeight()/2-shapePosition[1];
        // The touch view takes the photo's exact pixel size, and the photo size is also handed to
        // it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orignalResizedBitmap.getWidth(), orignalResizedBitmap.getHeight());
        touchImageView.setLayoutParams(params);
        touchImageView.backgroundImageSize[0] = orignalResizedBitmap.getWidth();
        touchImageView.backgroundImageSize[1] = orignalResizedBitmap.getHeight();
        // setupShapeList sets maskDrawable to the first listed shape, shape_1, the same id set
        // above.
        setupShapeList();
        drawShapeBlur();
        // Decoded, scaled to the 300x300 shape size, then passed through
        // Utils.createTrimmedBitmap.
        mask = BitmapFactory.decodeResource(getResources(), maskDrawable);
        mask=Bitmap.createScaledBitmap(mask, shapeSize[0], shapeSize[1], false);
        mask=Utils.createTrimmedBitmap(mask);
    }


    /**
     * Builds the horizontal shape strip from drawables named shape_N and th_N; getIdentifier gives
     * 0 for a name with no resource.
     */
    private void setupShapeList() {
        rvShapes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int len = 47;
        shapeArray = new ArrayList<>();
        shapePreviewList = new ArrayList<>();
        for (int i = 1; i <= len; i++) {
            // Numbers 4 and 6 are skipped, leaving 45 shapes, so adapter position 3 maps to
            // shape_5.
            if (i != 4 && i != 6) {
                int drawable = getResources().getIdentifier("shape_" + i, "drawable", getPackageName());
                int drawable_preview = getResources().getIdentifier("th_" + i, "drawable", getPackageName());
                shapeArray.add(drawable);
                shapePreviewList.add(drawable_preview);
            }
        }

        maskDrawable = shapeArray.get(0);
        rvShapes.setAdapter(new ShapeAdapter(shapePreviewList, this));
    }

    /**
     * The result keeps crop pixels only where the mask is opaque; any exception is printed and the
     * touch view keeps its previous image.
     */
    private void drawShapeBlur() {
        try {
            // A shape that would run past the right or bottom edge is pushed back inside on that
            // axis.
            if (shapePosition[0] + shapeSize[0] > orignalResizedBitmap.getWidth()) {
                // For example, with a photo width of 1080 and a shape width of 300, x = 900
                // becomes 780.
                shapePosition[0] = orignalResizedBitmap.getWidth() - shapeSize[0];
            }
            if (shapePosition[1] + shapeSize[1] > orignalResizedBitmap.getHeight()) {
                shapePosition[1] = orignalResizedBitmap.getHeight() - shapeSize[1];
            }
            // Negative positions are clamped for the crop only, so x = -40 crops from column 0
            // while shapePosition keeps -40.
            int cropX = shapePosition[0] < 0 ? 0 : shapePosition[0];
            int cropY = shapePosition[1] < 0 ? 0 : shapePosition[1];
            // Bitmap.createBitmap throws when the region leaves the photo, such as a shape taller
            // than the photo; the catch below absorbs it.
            Bitmap croppedBitmap = Bitmap.createBitmap(orignalResizedBitmap, cropX, cropY, shapeSize[0], shapeSize[1]);
            result = Bitmap.createBitmap(shapeSize[0], shapeSize[1], Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas();
            tempCanvas.setBitmap(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // DST_IN keeps what is already on the canvas, scaled by the alpha of what is drawn
            // next.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            if(mask==null) {
                Log.d("AA","mask null");
            }
            // The crop must be drawn before the mask so DST_IN has pixels to cut.
            tempCanvas.drawBitmap(croppedBitmap, 0, 0, null);
            tempCanvas.drawBitmap(mask, 0, 0, paint);
            touchImageView.setImageBitmapOnly(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The mask is rebuilt at the current shapeSize, so a new shape keeps the old size and
        // position.
        maskDrawable = shapeArray.get(position);
        mask = BitmapFactory.decodeResource(getResources(), maskDrawable);
        mask = Bitmap.createScaledBitmap(mask, shapeSize[0], shapeSize[1], false);
        mask = Utils.createTrimmedBitmap(mask);
        drawShapeBlur();
    }

    @Override
    public void onClick(View view) {
        // An analytics failure is ignored so it never stops the save.
        try {
            Answers.getInstance().logCustom(new CustomEvent("Shape Blur saved"));
        } catch (Exception ignored) {
        }
        // Each click starts a new task and replaces the one the ad listener will use.
        imgSaveProcess = new SaveFinalImage();
        imgSaveProcess.execute();
    }

    /**
     * Blurs the bitmap it is given with BlurBuilder at the strength captured when it is built, off
     * the main thread, then shows the result as the background.
     */
    private class BlurImage extends AsyncTask<Bitmap, Void, Bitmap> {

        private int blur;

        public BlurImage(int blur) {
            this.blur = blur;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // params[0] is the mutable copy the caller made, so the sharp photo is left untouched.
            return BlurBuilder.blur(ShapeBlurActivity.this, params[0], blur);
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            orignalBlurBitmap = result;
            ivBackground.setImageBitmap(orignalBlurBitmap);
        }
    }

    /**
     * Forwards every event to the touch view and consumes it by returning true.
     */
    private class OnTouchListner implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            // The move is passed on first, so the shape position read from the matrix is the
            // one this event gives.
            touchImageView.onTouchEvent(motionEvent);
            // Only moves redraw; down and up events are just forwarded.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                float[] values = new float[9];
                touchImageView.getImageMatrix().getValues(values);
                shapePosition[0] = (int) values[2];
                shapePosition[1] = (int) values[5];
                drawShapeBlur();
            }
            return true;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background composite and
     * write; window touches are blocked in between.
     */
    private class SaveFinalImage extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog;
        private String imageFilePath;
        private MediaScannerConnection msConn;

        @Override
        protected void onPreExecute() {
            ShapeBlurActivity.this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressDialog = ProgressDialog.show(ShapeBlurActivity.this, "", "Saving, please wait...", true, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Uses whatever the background shows: the blur if a blur task has finished,
                // otherwise the sharp photo from initComponents.
                Bitmap blurImage = ((BitmapDrawable) ivBackground.getDrawable()).getBitmap();
                Bitmap resultBitmap = Bitmap.createBitmap(blurImage.getWidth(),
                        blurImage.getHeight(), blurImage.getConfig());
                Canvas tempCanvas = new Canvas(resultBitmap);
                tempCanvas.drawBitmap(blurImage, new Matrix(), null);
                // The shape piece is drawn through the touch view's own matrix, so its placement
                // and scale match that view.
                tempCanvas.drawBitmap(((BitmapDrawable) touchImageView.getDrawable()).getBitmap(), touchImageView.matrix, null);
                savePhoto(resultBitmap);
                return true;
            } catch (Exception ignored) {
                // Any exception, including a failed write in savePhoto, reports the save as
                // failed.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();
            ShapeBlurActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            if (!success) {
                Toast.makeText(ShapeBlurActivity.this, "Photo not saved !", Toast.LENGTH_SHORT).show();
                return;
            }
            // When showIfLoaded returns true, the saved notice waits for the ad's onAdClosed;
            // otherwise it shows now.
            if (!myAdsActivity.showIfLoaded(1)) {
                showPreviewSaved();
            }
        }

        /**
         * The first time, a dialog explains where saved photos are; after that, a toast and
         * PhotoSavedPopup show the file path.
         */
        public void showPreviewSaved(){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ShapeBlurActivity.this);
            if (!pref.getBoolean("isFirstSaveMessageShowen", false)) {
                AlertDialog.Builder bdlg = new AlertDialog.Builder(ShapeBlurActivity.this);
                bdlg.setTitle("Saved !")
                        .setMessage("To view the saved photo, you can go to 'My Work' section on main menu screen")
                        .setPositiveButton("OK, got it", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ShapeBlurActivity.this);
                                SharedPreferences.Editor edt = prefs.edit();
                                // The flag is written only from the OK button, so a dialog closed
                                // any other way appears again on the next save.
                                edt.putBoolean("isFirstSaveMessageShowen", true).apply();
                            }
                        });
                bdlg.show();
            } else {
                Toast.makeText(ShapeBlurActivity.this, "Photo saved !", Toast.LENGTH_SHORT).show();
                PhotoSavedPopup.showPopup(imageFilePath, getSupportFragmentManager());
            }
        }


        /**
         * Builds a file name by joining month (zero-based in Calendar), day, year, hour, minute
         * and second without separators, writes the bitmap as PNG, recycles it and starts a media
         * scan.
         */
        void savePhoto(Bitmap bmp) throws IOException {
            File imageFileFolder = new File(Environment.getExternalStorageDirectory(), Utils.FolderName);
            // The mkdir result is not checked; if the folder is missing, opening the stream throws
            // and the save fails.
            imageFileFolder.mkdir();
            Calendar c = Calendar.getInstance();
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(c.get(Calendar.MONTH)));
            sb.append(String.valueOf(c.get(Calendar.DATE)));
            sb.append(String.valueOf(c.get(Calendar.YEAR)));
            sb.append(String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
            sb.append(String.valueOf(c.get(Calendar.MINUTE)));
            sb.append(String.valueOf(c.get(Calendar.SECOND)));
            File imageFile = new File(imageFileFolder, sb.toString() + ".png");
            imageFilePath = imageFile.getPath();
            // A write that fails throws to doInBackground, which reports the save as failed.
            imageFile.createNewFile();
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + imageFile);
                }
                out.flush();
            }
            // The composite was made only for this write and is shown nowhere, so it can be freed
            // here.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            scanPhoto(imageFile.toString());
        }

        /**
         * connect returns before the scanner is ready; ScanPhotoConnection scans once connected
         * and disconnects when the scan completes.
         */
        void scanPhoto(String imageFileName) {
            msConn = new MediaScannerConnection(ShapeBlurActivity.this, new ScanPhotoConnection(imageFileName));
            msConn.connect();
        }

        class ScanPhotoConnection implements MediaScannerConnection.MediaScannerConnectionClient {
            final String imageFileName;

            ScanPhotoConnection(String imageFileName) {
                this.imageFileName = imageFileName;
            }

            @Override
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
            }
        }
    }
}
