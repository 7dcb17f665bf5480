/*
 * Writes a 320 by 480 (or any size) PNG of alternating stripes to external storage and returns the
 * file.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helper: writes a striped photo file, whose blur visibly differs from it, to external storage. */
class TestPhotos {
    static File stripes(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Cells 3 pixels wide and 5 tall alternate, as in (0,0) giving rgb(220,30,0) and
                // (3,0) giving rgb(20,200,0). The blue channel also follows x or y, so neighbours
                // differ.
                bitmap.setPixel(x, y, (x / 3 + y / 5) % 2 == 0 ? Color.rgb(220, 30, x % 256) : Color.rgb(20, 200, y % 256));
            }
        }
        // The name is fixed, so each call overwrites the same file. PNG is lossless, so the
        // decoded pixels equal the bitmap's.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
