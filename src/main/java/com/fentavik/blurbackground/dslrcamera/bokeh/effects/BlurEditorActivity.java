/*
 * Loads the photo named by the "uri" extra, fits it to the screen width, and keeps two bitmaps:
 * the sharp one, which sharpPaint's shader reads, and a blurred one built off the main thread by
 * BlurImage. drawResult combines them by copying the blur and filling every circle in paintedPath
 * from the sharp photo at the same coordinates. Touches add circles to that path and, once a
 * result exists, draw them into it at once. A blur bar change starts a fresh BlurImage, whose
 * result replaces the blur and redraws all circles. Save writes result as a PNG, then scans it and
 * shows the popup.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.BlurBuilder;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.BrushSizeView;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.PhotoSavedPopup;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Blur: the photo from the "uri" extra is shown blurred, and the finger paints the sharp photo
 * back in circles of the brush size. Save writes the picture as shown into Utils.FolderName.
 */
public class BlurEditorActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    private ImageView ivEditor;
    private BrushSizeView brushSizeView;
    private SeekBar sbBlur;
    private SeekBar sbBrushSize;
    private Bitmap orignalResizedBitmap;
    private Bitmap orignalBlurBitmap;
    /**
     * Null until the first blur arrives; onTouch draws into it in place, and drawResult replaces
     * it with a fresh copy.
     */
    private Bitmap result;
    private Paint sharpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // every painted circle, so that a new blur keeps what was painted
    private Path paintedPath = new Path();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_editor);

        ivEditor = findViewById(R.id.ivEditor);
        brushSizeView = findViewById(R.id.brushSizeView);
        sbBlur = findViewById(R.id.sbBlur);
        sbBrushSize = findViewById(R.id.sbBrushSize);

        Point mainViewSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(mainViewSize);
        Bitmap bitmap = null;
        try {
            // A missing or unreadable photo throws here, and the activity closes before any
            // listener is wired.
            bitmap = Utils.compressBitmap(Uri.parse(getIntent().getStringExtra("uri")), this);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Photo could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        orignalResizedBitmap = Utils.resizeBitmapByCanvas(bitmap, mainViewSize.x, bitmap.getHeight());
        // The shader works in canvas coordinates, so any shape drawn with sharpPaint is filled
        // with the sharp pixels at the same position: a circle at (100, 100) shows the sharp photo
        // around (100, 100). CLAMP repeats the edge pixels for shapes that reach past the bitmap.
        sharpPaint.setShader(new BitmapShader(orignalResizedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        ivEditor.setImageBitmap(orignalResizedBitmap);

        ivEditor.setOnTouchListener(this);
        sbBlur.setOnSeekBarChangeListener(this);
        sbBrushSize.setOnSeekBarChangeListener(this);
        findViewById(R.id.ivSave).setOnClickListener(this);
        // The task gets a mutable copy, so whatever BlurBuilder does to its input never reaches
        // the bitmap the shader reads.
        new BlurImage(sbBlur.getProgress()).execute(orignalResizedBitmap.copy(orignalResizedBitmap.getConfig(), true));
    }

    private void drawResult() {
        // A fresh copy each time means a new blur level starts unpainted, and repainting the whole
        // path restores every stroke, including those made before any blur existed.
        result = orignalBlurBitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawPath(paintedPath, sharpPaint);
        ivEditor.setImageBitmap(result);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The progress is the circle's radius in pixels: at 20, a touch at (100, 100) covers x
        // from 80 to 120.
        int brushSize = sbBrushSize.getProgress();
        // Down, move and up each add a circle, and it is kept even while result is null, so
        // drawResult can draw it later.
        paintedPath.addCircle(motionEvent.getX(), motionEvent.getY(), brushSize, Path.Direction.CW);
        if (result != null) {
            new Canvas(result).drawCircle(motionEvent.getX(), motionEvent.getY(), brushSize, sharpPaint);
            ivEditor.invalidate();
        }
        brushSizeView.centerx = motionEvent.getX();
        brushSizeView.centery = motionEvent.getY();
        brushSizeView.setVisibility(motionEvent.getAction() == MotionEvent.ACTION_UP ? View.GONE : View.VISIBLE);
        brushSizeView.setSize(brushSize);
        // Returning true keeps the rest of the gesture's events coming to this listener.
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for calls to setProgress, since fromUser is not checked.
        if (seekBar == sbBrushSize) {
            brushSizeView.setSize(progress);
        } else {
            // One task starts per change; AsyncTask.execute runs tasks one after another by
            // default, so the last level set is the last result drawn.
            new BlurImage(progress).execute(orignalResizedBitmap.copy(orignalResizedBitmap.getConfig(), true));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == sbBrushSize) {
            brushSizeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // This hides the preview for either bar, though only the brush bar shows it.
        brushSizeView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), Utils.FolderName);
        imageFileFolder.mkdir();
        Calendar c = Calendar.getInstance();
        File imageFile = new File(imageFileFolder, "" + c.get(Calendar.MONTH) + c.get(Calendar.DATE) + c.get(Calendar.YEAR)
                + c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) + ".png");
        // A failure to open the file and a false from compress both end in the catch, with a toast
        // and no scan or popup. The stream is closed before the scan.
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            if (!result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + imageFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Photo not saved !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Lets the media store list the new file.
        MediaScannerConnection.scanFile(this, new String[]{imageFile.getPath()}, null, null);
        PhotoSavedPopup.showPopup(imageFile.getPath(), getSupportFragmentManager());
    }

    private class BlurImage extends AsyncTask<Bitmap, Void, Bitmap> {

        private int blur;

        BlurImage(int blur) {
            this.blur = blur;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return BlurBuilder.blur(BlurEditorActivity.this, params[0], blur);
        }

        @Override
        protected void onPostExecute(Bitmap blurred) {
            orignalBlurBitmap = blurred;
            drawResult();
        }
    }
}
