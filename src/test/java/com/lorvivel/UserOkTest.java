/*
 * Tests the UserOk launcher's consent flow with Robolectric. After a 3-second delay it shows an
 * AlertDialog unless consent for the current version code is stored in the "privacy" preferences,
 * and leaving before the delay shows nothing. Accepting stores consent and version 1 and starts
 * Pay while finishing. The neutral button opens the agreement page and shows a fresh dialog, while
 * refusing stores false and finishes without starting anything. showPrivacy's custom dialog is
 * checked for coloured, clickable key phrases, D-pad handling, and its enter and exit buttons.
 */
package com.lorvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.renlazo.tp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserOkTest {
    /**
     * The page that every agreement link and the neutral button must open.
     */
    private static final String AGREEMENT = "http://203.0.113.10:8086/privacy/user_agreement.html";

    /**
     * Builds and resumes the activity, then advances the main looper 3 s so the delayed consent
     * check runs.
     */
    private UserOk launch() {
        UserOk activity = Robolectric.buildActivity(UserOk.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Idles after the click so whatever the button posts to the main looper has run before the
     * caller checks.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences prefs(UserOk activity) {
        return activity.getSharedPreferences("privacy", 0);
    }

    /**
     * Consumes the next started intent, so a second call passes only if another activity was
     * started.
     */
    private void assertOpensGame(UserOk activity) {
        assertEquals(Pay.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedConsentOpensTheGameAtOnce() {
        UserOk first = launch();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs(first).getBoolean(UserOk.SP_PRIVACY, false));
        assertEquals(1L, prefs(first).getLong(UserOk.SP_VERSION_CODE, 0));
        assertOpensGame(first);

        // Forgets the remembered dialog so the null below refers to the second launch only;
        // preferences survive, so that launch starts with the consent the first one stored.
        ShadowDialog.reset();
        UserOk again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensGame(again);
    }

    @Test
    public void leavingBeforeTheDelayShowsNoDialog() {
        // pause, stop and destroy all run before the looper is advanced, so the 3 s delay ends
        // with the activity already destroyed.
        UserOk activity = Robolectric.buildActivity(UserOk.class).setup().pause().stop().destroy().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementAndExitButtonsAndOlderConsent() {
        UserOk activity = Robolectric.buildActivity(UserOk.class).setup().get();
        // Consent stored with version 0 is older than the version 1 that accepting writes, and the
        // dialog is still expected to appear.
        prefs(activity).edit().putBoolean(UserOk.SP_PRIVACY, true).putLong(UserOk.SP_VERSION_CODE, 0).commit();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AGREEMENT, view.getDataString());
        // A different dialog object must be showing, so the neutral button is expected to lead to
        // a new dialog instead of keeping the first.
        AlertDialog shownAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, shownAgain);
        assertTrue(shownAgain.isShowing());

        click(shownAgain, AlertDialog.BUTTON_NEGATIVE);
        // A default of true makes the assert fail if the key is absent, so refusing must write
        // false explicitly, along with version 1.
        assertFalse(prefs(activity).getBoolean(UserOk.SP_PRIVACY, true));
        assertEquals(1L, prefs(activity).getLong(UserOk.SP_VERSION_CODE, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customPrivacyDialog() {
        UserOk activity = Robolectric.buildActivity(UserOk.class).setup().get();
        UserOk.showPrivacy(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = dialog.findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        String key1 = activity.getString(R.string.privacy_tips_key1);
        String key2 = activity.getString(R.string.privacy_tips_key2);
        // key1 must be red and key2 blue, matched in that order through i.
        int[] colours = {activity.getColor(R.color.colorRed), activity.getColor(R.color.colorBlue)};
        int i = 0;
        for (String key : new String[]{key1, key2}) {
            // Each key phrase is located by its first occurrence in the whole text, and spans are
            // looked up over exactly that range.
            int start = text.toString().indexOf(key);
            ForegroundColorSpan[] colour = text.getSpans(start, start + key.length(), ForegroundColorSpan.class);
            assertEquals(colours[i++], colour[0].getForegroundColor());
            text.getSpans(start, start + key.length(), ClickableSpan.class)[0].onClick(tips);
            // Both phrases are expected to open the same agreement address.
            assertEquals(AGREEMENT, shadowOf(activity).getNextStartedActivity().getDataString());
        }

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // After a D-pad right press the tips text is expected to take key1's red colour.
        assertEquals(colours[0], tips.getCurrentTextColor());

        dialog.findViewById(R.id.btn_enter).performClick();
        assertTrue(prefs(activity).getBoolean(UserOk.SP_PRIVACY, false));
        assertOpensGame(activity);

        // A second activity checks the exit button from fresh state, and the default of true again
        // proves that false was written.
        UserOk other = Robolectric.buildActivity(UserOk.class).setup().get();
        UserOk.showPrivacy(other);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertFalse(prefs(other).getBoolean(UserOk.SP_PRIVACY, true));
        assertTrue(other.isFinishing());
    }
}
