/*
 * Robolectric tests of ShapeBlurActivity with native graphics, run on a striped 320 by 480 photo.
 * @Before opens the activity on that file and keeps a decoded copy, so that shown pixels can be
 * compared with the original. The tests cover pinching and dragging the sharp shape, blurring the
 * background with the slider, choosing another shape, and saving. The save paths end in a dialog,
 * a share popup or a failure toast. AsyncTask work runs at once, and idle() runs whatever it posts
 * to the main looper.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.ShapeTouchImageView;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.ShapeBlurActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeBlurActivityTest {

    private Bitmap photo;
    private ShapeBlurActivity activity;

    @Before
    public void openPhoto() throws Exception {
        // Background work of AsyncTasks runs at once on the calling thread; the results it posts
        // wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File file = TestPhotos.stripes(320, 480);
        photo = BitmapFactory.decodeFile(file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShapeBlurActivity.class).putExtra("uri", file.getPath());
        activity = Robolectric.buildActivity(ShapeBlurActivity.class, intent).setup().get();
        // Lets the blur and the shape cut that setup started finish before any test looks at the
        // views.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast.
     */
    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private void touch(View view, int action, float x, float y) {
        // A one-pointer event at (x, y) with down time 0 and no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A touch of one finger at each of the given x, 240. */
    private void fingers(View view, int action, float... xs) {
        // Pointer ids run 0 to n-1 in the order of xs.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xs[i];
            places[i].y = 240;
        }
        // After the pointers come meta state 0, button state 0, x and y precision 1, then device
        // 0, edge flags 0, source 0 and flags 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pinchResizesTheShapeOverTheSamePhoto() {
        View shape = activity.findViewById(R.id.ivTouchView);
        fingers(shape, MotionEvent.ACTION_DOWN, 10f);
        // Puts pointer index 1 into the action's index bits, so the event reads as the second
        // finger going down.
        fingers(shape, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f, 310f);
        // Five moves take the fingers from 300 apart to 60 and 260, which is 200 apart, so the
        // pinch shrinks the shape.
        for (int step = 1; step <= 5; step++) {
            fingers(shape, MotionEvent.ACTION_MOVE, 10f + 10 * step, 310f - 10 * step);
        }
        Bitmap cut = shown(R.id.ivTouchView);
        // The shape starts 300 wide, so a smaller width shows that the pinch resized it.
        assertTrue(cut.getWidth() < 300);
        // the cut is drawn at the matrix's translation, over the same part of the photo
        float[] drawnAt = new float[9];
        ((ShapeTouchImageView) shape).matrix.getValues(drawnAt);
        // Values 2 and 5 of the matrix are its x and y translation. The cut's pixel (100, 100)
        // must therefore match the photo's pixel that lies at that offset plus 100.
        assertEquals(photo.getPixel((int) drawnAt[2] + 100, (int) drawnAt[5] + 100), cut.getPixel(100, 100));
    }

    @Test
    public void backgroundIsBlurredByTheSlider() {
        Bitmap blurred = shown(R.id.ivBackground);
        // The background is already blurred once setup has idled.
        assertNotEquals(photo.getPixel(100, 100), blurred.getPixel(100, 100));

        ((SeekBar) activity.findViewById(R.id.sbBlur)).setProgress(2);
        idle();
        assertNotEquals(blurred.getPixel(100, 100), shown(R.id.ivBackground).getPixel(100, 100));
        ((SeekBar) activity.findViewById(R.id.sbBlur)).setProgress(0);
        idle();
        assertEquals(photo.getPixel(100, 100), shown(R.id.ivBackground).getPixel(100, 100));
    }

    @Test
    public void anotherShapeChangesTheCut() {
        // Shifting right by 24 leaves the alpha, and the initial shape's corner is fully
        // transparent.
        assertEquals(0, shown(R.id.ivTouchView).getPixel(3, 3) >>> 24);
        RecyclerView shapes = activity.findViewById(R.id.rvShapes);
        assertEquals(45, shapes.getAdapter().getItemCount());
        // Laying the list out at 320 by 64 binds the holder needed at position 1.
        shapes.measure(0, 0);
        shapes.layout(0, 0, 320, 64);
        shapes.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The cut's top-left lies at (10, 90) on the photo, so its pixel (3, 3) is photo pixel
        // (13, 93).
        assertEquals(photo.getPixel(3 + 10, 3 + 90), shown(R.id.ivTouchView).getPixel(3, 3));
    }

    @Test
    public void draggedShapeIsSavedSharpOverTheBlurThenDialogThenPopup() {
        View shape = activity.findViewById(R.id.ivTouchView);
        // The drag moves by (-10, +90).
        touch(shape, MotionEvent.ACTION_DOWN, 160, 240);
        touch(shape, MotionEvent.ACTION_MOVE, 150, 330);
        touch(shape, MotionEvent.ACTION_UP, 150, 330);
        // the shape, 300 wide, started centred at (10, 90); it stops at the left and bottom edges
        assertEquals(photo.getPixel(150, 330), shown(R.id.ivTouchView).getPixel(150, 150));

        activity.findViewById(R.id.ivSave).performClick();
        idle();
        // Reads the first file listed in the save folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), Utils.FolderName).listFiles();
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        // Points (150, 330) and (40, 420) lie inside the shape, which spans x 0 to 300 and y 180
        // to 480, so they stay sharp. Point (150, 120) lies above it and is blurred.
        assertEquals(photo.getPixel(150, 330), file.getPixel(150, 330));
        assertEquals(photo.getPixel(40, 420), file.getPixel(40, 420));
        assertNotEquals(photo.getPixel(150, 120), file.getPixel(150, 120));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved !", shadowOf(dialog).getTitle().toString());
        // Confirming the dialog must leave the window touchable again, with FLAG_NOT_TOUCHABLE
        // cleared.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A second save must show a toast and a DialogFragment tagged "POPUP" rather than the
        // dialog.
        activity.findViewById(R.id.ivSave).performClick();
        idle();
        assertEquals("Photo saved !", ShadowToast.getTextOfLatestToast());
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("POPUP");
        popup.getView().findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared image must be a content URI from the app's provider whose last segment names
        // a file in the save folder.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.fentavik.blurbackground.dslrcamera.bokeh.effects.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertTrue(Arrays.asList(saved[0].getParentFile().list()).contains(stream.getLastPathSegment()));

        // Sharing leaves the activity open; only Done finishes it.
        assertFalse(activity.isFinishing());
        popup.getView().findViewById(R.id.tvDone).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadablePhotoOrAFailedSaveIsNotTakenForSuccess() throws Exception {
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), ShapeBlurActivity.class).putExtra("uri", "/missing.jpg");
        // A path that cannot be decoded makes the activity finish during setup.
        assertTrue(Robolectric.buildActivity(ShapeBlurActivity.class, missing).setup().get().isFinishing());

        // a file where the save folder belongs, so the photo cannot be written
        new File(Environment.getExternalStorageDirectory(), Utils.FolderName).createNewFile();
        // With a plain file at the folder's path, the save must end with no dialog showing, a
        // failure toast and a touchable window.
        activity.findViewById(R.id.ivSave).performClick();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Photo not saved !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
