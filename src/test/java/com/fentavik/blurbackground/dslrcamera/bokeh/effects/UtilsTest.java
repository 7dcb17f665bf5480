/*
 * Tests the bitmap helpers in Utils with native graphics: trimming transparent borders from a
 * shape mask, and scaling a bitmap down to fit a box.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    @Test
    public void trimmedShapeKeepsEveryOpaqueColumnAndRow() {
        Bitmap mask = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // An opaque 5 by 5 block at x 2 to 6 and y 3 to 7, with its right column and bottom row
        // red and the rest green.
        for (int x = 2; x <= 6; x++) {
            for (int y = 3; y <= 7; y++) {
                mask.setPixel(x, y, x == 6 || y == 7 ? Color.RED : Color.GREEN);
            }
        }
        Bitmap trimmed = Utils.createTrimmedBitmap(mask);
        // The result must start at the block's green corner and show red at x 9 of row 0 and at y
        // 9 of column 0.
        assertEquals(Color.GREEN, trimmed.getPixel(0, 0));
        assertEquals(Color.RED, trimmed.getPixel(9, 0));
        assertEquals(Color.RED, trimmed.getPixel(0, 9));
        // nothing opaque: nothing to trim
        Bitmap empty = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // A fully transparent mask comes back with its width of 10 kept.
        assertEquals(10, Utils.createTrimmedBitmap(empty).getWidth());
    }

    @Test
    public void resizeFitsTheLongerSideAndNeverUpscales() {
        Bitmap landscape = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The longer side fits its limit and the other side keeps the ratio. So 200 by 100 within
        // 100 by 999 gives 100 by 50, and 100 by 200 within 999 by 100 gives 50 wide.
        Bitmap fitted = Utils.resizeBitmapByCanvas(landscape, 100, 999);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());
        Bitmap portrait = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        assertEquals(50, Utils.resizeBitmapByCanvas(portrait, 999, 100).getWidth());
        // A bitmap that already fits, 200 tall against 400, is returned as the same object, not a
        // copy.
        assertSame(portrait, Utils.resizeBitmapByCanvas(portrait, 999, 400));
    }
}
