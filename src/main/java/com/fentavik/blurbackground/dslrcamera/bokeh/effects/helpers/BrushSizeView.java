/*
 * Draws one filled, anti-aliased black circle at (centerx, centery), using width as its radius.
 * Callers set the centre through the public fields and the radius through setSize. Only setSize
 * calls invalidate, so a change to centerx or centery alone shows up at the next redraw. All three
 * constructors run init, so every instance starts with the same density-based defaults.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Timer;

public class BrushSizeView extends View {

    public float centerx, centery, width;
    private int density;
    private DisplayMetrics metrics;

    private boolean showSize = false;
    Timer timer;

    Handler myHandler = new Handler();

    public BrushSizeView(Context context) {
        super(context);
        init();
    }

    public BrushSizeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrushSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        metrics = getResources().getDisplayMetrics();
        // The cast truncates the density, so 2.75 becomes 2 and the default circle sits at (400,
        // 400) pixels with radius 20.
        density = (int)metrics.density;
        centerx = 200*density;
        centery = 200*density;
        width = 10*density;
        timer = new Timer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        // Width is passed as the radius, so the circle's diameter is twice the value given to
        // setSize.
        canvas.drawCircle(centerx, centery, width , paint);
    }

    public void setSize(float width) {
        this.width = width;
        showSize = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer from init lets its background thread end when the view leaves the
        // window.
        timer.cancel();
    }

}
