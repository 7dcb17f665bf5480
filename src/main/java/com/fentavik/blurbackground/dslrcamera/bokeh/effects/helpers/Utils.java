/*
 * Static helpers for image and app chores. They decode and compress a photo, check and request
 * runtime permissions, and show a rate-us prompt that is gated by launch counts in the default
 * shared preferences. They also crop a bitmap to its non-transparent content and stretch it back
 * to full size, and downscale a bitmap to fit a target size. The only state shared between calls
 * is the preference keys "rateus" and "appUsedCount".
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

public class Utils {

    public static final String FolderName = "Blur Editor";


    public static Bitmap compressBitmap(Uri uri, Context context) throws IOException {
        // The Uri's string form is used directly as a file path, so the Uri must hold a bare path.
        File actualImageFile = new File(uri.toString());
        // A file that is missing or cannot be decoded is reported as an IOException.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read here. BitmapFactory leaves outWidth at -1 when the file cannot
        // be decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(actualImageFile.getPath(), bounds);
        if (bounds.outWidth <= 0) {
            throw new IOException("Cannot decode " + actualImageFile);
        }

        return new Compressor(context)
                .compressToBitmap(actualImageFile);


    }

    public static boolean hasPermissions(Context  context, String[] permissions) {
        // Below API 23, permissions are granted at install, so the method returns true. A null
        // context, a null array or an empty array also gives true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {


            for (String permission : permissions) {
                    // The first permission that is not granted ends the check with false.
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                        return false;
                    }
            }
        }

        return true;
    }

    public static void requestToPermissions(Context context, String[] permissions, int requestId) {
        if(!hasPermissions(context,permissions)) {
            // The context is cast to Activity, so it must be one. The result comes back to that
            // activity's onRequestPermissionsResult with requestId.
            ActivityCompat.requestPermissions
                    ((Activity) context,
                            permissions,
                            requestId);
        }
    }

    public static void showRateusDialog(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // After "RATE NOW" has been tapped once, the dialog never appears again.
        if(prefs.getBoolean("rateus", false)){
            return;
        }
        String message = "If you enjoy using this app, take a moment to rate us 5 stars. Thank you for your support";

        // The count goes 0→1, then 1→2, and those calls return early. The third call sees 2 and
        // shows the dialog. "LATER" resets the count to 0, so the next two calls skip again.
        if(prefs.getInt("appUsedCount",0) <2) {
            int usedCount = prefs.getInt("appUsedCount",0)+1;
            prefs.edit().putInt("appUsedCount",usedCount).apply();

            return;
        }

            new AlertDialog.Builder(context)
                    .setTitle("Rate us")
                    .setMessage(message)
                    .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putBoolean("rateus", true).apply();
                            String packageName = context.getPackageName();
                            try {
                                // The market scheme opens the store app. If nothing handles it,
                                // the web page URL is tried instead.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                        }
                    })
                    .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putInt("appUsedCount", 0).apply();
                            dialog.dismiss();
                        }
                    }).create().show();
        }

    //Trim Bitmap removed tranparent pixels around
    public static Bitmap createTrimmedBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();

        int i, j;

        // Right and bottom are margins counted from the far edges. Starting every bound at the
        // full size marks "nothing found yet".
        int left = imgWidth, right = imgWidth, top = imgHeight, bottom = imgHeight;

		 /*      top
		 *     ____________
		 * left|             |right
		 *     |             |
		 *     |_____________|
		 *        bottom

		 *
		 */

        for(i=0; i<imgWidth; i++) {
            // Columns are scanned one pixel at a time with getPixel, so the cost is width × height
            // calls.
            for(j=0; j<imgHeight; j++) {
                // Only a pixel whose value is exactly 0 counts as empty. A pixel with zero alpha
                // but non-zero colour counts as content.
                if(bmp.getPixel(i, j) != Color.TRANSPARENT) {
                   if(i<left) left = i;
                    // Example: in a 10-pixel-wide image with opaque pixels in columns 2 to 6, left
                    // ends at 2 and right at 10-1-6=3, giving a crop width of 5.
                    if(imgWidth-1-i<right) right = imgWidth-1-i;
                    if(j<top) top = j;
                    if(imgHeight-1-j <bottom) bottom = imgHeight-1-j ;
                }
            }
        }
        Log.d("ShapeBlur", "left:"+left+" right:"+right+" top:"+top+" bottom:"+bottom);

        // If every pixel is transparent, the bounds stay at full size and there is nothing to trim.
        if (left == imgWidth) {
            return bmp;
        }
        // For example, a 10×10 image with left 2, right 3, top 1 and bottom 4 gives a 5×5 crop
        // starting at (2, 1).
        Bitmap cutOutBitmap = Bitmap.createBitmap(bmp, left, top, imgWidth - left - right, imgHeight - top - bottom);


        // The crop is stretched back to the original size without filtering, so a crop with a
        // different aspect ratio comes out distorted.
        return Bitmap.createScaledBitmap(cutOutBitmap, imgWidth, imgHeight, false);


    }

    public static Bitmap resizeBitmapByCanvas(Bitmap bitmap, int w, int h) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float sizeW=0;
        float sizeH=0;

        // Landscape images fit to w and ignore h. Portrait or square images fit to h. For example,
        // 1000×500 with w = 400 gives 400×200.
        if(bw>bh) {
            sizeW = w;
            sizeH = (sizeW * bh) / bw;
        } else {
            sizeH = h;
            sizeW = (sizeH * bw) / bh;
        }

        // Images are never enlarged: if the computed size is larger on either side, the original
        // is returned.
        if (sizeW > bw || sizeH > bh) {
            return bitmap;

        }
        // The float sizes are truncated to whole pixels here.
        Bitmap b = Bitmap.createBitmap((int) sizeW, (int) sizeH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        float scaleX = sizeW / bw;
        // Because sizeH equals bh times scaleX in both branches, top comes out as zero, apart from
        // rounding.
        float top = (sizeH- bh*scaleX)/2;
        Paint paint = new Paint();

        paint.setFilterBitmap(true);

        Matrix m = new Matrix();
        m.postTranslate(0, top);
        // preScale puts the scale before the translation, so the image is scaled first and then
        // shifted down by top.
        m.preScale(scaleX, scaleX);

        canvas.drawBitmap(bitmap, m, paint);

        return b;
    }
}
