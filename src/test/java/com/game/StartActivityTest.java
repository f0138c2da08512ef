/*
 * Checks that StartActivity shows a help image with a loaded bitmap as the first content child,
 * ignores keys other than Enter and D-pad center, and on those two keys consumes the event, starts
 * Pay and finishes. A fresh activity is built for each key because the first one finishes.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvivel.Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void showsHelpAndEntersTheGameOnConfirmKeysOnly() {
        for (int key : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER}) {
            StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            ImageView help = (ImageView) content.getChildAt(0);
            assertNotNull(((BitmapDrawable) help.getDrawable()).getBitmap());

            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());

            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertEquals(Pay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
