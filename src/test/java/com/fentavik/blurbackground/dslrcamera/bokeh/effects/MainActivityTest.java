/*
 * Checks that each menu button opens its screen and that the two blur buttons set
 * SelectedBlurType. It also checks the rate-us start count, its reset by the negative button, and
 * the store link and flag set by the positive one.
 */
package com.fentavik.blurbackground.dslrcamera.bokeh.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.FolderActivity;
import com.fentavik.blurbackground.dslrcamera.bokeh.effects.screens.MyWorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Intent click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the intent the click started, taken from the activity's shadow.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuSetsTheBlurTypeAndOpensItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Shape Blur comes first, so the value leaves its default of 1 before Blur must set it
        // back; the static field keeps its value between clicks.
        assertEquals(FolderActivity.class.getName(), click(activity, R.id.btnShapeBlur).getComponent().getClassName());
        assertTrue(MainActivity.SelectedBlurType != 1);
        assertEquals(FolderActivity.class.getName(), click(activity, R.id.btnBlur).getComponent().getClassName());
        assertEquals(1, MainActivity.SelectedBlurType);
        assertEquals(MyWorkActivity.class.getName(), click(activity, R.id.btnMyWork).getComponent().getClassName());
    }

    @Test
    public void rateUsIsSilentTwiceThenAsksAndLaterResetsTheCount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int start = 1; start <= 2; start++) {
            // Each setup is a fresh start; the count stays in default shared preferences between
            // starts.
            Robolectric.buildActivity(MainActivity.class).setup();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a posted message, so the looper must run
        // before the preferences change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getInt("appUsedCount", -1));

        // A stored count of 2 makes the next start the one that asks, as the third start did
        // above.
        prefs.edit().putInt("appUsedCount", 2).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for this package and records rateus as true.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("rateus", false));
    }
}
