package com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.annotation.RequiresApi;

public class BlurBuilder {
    private static final float BITMAP_SCALE = 0.4f;
    private static final float BLUR_RADIUS = 7.5f;

    /**
     * Blurs a copy of the image with RenderScript.
     * The radius must be above 0 and at most 25, otherwise the image is returned unchanged.
     * The image is also returned unchanged when memory runs out.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blur(Context context, Bitmap image, float radius) {

        // ScriptIntrinsicBlur accepts radii only in (0, 25], so values outside that range skip
        // RenderScript entirely.
        if(radius<=0 || radius>25) return image;

        RenderScript rs = null;
        try {
            // Input and output need separate allocations; the blur reads from image and writes
            // into this copy.
            Bitmap outputBitmap = Bitmap.createBitmap(image);


            rs = RenderScript.create(context);
            // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
            ScriptIntrinsicBlur blur =
                    ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            Allocation tmpIn = Allocation.createFromBitmap(rs, image);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);

            //Set blur radius
            blur.setRadius(radius);

            blur.setInput(tmpIn);
            blur.forEach(tmpOut);

            // forEach writes only into the allocation; this copies the result back into the
            // bitmap.
            tmpOut.copyTo(outputBitmap);



            tmpIn.destroy();
            tmpOut.destroy();
            rs.destroy();
            blur.destroy();

            return outputBitmap;
        }catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught; other RenderScript failures propagate to the
            // caller.
            e.printStackTrace();
            // Destroying the context also frees the script and allocations made in it.
            if (rs != null) {
                rs.destroy();
            }
            return image;
        }
    }
}
