// Stand-in for RenderScript, a device feature: Robolectric shadows (registered in robolectric.properties)
// for the calls BlurBuilder makes, doing a plain box blur of the input pixels by the radius. Without them
// Robolectric's RenderScript writes an all-transparent bitmap.
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.BaseObj;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

public class RenderScriptShadows {

    @Implements(RenderScript.class)
    public static class ShadowRenderScript {
        @Implementation
        protected static RenderScript create(Context context) {
            return Shadow.newInstanceOf(RenderScript.class);
        }

        @Implementation
        protected void destroy() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(BaseObj.class)
    public static class ShadowBaseObj {
        @Implementation
        protected void destroy() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(Element.class)
    public static class ShadowElement extends ShadowBaseObj {
        @Implementation
        protected static Element U8_4(RenderScript rs) {
            return Shadow.newInstanceOf(Element.class);
        }
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation extends ShadowBaseObj {
        private Bitmap bitmap;

        @Implementation
        protected static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
            Allocation allocation = Shadow.newInstanceOf(Allocation.class);
            ((ShadowAllocation) Shadow.extract(allocation)).bitmap = bitmap;
            return allocation;
        }

        @Implementation
        protected void copyTo(Bitmap target) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            target.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        @Implementation
        protected void destroy() {
        }

        @Implementation
        protected void finalize() {
        }
    }

    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowScriptIntrinsicBlur extends ShadowBaseObj {
        private float radius;
        private Bitmap input;

        @Implementation
        protected static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
            return Shadow.newInstanceOf(ScriptIntrinsicBlur.class);
        }

        @Implementation
        protected void setRadius(float radius) {
            // Any radius is stored without a range check, unlike Android, whose
            // ScriptIntrinsicBlur.setRadius throws for a radius outside 0 < r ≤ 25.
            this.radius = radius;
        }

        @Implementation
        protected void setInput(Allocation allocation) {
            input = ((ShadowAllocation) Shadow.extract(allocation)).bitmap;
        }

        @Implementation
        protected void forEach(Allocation output) {
            int w = input.getWidth(), h = input.getHeight(), r = Math.round(radius);
            int[] pixels = new int[w * h];
            input.getPixels(pixels, 0, w, 0, 0, w, h);
            // Two box passes, one horizontal and one vertical, instead of the Gaussian kernel of
            // Android's ScriptIntrinsicBlur, so blurred pixel values differ from a device's.
            pixels = boxBlur(boxBlur(pixels, w, h, r, true), w, h, r, false);
            ((ShadowAllocation) Shadow.extract(output)).bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        /** Averages each channel over 2r+1 pixels along one axis, the edge pixel repeated. */
        private static int[] boxBlur(int[] src, int w, int h, int r, boolean horizontal) {
            int[] dst = new int[src.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int[] sum = new int[4];
                    for (int k = -r; k <= r; k++) {
                        int p = horizontal ? src[y * w + Math.max(0, Math.min(w - 1, x + k))]
                                : src[Math.max(0, Math.min(h - 1, y + k)) * w + x];
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (p >>> (8 * c)) & 0xff;
                        }
                    }
                    for (int c = 0; c < 4; c++) {
                        dst[y * w + x] |= (sum[c] / (2 * r + 1)) << (8 * c);
                    }
                }
            }
            return dst;
        }
    }
}
