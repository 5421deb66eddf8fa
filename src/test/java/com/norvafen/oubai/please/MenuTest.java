/*
 * Starts MainActivity from the manifest's launch intent and checks where each menu button leads,
 * that the how-to text scrolls, and the share flow with and without the storage permission.
 * Robolectric records each started intent instead of opening the screen, so every next screen is
 * built by hand from the intent the menu produced.
 */
package com.norvafen.oubai.please;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity menu;

    @Before
    public void startTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher is MainActivity, so the tests start where a device
        // would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Each call takes the next recorded intent, so buttons must be clicked and read one at a time
     * in the same order.
     */
    private Intent open(int buttonId) {
        menu.findViewById(buttonId).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void menuOpensEachScreen() {
        assertEquals(GameActivity.class.getName(), open(R.id.startGame).getComponent().getClassName());
        assertEquals(HowToPlayActivity.class.getName(), open(R.id.howToPlay).getComponent().getClassName());
        assertEquals(ShareActivity.class.getName(), open(R.id.share).getComponent().getClassName());
    }

    @Test
    public void howToPlayScrollsItsText() {
        // Built from the intent the button produced, then checked for the text resource and a
        // scrolling movement method.
        HowToPlayActivity howToPlay = Robolectric.buildActivity(HowToPlayActivity.class, open(R.id.howToPlay)).setup().get();
        TextView text = howToPlay.findViewById(R.id.howToPlayTv);
        assertEquals(howToPlay.getString(R.string.how_to_play_text), text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }

    private ShareActivity shareLine(int line) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open(R.id.share)).setup().get();
        // ShareActivity inherits MontherList's content, a bare ListView that is the only child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, line, line);
        // Runs whatever the click posted, such as the dialog or the chooser start, before the
        // caller inspects the activity.
        shadowOf(getMainLooper()).idle();
        return share;
    }

    @Test
    public void sharedLineSendsItsClip() throws Exception {
        // Granting first makes onLinePicked skip the dialog and go straight to the copy and share.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShareActivity share = shareLine(3);

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, so the test unwraps it to
        // check the type and stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("audio/"));
        Uri clip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", clip.getScheme());

        // Reading the shared Uri back through the content resolver and comparing it with raw item3
        // byte for byte shows the copy is complete.
        try (InputStream sent = share.getContentResolver().openInputStream(clip);
             InputStream item3 = share.getResources().openRawResource(R.raw.item3)) {
            assertArrayEquals(item3.readAllBytes(), sent.readAllBytes());
        }
    }

    @Test
    public void shareAsksForStorageFirst() {
        // Without the grant, the tap only shows the permission dialog and starts nothing.
        ShareActivity share = shareLine(3);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
