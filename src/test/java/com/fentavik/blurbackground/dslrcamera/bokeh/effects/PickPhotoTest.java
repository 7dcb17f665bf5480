/*
 * Robolectric tests of picking a photo, backed by a fake media store that the @Before method
 * registers before each test. FolderActivity asks for both storage permissions and, once they are
 * granted, shows one cell per media bucket. Clicking a cell starts GalleryActivity with that
 * bucket's id. GalleryActivity then lists the bucket's images newest first, and a click starts the
 * editor chosen by MainActivity.SelectedBlurType, passing the path as "uri".
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.FolderActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.GalleryActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.ShapeBlurActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {

    /**
     * Order matters: assertArrayEquals compares this array, element by element, with the
     * permissions the activity requested.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's media store: rows of bucket id, bucket name, path, date added; honours bucket_id=? and date order. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Bucket "1" holds two rows dated 100 and 200, and bucket "2" holds one row dated 300, so
         * the newest image of each bucket is shot.png (300) and then new.jpg (200).
         */
        static final String[][] ROWS = {
                {"1", "Camera", "/sdcard/DCIM/old.jpg", "100"},
                {"2", "Screenshots", "/sdcard/Pictures/shot.png", "300"},
                {"1", "Camera", "/sdcard/DCIM/new.jpg", "200"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String[]> rows = new ArrayList<>();
            for (String[] row : ROWS) {
                // A null selection returns every row; a selection other than exactly "bucket_id=?"
                // matches nothing. selectionArgs is read only in that case, so args {"1"} give
                // old.jpg and new.jpg.
                if (selection == null || (selection.equals("bucket_id=?") && row[0].equals(selectionArgs[0]))) {
                    rows.add(row);
                }
            }
            // Only the exact order "date_added DESC" sorts, descending on the parsed fourth column
            // (300, 200, 100); any other order keeps ROWS order.
            if ("date_added DESC".equals(sortOrder)) {
                rows.sort((a, b) -> Long.compare(Long.parseLong(b[3]), Long.parseLong(a[3])));
            }
            // Columns follow the caller's projection, which must be non-null here.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    // _id comes from the path's hashCode, so each path keeps one int id. Any other
                    // column, date_added included, is filled with null.
                    builder.add(column.equals("bucket_id") ? row[0] : column.equals("bucket_display_name") ? row[1]
                            : column.equals("_data") ? row[2] : column.equals("_id") ? row[2].hashCode() : null);
                }
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void feedMediaStore() {
        // Registering under MediaStore.AUTHORITY sends the activities' media queries to
        // MediaStoreProvider, anew for each test.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Runs posted work first, such as adapter updates, then lays the list out at 320 by 1000.
     * Without a layout no holders are bound and findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView.ViewHolder cell(RecyclerView recyclerView, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 320, 1000);
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void foldersAskForStorageAndShowOnceGranted() {
        // No permission is granted yet, so setup ends with the activity asking for both.
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onRequestPermissionsResult(FolderActivity.MY_MULTIPLE_PERMISSION, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Denied", ShadowToast.getTextOfLatestToast());

        // The grant goes to the application as well as into the callback's results; the list then
        // holds 2 cells, one per distinct bucket id among the 3 rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(FolderActivity.MY_MULTIPLE_PERMISSION, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvGalleryFloder)).getAdapter().getItemCount());
    }

    @Test
    public void oneCellPerBucketWithItsNewestImageOpensItsGallery() {
        // Granting before the activity is built lets it load the folders during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class).setup().get();

        // Screenshots comes first because its newest date, 300, beats Camera's 200. Camera shows
        // new.jpg (200) rather than old.jpg (100).
        assertEquals(2, activity.folderList.size());
        assertEquals("/sdcard/Pictures/shot.png", activity.folderList.get(0).getImagePath());
        assertEquals("/sdcard/DCIM/new.jpg", activity.folderList.get(1).getImagePath());
        RecyclerView.ViewHolder camera = cell((RecyclerView) activity.findViewById(R.id.rvGalleryFloder), 1);
        assertEquals("Camera", ((TextView) camera.itemView.findViewById(R.id.tvFolderName)).getText().toString());

        // Position 1 is the Camera cell, so the gallery is opened with bucket id "1".
        camera.itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("BucketId"));
    }

    @Test
    public void galleryListsItsBucketNewestFirstAndOpensTheChosenEditor() {
        // The provider's filter gives bucket "1" two rows, which the gallery lists newest first.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("BucketId", "1");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, open).setup().get();

        assertEquals(2, gallery.imagesVideoList.size());
        assertEquals("/sdcard/DCIM/new.jpg", gallery.imagesVideoList.get(0).getImagePath());
        assertEquals("/sdcard/DCIM/old.jpg", gallery.imagesVideoList.get(1).getImagePath());

        String[] editors = {BlurEditorActivity.class.getName(), ShapeBlurActivity.class.getName()};
        // Type 1 must open BlurEditorActivity and type 2 ShapeBlurActivity. SelectedBlurType is
        // static, so it is set before each click; each click on position 1 (old.jpg) passes that
        // path as "uri".
        for (int type = 1; type <= 2; type++) {
            MainActivity.SelectedBlurType = type;
            cell((RecyclerView) gallery.findViewById(R.id.rvGallery), 1).itemView.performClick();
            Intent intent = shadowOf(gallery).getNextStartedActivity();
            assertEquals(editors[type - 1], intent.getComponent().getClassName());
            assertEquals("/sdcard/DCIM/old.jpg", intent.getStringExtra("uri"));
        }
        // The gallery finishes itself once it has opened an editor.
        assertTrue(gallery.isFinishing());
    }
}
