/*
 * Drives BlurEditorActivity through Robolectric with real pixels. The first case makes strokes at
 * two brush sizes and changes the blur, checks pixels inside and outside the strokes, and saves a
 * file that must match the screen. The second checks that an unreadable photo closes the editor,
 * and that a failed write shows the error toast and no popup.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEditorActivityTest {

    /**
     * Sends a down, a move 20 px to the right and an up, so onTouch adds a circle at (x, y) and
     * two at (x + 20, y).
     */
    private static void stroke(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + 20, y, 0));
    }

    private static BlurEditorActivity open(String path) {
        // Runs AsyncTask work at once on the calling thread, so the blur is ready when the main
        // looper is idled for onPostExecute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlurEditorActivity.class).putExtra("uri", path);
        BlurEditorActivity activity = Robolectric.buildActivity(BlurEditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void paintedStrokesComeBackSharpAndAreSaved() throws Exception {
        File file = TestPhotos.stripes(320, 480);
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        BlurEditorActivity activity = open(file.getPath());
        ImageView editor = activity.findViewById(R.id.ivEditor);
        SeekBar brushSize = activity.findViewById(R.id.sbBrushSize);

        brushSize.setProgress(20);
        stroke(editor, 100, 100);
        brushSize.setProgress(60);
        // The circles are now radius 20 at (100, 100) and (120, 100), and radius 60 at (100, 300)
        // and (120, 300).
        stroke(editor, 100, 300);
        ((SeekBar) activity.findViewById(R.id.sbBlur)).setProgress(5);
        // The new blur level starts another BlurImage; idling runs its onPostExecute, whose
        // drawResult repaints every circle.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) editor.getDrawable()).getBitmap();
        // (125, 110) is about 11 px from (120, 100), inside radius 20; (100, 350) is 50 px from
        // (100, 300), inside radius 60.
        for (int[] sharp : new int[][]{{100, 100}, {125, 110}, {100, 350}}) {
            assertEquals(photo.getPixel(sharp[0], sharp[1]), shown.getPixel(sharp[0], sharp[1]));
        }
        // (100, 150) is 50 px from (100, 100) and about 54 from (120, 100), outside radius 20;
        // (250, 300) is 130 px from (120, 300), outside radius 60.
        for (int[] blurred : new int[][]{{100, 150}, {200, 100}, {250, 300}}) {
            assertNotEquals(photo.getPixel(blurred[0], blurred[1]), shown.getPixel(blurred[0], blurred[1]));
        }

        activity.findViewById(R.id.ivSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), Utils.FolderName).listFiles();
        assertEquals(1, saved.length);
        // The saved PNG must hold exactly the pixels on screen.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(shown));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("POPUP"));
    }

    @Test
    public void anUnreadablePhotoOrAFailedSaveIsNotTakenForSuccess() throws Exception {
        // No file exists at that path, so loading throws and the activity finishes.
        assertTrue(open("/missing.jpg").isFinishing());

        // a file where the save folder belongs, so the photo cannot be written
        new File(Environment.getExternalStorageDirectory(), Utils.FolderName).createNewFile();
        // Beside the plain file, mkdir fails and opening the output stream throws, which takes the
        // catch path.
        BlurEditorActivity activity = open(TestPhotos.stripes(320, 480).getPath());
        activity.findViewById(R.id.ivSave).performClick();
        assertEquals("Photo not saved !", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("POPUP"));
    }
}
