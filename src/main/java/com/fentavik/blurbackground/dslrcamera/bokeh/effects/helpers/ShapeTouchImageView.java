package com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the sharp shape over the blurred photo, drawn through matrix. A drag moves it and a pinch
 * resizes it, always inside backgroundImageSize. The matrix holds only a translation between
 * gestures: a pinch sets its scale while ScaleChangeListener cuts the shape anew at that size.
 */
public class ShapeTouchImageView extends ImageView {

    public interface ScaleChangeListener {
        void onScaleChange();
    }

    public Matrix matrix = new Matrix();
    public int[] backgroundImageSize = new int[2];
    private ScaleChangeListener scaleChangeLis;
    private ScaleGestureDetector scaleDetector;
    private Bitmap shape;
    private float lastX, lastY;

    public ShapeTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setScaleChangeLis(ScaleChangeListener scaleChangeLis) {
        this.scaleChangeLis = scaleChangeLis;
    }

    /**
     * Sets the bitmap and keeps the matrix; the first one is placed centred in backgroundImageSize.
     */
    public void setImageBitmapOnly(Bitmap bitmap) {
        if (shape == null) {
            matrix.setTranslate((backgroundImageSize[0] - bitmap.getWidth()) / 2, (backgroundImageSize[1] - bitmap.getHeight()) / 2);
        }
        shape = bitmap;
        setImageBitmap(bitmap);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float[] values = new float[9];
                    matrix.getValues(values);
                    moveTo(values[2] + event.getX() - lastX, values[5] + event.getY() - lastY, shape.getWidth(), shape.getHeight());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        return true;
    }

    private void scaleBy(float scale) {
        float[] values = new float[9];
        matrix.getValues(values);
        int width = shape.getWidth();
        int height = shape.getHeight();
        int newWidth = (int) (scale * width);
        int newHeight = (int) (scale * height);
        if (newWidth < 1 || newHeight < 1 || newWidth > backgroundImageSize[0] || newHeight > backgroundImageSize[1]) {
            return;
        }
        // scaled about the shape's centre; the listener cuts the shape at the new size
        moveTo(values[2] + (width - newWidth) / 2f, values[5] + (height - newHeight) / 2f, newWidth, newHeight);
        matrix.preScale(scale, scale);
        if (scaleChangeLis != null) {
            scaleChangeLis.onScaleChange();
        }
        matrix.getValues(values);
        matrix.setTranslate(values[2], values[5]);
        setImageMatrix(matrix);
    }

    /**
     * Translates to whole pixels, keeping a shape of the given size inside backgroundImageSize.
     */
    private void moveTo(float x, float y, int width, int height) {
        x = Math.max(0, Math.min(Math.round(x), backgroundImageSize[0] - width));
        y = Math.max(0, Math.min(Math.round(y), backgroundImageSize[1] - height));
        matrix.setTranslate(x, y);
        setImageMatrix(matrix);
    }
}
