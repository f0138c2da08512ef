/*
 * Checks through Robolectric that TvSdk.showDialog shows a dialog on each of its first three calls
 * and counts them in the "open" int of the "data" preferences. It also checks that Back leaves the
 * dialog open, that Enter or D-pad centre closes it, and that a fourth call shows nothing.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TvSdkTest {

    @Test
    public void helpShowsOnTheFirstThreeCallsAndClosesOnEnterOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int i = 1; i <= 3; i++) {
            TvSdk.showDialog(activity);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The counter must equal the loop index after each call (1, then 2, then 3), so every
            // call is expected to add exactly one.
            assertEquals(i, activity.getSharedPreferences("data", 0).getInt("open", 0));
            dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(dialog.isShowing());
            // Round 1 closes with Enter and rounds 2 and 3 with D-pad centre, so both closing keys
            // are covered.
            int key = i == 1 ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_DPAD_CENTER;
            dialog.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertFalse(dialog.isShowing());
        }
        // reset() forgets the latest dialog, so the null below shows the fourth call made no
        // dialog rather than finding an old one.
        ShadowDialog.reset();
        TvSdk.showDialog(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
