/*
 * Drives NinjaActivity under Robolectric on a landscape 800x480 screen, with the game's loop and
 * animator threads running for real while the main looper is idled by hand. Tests steer by tapping
 * screen coordinates, poll view fields from the test thread until a condition holds, and reach
 * private sound, player and ad objects through reflection. Before writing game state directly, a
 * test stops the loop with stopLoop() so the loop thread cannot overwrite it; @After stops the
 * loop and both animators so no thread outlives the test.
 */
package com.pelvadex.ninjaescape.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class NinjaActivityTest {
    ActivityController<NinjaActivity> controller;
    NinjaActivity activity;
    NinjaView view;

    @Before
    public void start() {
        // Runs before the activity is built, so any media player it prepares finds sound lengths.
        NinjaLauncher.tellMediaInfo();
        controller = Robolectric.buildActivity(NinjaActivity.class).setup();
        activity = controller.get();
        view = activity.ninjaView;
        idle();
    }

    @After
    public void stopThreads() throws InterruptedException {
        stopLoop();
        view.runner.stop();
        view.roller.stop();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stopLoop() throws InterruptedException {
        // join blocks until the loop thread ends, and the tests count on paused causing that; a
        // loop that kept running would hang here.
        view.paused = true;
        view.gameLoop.join();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every millisecond for up to ten seconds, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
    }

    void touch(int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void startRun() throws InterruptedException {
        tap(400, 200);
        waitFor(() -> view.progress > 100);
    }

    void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }

    boolean played(int sound) {
        SoundPool pool = ReflectionHelpers.getField(view, "soundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    boolean runLoopPlaying() {
        MediaPlayer player = ReflectionHelpers.getField(view, "runPlayer");
        return player != null && player.isPlaying() && player.isLooping();
    }

    String startedUri() {
        // Takes the next started activity off the shadow's queue, so each call sees the next
        // launch; with none started, this fails on null.
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    /** Runs into a low block and waits for the end screen. */
    void die() throws InterruptedException {
        startRun();
        // Puts a type 1 block close in front; the run then goes on until the collision marks the
        // view dead.
        view.obstacleTypes[0] = 1;
        view.obstacleX[0] = 100;
        waitFor(() -> view.dead);
        // Draws only once deathFrame has reached 7; the tests after die() expect the end screen to
        // be shown by then.
        waitFor(() -> view.deathFrame >= 7);
        draw();
    }

    @Test
    public void startShowsTheMenuFullScreenAndRequestsAnInterstitial() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(800, view.width);
        assertEquals(480, view.height);
        assertTrue(view.onMenu);
        assertFalse(view.paused);
        assertTrue(runLoopPlaying());
        InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        // The stub interstitial loads on the spot, so a() is true as soon as the activity has
        // requested an ad.
        assertTrue(ad.a());
    }

    @Test
    public void touchOnTheMenuStartsAFreshRun() throws InterruptedException {
        int frame = view.runner.frameIndex;
        tap(400, 200);
        assertFalse(view.onMenu);
        assertTrue(played(R.raw.click));
        waitFor(() -> view.score == 2);
        waitFor(() -> view.runner.frameIndex != frame);
        assertTrue(view.obstacleX[0] < 1600);
        waitFor(() -> view.score > 2);
    }

    @Test
    public void rollLastsFiftyTwoTicks() throws InterruptedException {
        startRun();
        // A press on the lower left puts the view in a roll, with jumpState and slideState both 1.
        touch(MotionEvent.ACTION_DOWN, 100, 400);
        assertEquals(1, view.jumpState);
        assertEquals(1, view.slideState);
        waitFor(() -> view.jumpState == 0);
        // The roll count is read the moment jumpState returns to 0, so it has to stay at 52 there
        // and not be reset.
        assertEquals(52, view.rollFrame);
        touch(MotionEvent.ACTION_UP, 100, 400);
        assertEquals(0, view.slideState);
    }

    @Test
    public void jumpClimbsToItsCapAndFallsBack() throws InterruptedException {
        startRun();
        touch(MotionEvent.ACTION_DOWN, 700, 400);
        assertEquals(2, view.jumpState);
        assertTrue(played(R.raw.jump));
        int[] highest = new int[1];
        // Sampling every millisecond may miss the exact top, so the peak is checked as above 100
        // and at most 106.
        waitFor(() -> {
            highest[0] = Math.max(highest[0], view.jumpHeight);
            return view.jumpState == 0;
        });
        assertTrue("highest " + highest[0], highest[0] > 100 && highest[0] <= 106);
        assertEquals(0, view.jumpHeight);
        assertTrue(view.rising);
    }

    @Test
    public void holdingAndDraggingTurnsIntoBoost() throws InterruptedException {
        startRun();
        touch(MotionEvent.ACTION_DOWN, 700, 400);
        // A 10-pixel drag while holding turns the hold into boost, which must last more than 5
        // frames once holding ends.
        touch(MotionEvent.ACTION_MOVE, 710, 390);
        waitFor(() -> !view.holding);
        assertTrue(view.boostFrames > 5);
        waitFor(() -> !view.rising);
        // The moment rising turns false, the height must be exactly 106, the same value the block
        // test uses for clearing.
        assertEquals(106, view.jumpHeight);
    }

    @Test
    public void pauseStopsTheRunAndPlayResumesIt() throws InterruptedException {
        startRun();
        tap(400, 420);
        assertTrue(view.paused);
        view.gameLoop.join();
        int progress = view.progress;
        // On the pause screen this spot turns sound off and stops the run-loop music, while
        // progress must not move.
        tap(720, 330);
        assertFalse(view.soundOn);
        assertFalse(runLoopPlaying());
        assertEquals(progress, view.progress);
        tap(200, 200);
        assertFalse(view.paused);
        waitFor(() -> view.progress > progress);
    }

    @Test
    public void hittingABlockEndsTheRun() throws InterruptedException {
        die();
        assertTrue(played(R.raw.fall));
        assertTrue(view.deathShown);
        assertTrue(view.deathScore > 0);
        assertEquals(view.deathScore, view.highScore);
        assertTrue(view.newGame);
    }

    @Test
    public void interstitialShowsTwoSecondsAfterTheEndScreen() throws InterruptedException {
        InterstitialAd ad = ReflectionHelpers.getField(activity, "interstitialAd");
        StringBuilder events = new StringBuilder();
        // Replaces the listener the activity gave the ad, since the stub holds only one; the log
        // then shows only the stub's own calls.
        ad.a(new AdListener() {
            public void a() {
                events.append("received ");
            }

            public void a(AdRequest.ErrorCode errorCode) {
                events.append("failed ");
            }

            public void b() {
                events.append("present ");
            }

            public void c() {
                events.append("dismiss ");
            }

            public void d() {
                events.append("leave ");
            }
        });
        die();
        // Nothing may happen in the first 1900 ms after the end screen. The next 100 ms must show
        // the ad, which the stub presents and dismisses at once, followed by a fresh load reported
        // as received.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals("", events.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("present dismiss received ", events.toString());
    }

    @Test
    public void endScreenButtons() throws InterruptedException {
        die();
        // The end-screen buttons lie along y 240: two open listing links, the third opens a
        // dialog, and the one at x 115 restarts.
        tap(305, 240);
        assertEquals("market://details?id=com.pelvadex.ninjaescape.free", startedUri());
        tap(495, 240);
        assertEquals("market://search?q=pub:\"Sample Studio\"", startedUri());
        tap(685, 240);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A high progress is set first, so the restart shows it reset: below 1000 again after
        // passing 100.
        view.progress = 5000;
        tap(115, 240);
        assertFalse(view.dead);
        waitFor(() -> view.progress > 100);
        assertTrue(view.progress < 1000);
    }

    AlertDialog pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void exitDialogButtons() {
        // Positive and neutral each open a listing link and leave the activity running; a tap at
        // 150,400 on the menu opens a dialog too, and its negative button finishes the activity.
        pressBack().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.pelvadex.ninjaescape.free", startedUri());
        pressBack().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("market://details?id=com.example.ninjaescape.pro", startedUri());
        assertFalse(activity.isFinishing());
        tap(150, 400);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundButtonAndBanners() throws InterruptedException {
        // On the menu this spot toggles sound: turning it off stops the music, and turning it on
        // again plays the click and restarts the music.
        tap(400, 400);
        assertFalse(view.soundOn);
        assertFalse(runLoopPlaying());
        tap(400, 400);
        assertTrue(view.soundOn);
        assertTrue(played(R.raw.click));
        assertTrue(runLoopPlaying());
        startRun();
        stopLoop();
        // With the loop stopped, the score set here stays put for the draw. Both a score of 100
        // and one just past a high score of 40 must play R.raw.hs, and the record is cleared
        // between them so the second check stands alone.
        view.score = 100;
        draw();
        assertTrue(played(R.raw.hs));
        SoundPool pool = ReflectionHelpers.getField(view, "soundPool");
        shadowOf(pool).clearPlayed();
        view.highScore = 40;
        view.score = 41;
        draw();
        assertTrue(played(R.raw.hs));
    }

    @Test
    public void destroyedRunComesBackPaused() throws InterruptedException {
        startRun();
        stopLoop();
        view.highScore = 7;
        // Destroying saves the run to the gogoShared preferences: bOut false, the high score, and
        // the obstacle arrays.
        controller.pause().stop().destroy();
        SharedPreferences saved = activity.getSharedPreferences("gogoShared", 0);
        assertFalse(saved.getBoolean("bOut", true));
        assertEquals(7, saved.getInt("iHighScore", 0));
        assertEquals(view.obstacleX[8], saved.getInt("goGo.iRun[8]", 0));
        start();
        assertTrue(view.paused);
        assertFalse(view.onMenu);
        assertEquals(7, view.highScore);
        assertEquals(saved.getInt("iScore", -1), view.score);
        // Obstacle x comes back 106 more than saved, so a saved 900 returns as 1006, while types
        // come back unchanged.
        assertEquals(saved.getInt("goGo.iRun[8]", 0) + 106, view.obstacleX[8]);
        assertEquals(saved.getInt("goGo.iGo[8]", 0), view.obstacleTypes[8]);
    }

    @Test
    public void pausedRunIsSavedWhenTheProcessGoesWithoutDestroy() throws InterruptedException {
        startRun();
        stopLoop();
        controller.pause();
        start();
        assertTrue(view.paused);
        assertFalse(view.onMenu);
    }

    @Test
    public void losingFocusPausesTheRunAndItsSound() throws InterruptedException {
        startRun();
        // Losing focus must pause the run and stop the run-loop music, and regaining focus must
        // start the music again.
        controller.windowFocusChanged(false);
        assertTrue(view.paused);
        assertFalse(runLoopPlaying());
        controller.windowFocusChanged(true);
        assertTrue(runLoopPlaying());
    }

    @Test
    public void blocksHitTheNinjaAtTheirHeight() throws InterruptedException {
        stopLoop();
        // type, which block of the type faces the ninja, 1 when that block is low
        int[][] blocks = {{1, 0, 1}, {2, 0, 0}, {3, 0, 1}, {3, 1, 1}, {4, 0, 1}, {5, 0, 0}, {5, 1, 0},
                {6, 0, 0}, {6, 1, 1}, {7, 0, 1}, {7, 1, 0}, {8, 0, 1}, {8, 1, 1}, {8, 2, 1}};
        for (int[] block : blocks) {
            String name = "type " + block[0] + " block " + block[1];
            view.obstacleTypes[0] = block[0];
            // Block 0 of a type sits at x 90, and each later block is moved left by two thirds of
            // a tile, so the block under test faces the same spot; with a tile of 48, block 1 sits
            // at 90-32=58.
            view.obstacleX[0] = 90 - block[1] * 2 * view.tileSize / 3;
            view.jumpState = 0;
            view.jumpHeld = false;
            // Each facing block must hit a standing ninja, hit a rolling one only when marked low,
            // never hit one at jump height 106, and never hit from x 300.
            assertTrue(name, view.checkCollision());
            view.jumpState = 1;
            assertEquals(name, block[2] == 1, view.checkCollision());
            view.jumpState = 2;
            view.jumpHeld = true;
            view.jumpHeight = 106;
            assertFalse(name, view.checkCollision());
            view.obstacleX[0] = 300;
            view.jumpState = 0;
            view.jumpHeld = false;
            assertFalse(name, view.checkCollision());
        }
        view.obstacleTypes[0] = 0;
        view.obstacleX[0] = 90;
        assertFalse(view.checkCollision());
    }

    @Test
    public void frontObstacleLeavesTheQueueAndANewOneComesBehind() throws InterruptedException {
        stopLoop();
        int[] types = view.obstacleTypes.clone();
        view.obstacleX[0] = 3;
        int[] x = view.obstacleX.clone();
        view.paused = false;
        view.gameLoop = view.new GameLoop();
        view.gameLoop.start();
        waitFor(() -> view.obstacleX[0] > 300);
        stopLoop();
        // moved is how far the queue scrolled, measured on the obstacle that was second and is now
        // first; every survivor must have shifted by it, so a second obstacle at 500 that is now
        // at 320 gives 180.
        int moved = x[1] - view.obstacleX[0];
        for (int i = 0; i < 8; i++) {
            assertEquals(types[i + 1], view.obstacleTypes[i]);
            assertEquals(x[i + 1] - moved, view.obstacleX[i]);
        }
        int type = view.obstacleTypes[8];
        // The gap to the new back obstacle, less a per-type extra (47 for types 3, 5 and 6, 94 for
        // type 8), must lie in 355..461; for example, type 8 at 1100 behind 600 gives 1100-600-94
        // = 406.
        int extra = type == 3 || type == 5 || type == 6 ? 47 : type == 8 ? 94 : 0;
        int gap = view.obstacleX[8] - view.obstacleX[7] - extra;
        assertTrue("gap " + gap, gap >= 461 - 106 && gap <= 461);
    }

    @Test
    public void frameAnimatorCyclesUntilStopped() throws InterruptedException {
        Bitmap[] frames = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        int[] advances = new int[1];
        FrameAnimator animator = new FrameAnimator(frames, () -> advances[0]++, 1);
        animator.start();
        waitFor(() -> advances[0] >= 6);
        animator.stop();
        assertNull(animator.animationThread);
        int count = advances[0];
        // Each advance moves one frame and wraps at 4, so after 6 advances the index is 2 and
        // getCurrentFrame returns frames[2].
        assertEquals(count % 4, animator.frameIndex);
        assertTrue(frames[count % 4] == animator.getCurrentFrame());
        // Sleeping 20 ms and then finding the same count proves that no advance happens after
        // stop.
        Thread.sleep(20);
        assertEquals(count, advances[0]);
    }
}
