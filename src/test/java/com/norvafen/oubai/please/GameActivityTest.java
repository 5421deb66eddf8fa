/*
 * Drives GameActivity under Robolectric, starting it from the menu's start button and feeding it
 * picks from a real MontherList. The main looper is advanced by hand, so clip endings, reply
 * delays and animations happen at known times. Every clip reports one second, so a round as the
 * tests time it runs: the picked clip (1000 ms), a 500 ms wait before the girl's reply, the reply
 * clip, and about 800 ms more before repeat is enabled again. The idle amounts below are sums of
 * these. Tests read and set the game's fields, such as progress and tryCount, directly to force
 * rare cases.
 */
package com.norvafen.oubai.please;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /** Every clip lasts one second. */
    private static final int CLIP = 1000;

    private GameActivity game;
    /**
     * Texts of the MontherList array, indexed like the rows that pick() taps.
     */
    private String[] lines;
    /**
     * The girl's reply texts; the tests expect reply N to play the clip girlN.
     */
    private String[] replies;

    @Before
    public void openGameFromMenu() {
        // frames, and so animations, follow the test's clock
        ShadowChoreographer.setPaused(true);
        // Every data source reports a 1000 ms duration and no preparation delay, so each clip
        // completes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CLIP, 0));
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.startGame).performClick();
        // Built from the intent the menu's click produced, so the game gets the same launch intent
        // the menu sends.
        game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Lets two seconds pass so anything posted at startup, such as the banner's load result,
        // has run before a test begins.
        idle(2000);
        lines = game.getResources().getStringArray(R.array.MontherList);
        replies = game.getResources().getStringArray(R.array.girl_list);
    }

    /** Moves the clock in small steps, so that what a clip's end starts runs at its own time. */
    private static void idle(long millis) {
        // Steps of at most 10 ms; for example, 25 ms runs as 10, 10 and 5. A callback that an
        // earlier callback scheduled then fires near its own due time instead of being lumped into
        // one long idle.
        for (long step = 0; step < millis; step += 10)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - step)));
    }

    /** Taps the player, taps line N in MontherList (or Back, for -1) and hands its result back. */
    private void pick(int line) {
        game.findViewById(R.id.player).performClick();
        // The player's click must have started MontherList for a result; this reads that request.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        MontherList list = Robolectric.buildActivity(MontherList.class, request.intent).setup().get();
        if (line < 0) {
            // Back leaves MontherList with RESULT_CANCELED and no data.
            list.onBackPressed();
        } else {
            // MontherList sets a bare ListView as its content, so it is the only child of
            // android.R.id.content.
            ListView view = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
            // Position and id both equal the line, which runs the item click listener as a tap on
            // that row would.
            view.performItemClick(null, line, line);
        }
        // Delivers MontherList's result code and data to the game as the system would after the
        // list finishes.
        shadowOf(game).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Picks line N and lets its clip end and the girl's reply start. */
    private void pickUntilReply(int line) {
        pick(line);
        // CLIP covers the picked line's clip; the extra 500 ms covers the wait before the girl's
        // reply starts.
        idle(CLIP + 500);
    }

    private DataSource clip(String name) {
        return DataSource.toDataSource(game, Uri.parse("android.resource://com.norvafen.oubai.please/raw/" + name));
    }

    private static boolean playing(MediaPlayer player, DataSource clip) {
        // A player counts only if it is playing and its data source is that clip, so a finished
        // clip or a different one fails.
        return player.isPlaying() && shadowOf(player).getDataSource().equals(clip);
    }

    private int resourceOf(View view) {
        // Robolectric records which resource a drawable came from; this tells which image a view's
        // background was set to.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pickedLineShowsAndPlays() {
        pick(7);
        assertEquals(lines[7], game.montherText.getText().toString());
        assertTrue(playing(game.mPlayer, clip("item7")));

        idle(5000);
        // After the clip has ended, backing out of the list must keep the earlier text and start
        // no clip.
        pick(-1);
        assertEquals(lines[7], game.montherText.getText().toString());
        assertFalse(game.mPlayer.isPlaying());

        // Making item8 fail to load must surface as a toast starting with "Error01:".
        ShadowMediaPlayer.addException(clip("item8"), new IOException("no clip"));
        pick(8);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error01:"));
    }

    @Test
    public void roundTakesTryMovesBarAndGirlReplies() {
        game.repeat.performClick(); // off until a reply ends
        pick(12);
        idle(CLIP);
        // One round costs one try, leaving 4. Once the clip ends, the bar must either be 0 or lie
        // between 12 and 35.
        assertEquals(4, game.tryCount);
        assertTrue(game.progress == 0 || (game.progress >= 12 && game.progress <= 35));

        // The label, bar and reply only update 500 ms later, together with girl4 starting; repeat
        // stays disabled while the reply plays.
        idle(500);
        assertEquals("عدد المحاولات : 4", game.tries.getText().toString());
        assertEquals(game.getResources().getColor(R.color.darkGray), game.tries.getCurrentTextColor());
        assertEquals(game.progress, game.progressBar.getProgress());
        assertEquals(replies[4], game.girlText.getText().toString());
        assertTrue(playing(game.mGirlPlayer, clip("girl4")));
        assertFalse(game.repeat.isEnabled());

        // Repeat comes back about 800 ms after the reply clip ends.
        idle(CLIP + 800);
        assertTrue(game.repeat.isEnabled());
    }

    @Test
    public void repliesFollowTheLine() {
        // Each pair is a line and the reply it must get. Progress is reset to 0 before each pick
        // so no earlier round's bar value carries into the next.
        int[][] fixed = {{0, 0}, {12, 4}, {18, 5}, {19, 8}, {21, 6}, {22, 7}, {26, 6}, {27, 6}};
        for (int[] lineAndReply : fixed) {
            game.progress = 0;
            pickUntilReply(lineAndReply[0]);
            assertEquals(replies[lineAndReply[1]], game.girlText.getText().toString());
            // Waits out the reply and the cooldown so the next pick starts with no clip playing.
            idle(CLIP + 800);
        }
        pickUntilReply(5);
        assertTrue(Arrays.asList(replies).subList(0, 3).contains(game.girlText.getText().toString()));
    }

    @Test
    public void barNeverGoesBelowZero() {
        // Enough tries that the loop never runs out of them and loses to the joker.
        game.tryCount = 1000;
        boolean clamped = false;
        // The bar's move varies, so up to 80 rounds are tried until one that starts at 0 also ends
        // at 0. Every round must end either at 0 or at 12 and above, never below zero.
        for (int round = 0; round < 80 && !clamped; round++) {
            game.progress = 0;
            pick(1);
            idle(CLIP);
            assertTrue(game.progress == 0 || game.progress >= 12);
            clamped = game.progress == 0;
            // Waits out the 500 ms gap, the reply and the cooldown before the next pick.
            idle(500 + CLIP + 800);
        }
        assertTrue(clamped);
    }

    @Test
    public void fullBarWins() {
        // One full round first; then the loop sets the bar to 100 before each pick until a round
        // leaves it there.
        pickUntilReply(1);
        idle(CLIP + 800);
        game.tryCount = 1000;
        for (int round = 0; round < 40 && game.progress < 100; round++) {
            game.progress = 100;
            pick(1);
            idle(CLIP);
            // Only a round that did not win needs its reply and cooldown waited out before the
            // next pick.
            if (game.progress < 100)
                idle(500 + CLIP + 800);
        }
        // 500 ms after the winning clip ends, reply 3 plays as girl3, the main player plays the
        // wining clip and the heart is shown with an animation.
        idle(500);
        assertEquals(replies[3], game.girlText.getText().toString());
        assertTrue(playing(game.mGirlPlayer, clip("girl3")));
        assertTrue(playing(game.mPlayer, clip("wining")));
        assertEquals(View.VISIBLE, game.wonHeart.getVisibility());
        assertTrue(game.wonHeart.getAnimation() != null);

        // After the win, both buttons stay disabled, so no further round can start.
        idle(5000);
        assertFalse(game.player.isEnabled());
        assertFalse(game.repeat.isEnabled());
    }

    @Test
    public void usedUpTriesLoseToTheJoker() {
        List<String> jokerLines = Arrays.asList(game.callJocker);
        // With a single try, the first round uses it up.
        game.tryCount = 1;
        pickUntilReply(1);
        idle(CLIP + 800);
        // Once the reply and cooldown are over, the game shows one of the callJocker lines and
        // plays a clip with both buttons disabled.
        assertTrue(jokerLines.contains(game.montherText.getText().toString()));
        assertTrue(game.mPlayer.isPlaying());
        assertFalse(game.player.isEnabled());
        assertFalse(game.repeat.isEnabled());
        assertEquals(R.drawable.montheer_sad, resourceOf(game.player));

        // About one clip plus 500 ms later, the game starts JokerActivity and finishes itself;
        // building JokerActivity checks that its layout inflates.
        idle(CLIP + 500);
        Intent joker = shadowOf(game).getNextStartedActivity();
        assertEquals(JokerActivity.class.getName(), joker.getComponent().getClassName());
        assertTrue(game.isFinishing());
        Robolectric.buildActivity(JokerActivity.class, joker).setup();
    }

    @Test
    public void line25EndsTheRoundAtOnce() {
        pickUntilReply(25);
        assertEquals(View.VISIBLE, game.thugLife.getVisibility());
        assertTrue(game.thugLife.getAnimation() != null);
        assertEquals(R.drawable.girl_sad, resourceOf(game.girl));
        assertEquals(R.drawable.broken_heart, shadowOf(game.smallHeart.getDrawable()).getCreatedFromResId());
        assertTrue(game.mthugLife.isPlaying());
        assertFalse(game.player.isEnabled());
        assertFalse(game.repeat.isEnabled());
        assertFalse(game.mGirlPlayer.isPlaying());
    }

    @Test
    public void repeatReplaysTheLastPickOnlyWhenNoClipPlays() {
        // Pressing repeat while item3 is still playing must do nothing: after both clips, the
        // count is still the single pick's 4.
        pick(3);
        idle(100);
        game.repeat.performClick();
        idle(CLIP + 500 + CLIP + 800);
        assertEquals(4, game.tryCount);
        assertTrue(game.repeat.isEnabled());

        game.repeat.performClick();
        assertEquals(lines[3], game.montherText.getText().toString());
        assertTrue(playing(game.mPlayer, clip("item3")));
        idle(CLIP + 500 + CLIP + 800);
        assertEquals(3, game.tryCount);
        assertTrue(game.repeat.isEnabled());
    }

    @Test
    public void backStopsTheClips() {
        pickUntilReply(3);
        assertTrue(game.mGirlPlayer.isPlaying());
        // Back must finish the game and stop both the playing reply and the main player.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertFalse(game.mGirlPlayer.isPlaying());
        assertFalse(game.mPlayer.isPlaying());
    }

    @Test
    public void failedBannerGivesWayToTheAdPage() {
        WebView page = game.findViewById(R.id.myAdWebView);
        // After the banner's load failure, the banner view is GONE and the WebView shows
        // MainActivity.adLink, which must be the bundled asset page.
        assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(MainActivity.adLink, shadowOf(page).getLastLoadedUrl());
        assertEquals("file:///android_asset/ad.html", MainActivity.adLink);

        // Returning true means the WebView does not load the link itself; the game must instead
        // start an ACTION_VIEW intent for it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/"));
        Intent outside = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/", outside.getDataString());

        // adLink is static and was set when the menu started, so it is nulled here and restored by
        // hand below. With no link, the page stays hidden.
        MainActivity.adLink = null;
        GameActivity noLink = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(100);
        assertEquals(View.GONE, noLink.findViewById(R.id.myAdWebView).getVisibility());

        MainActivity.adLink = game.getString(R.string.ad_link);
        ConnectivityManager connectivity = game.getSystemService(ConnectivityManager.class);
        // With no active network, the page stays hidden and loads nothing even though a link is
        // set.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameActivity offline = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(100);
        page = offline.findViewById(R.id.myAdWebView);
        assertEquals(View.GONE, page.getVisibility());
        assertNull(shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void storagePermissionIsAskedForWithCode1991() {
        // Without the permission, the check returns false and shows a dialog. The dialog's
        // positive button must request WRITE_EXTERNAL_STORAGE with request code 1991.
        assertFalse(game.isStoragePermissionGranted());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1991, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Once the permission is granted on the shadow application, the same check returns true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(game.isStoragePermissionGranted());
    }
}
