/*
 * Follows a saved photo from the menu. My Work lists the save folder newest first, and a tap on
 * the first cell opens ImagePreviewActivity with that file's path. The preview's Share, Blur and
 * Shape Blur buttons each pass the same file on. An empty grid before any save is checked first.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.helpers.Utils;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.ImagePreviewActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.MyWorkActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.ShapeBlurActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    private static Intent clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views whose text contains the given string, ignoring case, and clicks the
        // first one found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void savedPhotosNewestFirstOpenThePreviewWhichSharesAndEdits() throws Exception {
        MyWorkActivity beforeAnySave = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        // The folder does not exist yet, so the list is empty.
        assertEquals(0, ((RecyclerView) beforeAnySave.findViewById(R.id.rvGallery)).getAdapter().getItemCount());
        File folder = new File(Environment.getExternalStorageDirectory(), Utils.FolderName);
        folder.mkdir();
        File older = new File(folder, "older.jpg");
        File newer = new File(folder, "newer.jpg");
        older.createNewFile();
        newer.createNewFile();
        // Only the order matters: 2000000 is later than 1000000, so newer must sort first.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);

        Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = clickText(menu, "My Work");
        MyWorkActivity myWork = Robolectric.buildActivity(MyWorkActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = myWork.findViewById(R.id.rvGallery);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Without a measure and layout the RecyclerView binds no cells, and there would be no view
        // holder to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 1000);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent preview = shadowOf(myWork).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The extra holds the plain path of newer.jpg, the newest file.
        assertEquals(newer.getPath(), preview.getStringExtra("uri"));

        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        Intent chooser = clickText(activity, "Share");
        // Share sends a chooser, and the wrapped intent carries the file as a content URI from the
        // app's provider rather than as a file path.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.fentavik.blurbackground.dslrcamera.bokeh.effects.provider", stream.getAuthority());
        assertEquals("newer.jpg", stream.getLastPathSegment());

        // Blur and Shape Blur forward the same plain path to their editors as the "uri" extra.
        Intent blur = clickText(activity, "Blur");
        assertEquals(BlurEditorActivity.class.getName(), blur.getComponent().getClassName());
        assertEquals(newer.getPath(), blur.getStringExtra("uri"));
        Intent shapeBlur = clickText(activity, "Shape Blur");
        assertEquals(ShapeBlurActivity.class.getName(), shapeBlur.getComponent().getClassName());
        assertEquals(newer.getPath(), shapeBlur.getStringExtra("uri"));
    }
}
