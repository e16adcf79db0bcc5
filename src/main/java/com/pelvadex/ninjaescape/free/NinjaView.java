/*
 * Runs a side-scrolling runner game inside a custom View: the ninja stays at a fixed x while nine
 * obstacle slots scroll left, and the player rolls, jumps or pauses by touching regions of the
 * bottom third of the screen. onMeasure must run first, because it derives every size from the
 * view width, loads and scales the art, builds the run and roll FrameAnimators and calls
 * resetGame, which starts the GameLoop thread. That thread advances positions, score and jump
 * physics every 15 ms, checks collisions and posts redraws, while onDraw and onTouchEvent read and
 * change the same fields from the UI thread. saveState and restoreState move the high score, sound
 * flag and an unfinished run through SharedPreferences.
 */
package com.pelvadex.ninjaescape.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * Registers itself as the listener of both FrameAnimators, so each frame change reaches
 * onFrameAdvanced and triggers a redraw.
 */
public class NinjaView extends View implements FrameAnimator.FrameListener {
	/**
	 * Cycles the running frames; built in onMeasure from the run images and drawn while jumpState
	 * is 0.
	 */
	FrameAnimator runner;
	/**
	 * Cycles the four roll frames drawn while jumpState is 1.
	 */
	FrameAnimator roller;

	/**
	 * Static, so one copy is shared by every instance; backgroundBitmap is decoded only while
	 * still null and scaled to twice the view width, so scrolling bgOffset from 0 down to -width
	 * never uncovers its right edge.
	 */
	static Bitmap pauseBitmap;
	static Bitmap backgroundBitmap;
	Bitmap jumpBitmap;
	Bitmap graveBitmap;
	Bitmap highScoreBitmap;
	private int highScoreWidth, highScoreHeight;
	private Bitmap retryBitmap, exitBitmap, rateBitmap, moreBitmap;
	Bitmap upSmallBitmap, upBigBitmap, slideSmallBitmap, slideBigBitmap,
			soundOnButtonBitmap, soundOffButtonBitmap, playButtonBitmap,
			menuSoundOnBitmap, menuSoundOffBitmap, menuExitBitmap;
	Bitmap fallFrame1, fallFrame2, fallFrame3, fallFrame4, fallFrame5,
			fallFrame6;
	private int fallWidth, fallHeight;
	private int pauseSize;
	/**
	 * Coordinates of the latest ACTION_DOWN, compared against screen regions in onTouchEvent.
	 */
	int touchX, touchY;
	private int buttonSize;
	private int graveWidth, graveHeight;
	/**
	 * Hit boxes of the four death-screen buttons, set at the end of onMeasure; the button bitmaps
	 * are drawn at their top-left corners.
	 */
	private RectF retryRect, moreRect, rateRect, exitRect;

	/**
	 * Short effects go through soundPool, looked up in soundIds by raw resource id to get the
	 * sample id that load returned; the looping run track instead uses runPlayer, and runPlaying
	 * stops playSound from starting it twice.
	 */
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
	private MediaPlayer runPlayer;
	private boolean runPlaying;
	/**
	 * colorFrame counts menu redraws so the play prompt's textColor is re-picked every 21 frames;
	 * a textColor of 0 means no color has been picked yet.
	 */
	private int colorFrame;
	private int textColor;
	Typeface textFont;
	Typeface numberFont;

	/**
	 * scale is width divided by referenceWidth, so every pixel size in onMeasure is given for an
	 * 800-pixel-wide screen; width 1200 gives scale 1.5 and tileSize 106.
	 */
	private float scale;
	private static float referenceWidth = 800;
	/**
	 * unit is a fifth of the height and sizes text and menu spacing; width and height come from
	 * onMeasure.
	 */
	int width, height, unit;
	int ninjaWidth, obstacleOffset;
	int tileSize;
	int highScore;

	/**
	 * jumpState is 0 while running, 1 while rolling and 2 while jumping; rollFrame counts roll
	 * ticks, jumpHeight is the lift above the ground line in pixels, and boostFrames is how many
	 * ticks a jump may stay pinned at its peak.
	 */
	int jumpState, rollFrame, jumpHeight, boostFrames, graveX;
	/**
	 * Nine obstacle slots ordered nearest to farthest; slot 0 is the only one tested for
	 * collision, and the arrays shift left when it scrolls past x = 0. Types 1 to 8 pick a block
	 * layout in onDraw and checkCollision; any other value is neither drawn nor hit.
	 */
	int[] obstacleTypes = new int[9];
	int[] obstacleX = new int[9];
	/**
	 * bgOffset runs from 0 down to -width; deathFrame counts fall frames up to 7; slideState picks
	 * which control hint is drawn large (1 roll, 2 jump); nextSpawn is a countdown that re-picks
	 * obstacleVariant and obstacleOffset.
	 */
	int bgOffset = 0, deathFrame = 0, slideState = 0, speedLevel = 0,
			nextSpawn = 0, obstacleVariant = 0;
	/**
	 * Loop ticks counted while the finger drags during a hold; past four of them the loop grants a
	 * 30-tick boost.
	 */
	int holdTicks = 0;
	/**
	 * newGame decides whether resetGame lays out a fresh course or continues the current one;
	 * showMenuOnStart is copied into onMenu after onMeasure's reset, and restoreState clears it so
	 * a saved run skips the menu.
	 */
	boolean holding = false, touchMoving = false, rising = true,
			touchReleased = false, jumpHeld = false,
			dead = false, graveActive = false, deathShown = false,
			onMenu = true, newGame = true, showMenuOnStart = true;
	public boolean paused = false, soundOn = true;
	/**
	 * The raw resource ids double as sound keys; playSound and stopSound handle runSoundId
	 * separately and look any other id up in soundIds.
	 */
	int clickSoundId = R.raw.click;
	int fallSoundId = R.raw.fall;
	int footstepsSoundId = R.raw.footsteps;
	int highScoreSoundId = R.raw.hs;
	int jumpSoundId = R.raw.jump;
	int runSoundId = R.raw.run;
	private Random animRandom = new Random();
	Paint paint = new Paint();
	/**
	 * Seeded from the clock and drives obstacle types, spacing and variants; animRandom only picks
	 * the menu prompt color.
	 */
	Random random = new Random(System.currentTimeMillis());
	GameLoop gameLoop = null;
	DeathAnimator deathAnimator = null;
	/**
	 * progress starts at 100 and gains 2 per loop tick off the menu, and score is progress / 50,
	 * so a new run shows 2 and gains one point every 25 ticks; deathScore keeps the score of the
	 * last death.
	 */
	int score = 0, progress = 100, deathScore = 0;

	/**
	 * Only this constructor loads sounds up front; the attribute-set constructors rely on
	 * playSound creating the pool or player when first needed.
	 */
	public NinjaView(Context context) {
		super(context);
		loadSounds();
	}

	/**
	 * The run track is created if absent, set to loop and started; exceptions from prepare are
	 * swallowed so start still runs, and runPlaying then blocks further starts until stopSound
	 * releases the player. Any other id plays once from the pool at full volume, priority 1 and
	 * normal rate, building the pool first through loadSounds if it is missing.
	 */
	private void playSound(int sound) {
		if (sound == R.raw.run) {
			Log.d("xAx", "RUN PLAY");
			if (!runPlaying) {
				try {
					if (runPlayer == null) {
						runPlayer = MediaPlayer.create(getContext(),
								R.raw.run);
					}
					runPlayer.setLooping(true);
					runPlayer.prepare();
				} catch (IllegalStateException e) {
				} catch (IOException e) {
				}
				runPlayer.start();
				runPlaying = true;
			}
		} else {
			if (soundPool == null || soundIds == null) {
				loadSounds();
			}
			float volume = 1;
			soundPool.play(soundIds.get(sound), volume, volume, 1, 0,
					1f);
		}
	}

	/**
	 * RectF.contains counts the left and top edges as inside and the right and bottom edges as
	 * outside.
	 */
	private static boolean isTouching(int inX, int inY, RectF box) {
		if (box.contains(inX, inY))
			return true;
		return false;
	}

	/**
	 * Releasing and nulling runPlayer means the next playSound for the run track builds a fresh
	 * player, and clearing runPlaying keeps that call from being skipped.
	 */
	private void stopSound(int sound) {
		if (sound == R.raw.run) {
			if (runPlayer != null && runPlaying) {
				runPlayer.stop();
				runPlayer.reset();
				runPlayer.release();
				runPlayer = null;
				runPlaying = false;
			}
		} else if (soundPool != null && soundIds != null) {
			soundPool.stop(soundIds.get(sound));
		}
	}

	/**
	 * Builds a pool of at most two simultaneous streams on the music stream and loads five effects
	 * keyed by their raw ids; the run track is not pooled but created as a MediaPlayer if absent.
	 * Calling it again replaces both the pool and the map.
	 */
	private void loadSounds() {
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<Integer, Integer>();
		soundIds.put(clickSoundId,
				soundPool.load(getContext(), R.raw.click, 1));
		soundIds.put(fallSoundId, soundPool.load(getContext(), R.raw.fall, 1));
		soundIds.put(footstepsSoundId,
				soundPool.load(getContext(), R.raw.footsteps, 1));
		soundIds.put(highScoreSoundId,
				soundPool.load(getContext(), R.raw.hs, 1));
		soundIds.put(jumpSoundId, soundPool.load(getContext(), R.raw.jump, 1));
		if (runPlayer == null) {
			runPlayer = MediaPlayer.create(getContext(), R.raw.run);
		}
	}

	public NinjaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NinjaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Uses width and tileSize from onMeasure, so it must not run before the first measure. It
	 * always clears death, jump, roll and slide state; with newGame set it also resets score,
	 * progress and speed and lays out the starting course, otherwise it keeps the score and pushes
	 * every obstacle right to give room after a pause or restore. It then restarts the loop thread
	 * and the animations.
	 */
	private void resetGame() {
		onMenu = false;
		slideState = 0;
		graveX = width;
		deathFrame = 0;
		dead = false;
		deathShown = false;
		graveActive = false;
		nextSpawn = width;
		obstacleVariant = random.nextInt(2);
		obstacleOffset = 0;
		jumpState = 0;
		rollFrame = 0;
		jumpHeight = 0;
		rising = true;
		touchReleased = false;
		holding = true;
		dead = false;
		jumpHeld = false;
		if (newGame) {
			score = 0;
			progress = 100;
			speedLevel = 0;
			boostFrames = 0;
			// Starting pattern is types 1,1,2,1,1,2,2,1,2, so a new run opens with single low and
			// single high blocks only.
			obstacleTypes[0] = obstacleTypes[1] = obstacleTypes[3] = obstacleTypes[4] = obstacleTypes[7] = 1;
			obstacleTypes[2] = obstacleTypes[5] = obstacleTypes[6] = obstacleTypes[8] = 2;
			for (int i = 0; i < 9; i++) {
				// The course starts two screen widths away with slots six tiles apart; width 800
				// and tileSize 71 give 1600, 2026, 2452 and so on.
				obstacleX[i] = width * 2 + i * 6 * tileSize;
			}
			newGame = false;
		} else {
			for (int i = 0; i < 9; i++) {
				// Shifts each slot 1.5 tiles right; tileSize 71 moves it 106 pixels.
				obstacleX[i] += ((tileSize * 3) / 2);
			}
		}
		// A finished Thread cannot be restarted, so a new GameLoop is made whenever the previous
		// one has ended.
		if (gameLoop == null || !gameLoop.isAlive()) {
			gameLoop = new GameLoop();
			gameLoop.start();
		}
		// The run animation stays stopped for a paused restore; the loop started above also exits
		// at once then, because paused is true.
		if (runner != null && !paused)
			runner.start();
		if (roller != null)
			roller.start();
	}

	// Advances the game by one tick every 15 ms until paused or dead.
	final class GameLoop extends Thread {
		public final void interrupt() {
			super.interrupt();
		}

		/**
		 * Each pass scrolls the world, applies jump physics, sleeps, tests collision and posts a
		 * redraw. Pausing sets paused and interrupts this thread; resuming always starts a new
		 * GameLoop.
		 */
		public final void run() {
			while (paused == false && dead == false) {
				// On the menu the course and background still scroll but the score stays put.
				if (!onMenu)
					progress += 2;

				// The grave marker slides 2 pixels per tick toward the left edge and stops being
				// tracked once it gets there.
				if (graveActive) {
					graveX -= 2;
					if (graveX <= 0)
						graveActive = false;
				}
				for (int i = 0; i < 9; i++) {
					// Scroll speed follows the height: height 480 moves every obstacle 5 pixels
					// per tick.
					obstacleX[i] -= height / 90;
				}
				score = progress / 50;
				// progress / 2 changes by one each tick, so in play the background moves one pixel
				// every other tick; on the menu progress is frozen and its parity decides whether
				// it moves at all, and progress 100 gives 50, even, so it stands still.
				int increment = 1;
				if ((progress / 2) % 2 == 0)
					increment = 0;

				bgOffset -= increment;
				// Wrapping at -width works because the background bitmap is twice the view width.
				if (bgOffset <= -width) {
					bgOffset = 0;
				}
				nextSpawn--;
				// Counts down from width to -2 * height / 5, then re-picks obstacleVariant from 0
				// to 2 and obstacleOffset as 0 or unit.
				if (nextSpawn <= -2 * height / 5) {
					nextSpawn = width;
					obstacleVariant = random.nextInt(3);
					obstacleOffset = random.nextInt(2);
					obstacleOffset *= unit;
				}
				// Once the nearest obstacle reaches the left edge, the slots shift down by one and
				// slot 8 gets a new type and position; the loop leaves j at 8.
				if (obstacleX[0] <= 0) {
					int  j;
					
					for (j = 0; j < 8; j++) {
						obstacleX[j] = obstacleX[j + 1];
						obstacleTypes[j] = obstacleTypes[j + 1];
					}
					// Roll 0 to 99: under 28 gives type 1, 28 to 47 type 2, 48 to 62 type 3, 63 to
					// 72 type 4; the rarer rolls give types 5, 6 and 8 only past scores 50, 70,
					// 100 and 150, otherwise falling back to 1, 2, 3 or 4. Type 7 is never
					// produced here.
					int nextType = random.nextInt(100);
					if (nextType < 28)
						obstacleTypes[8] = 1;
					else if (nextType < 48)
						obstacleTypes[8] = 2;
					else if (nextType < 63)
						obstacleTypes[8] = 3;
					else if (nextType < 73)
						obstacleTypes[8] = 4;
					else if (nextType < 82) {
						if (score > 50)
							obstacleTypes[8] = 5;
						else
							obstacleTypes[8] = 1;
					} else if (nextType < 89) {
						if (score > 70)
							obstacleTypes[8] = 6;
						else
							obstacleTypes[8] = 2;
					} else if (nextType < 96) {
						if (score > 100)
							obstacleTypes[8] = 8;
						else
							obstacleTypes[8] = 3;
					} else {
						if (score > 150)
							obstacleTypes[8] = 8;
						else
							obstacleTypes[8] = 4;
					}

					// The new slot sits 6.5 tiles past slot 7 minus a random 0 to 1.5 tiles;
					// tileSize 71 gives a gap of 355 to 461 pixels.
					nextType = random.nextInt(3 * tileSize / 2 + 1);
					obstacleX[8] = obstacleX[7] + (13 * tileSize) / 2 - nextType;
					// Since j is 8, this tests the new type itself: types 3, 5 and 6 get 2/3 tile
					// more spacing and type 8, the three-block row, 4/3 tile more, which is 47 and
					// 94 pixels at tileSize 71.
					if (obstacleTypes[8] > 2 && obstacleTypes[8] < 7 && obstacleTypes[j] != 4)
						obstacleX[8] += (2 * tileSize) / 3;
					else if (obstacleTypes[8] == 8)
						obstacleX[8] += (4 * tileSize) / 3;
				}

				// holding is set on ACTION_DOWN and in resetGame and cleared on ACTION_UP; five
				// ticks of dragging while holding clear it and set boostFrames to 30. onTouchEvent
				// zeroes boostFrames at the start of every event it receives.
				if (touchMoving && holding)
					holdTicks++;
				if (holdTicks > 4) {
					holdTicks = 0;
					holding = false;
					boostFrames = 30;
				}
				// A roll lasts 52 ticks, about 780 ms of sleeps, before the ninja runs again.
				if (jumpState == 1) {
					rollFrame++;
					if (rollFrame >= 52) {
						jumpState = 0;
					}
				} else if (jumpState == 2) {
					// Marks that a jump happened this run, so checkCollision and onTouchEvent stop
					// zeroing jumpHeight.
					jumpHeld = true;
					// Rising adds at least 3 pixels a tick and is capped at 1.5 tiles; after the
					// cap, each remaining boostFrames tick holds the ninja at the peak. With
					// tileSize 71 it climbs 4 per tick and reaches 106 in 27 ticks; the 5 boost
					// ticks granted by a jump tap are cleared by any later touch event.
					if (rising || boostFrames > 0) {
						if (tileSize / 15 < 3)
							jumpHeight += 3;
						else
							jumpHeight += tileSize / 15;
						if (rising) {
							if (jumpHeight >= (tileSize * 3) / 2)
								rising = false;

						} else {
							boostFrames--;
						}
						if (jumpHeight >= (tileSize * 3) / 2)
							jumpHeight = (tileSize * 3) / 2;
					} else {
						// Falling drops at least 4 pixels a tick; tileSize 71 gives 5, so a peak
						// of 106 goes below zero after 22 ticks, which ends the jump and re-arms
						// rising.
						if (tileSize / 12 < 4)
							jumpHeight -= 4;
						else
							jumpHeight -= tileSize / 12;
						if (jumpHeight < 0) {							
							jumpHeight = 0;
							jumpState = 0;
							rising = true;
						}

					}
				}
				// An interrupt from pause cuts the sleep short; it is ignored here, and the while
				// condition sees paused on its next check.
				try {
					Thread.sleep(15);
				} catch (InterruptedException e) {
				}
				// On a hit: mark death, set newGame so a retry builds a fresh course, record
				// deathScore and any new high score, stop both animations and start the fall
				// animation; dead also ends this loop after the redraw below.
				if (!onMenu && !dead && checkCollision()) {
					dead = true;
					if (soundOn)
						playSound(fallSoundId);
					newGame = true;
					gameLoop.interrupt();
					deathScore = score;

					if (score > highScore)
						highScore = score;
					roller.stop();
					runner.stop();
					paused = false;
					deathAnimator = new DeathAnimator();
					deathAnimator.start();
				}
				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
			}
		}
	}

	// Checks whether the ninja's bounding box overlaps the first obstacle.
	public final boolean checkCollision() {

		// Before the first jump of a run, any lift is discarded.
		if (!jumpHeld)
			jumpHeight = 0;
		// Ninja box: left edge trimmed by tileSize / 8, bottom at the ground line (two thirds of
		// the height) minus jumpHeight, top one tile above that, or half a tile while rolling.
		// With height 480, tileSize 71 and ninjaWidth 46, a standing ninja spans x 79 to 116 and y
		// 249 to 319.
		int ninjaLeft = tileSize + (tileSize / 8);
		int ninjaRight = tileSize + ninjaWidth - 1;
		int ninjaUp = (2 * height) / 3 - jumpHeight;

		if (jumpState == 1)
			ninjaUp -= tileSize / 2;
		else
			ninjaUp -= tileSize;
		int ninjaDown = (2 * height) / 3 - jumpHeight - 1;
		// Low blocks span the bottom third of a tile above the ground, high blocks run from one
		// tile to two thirds of a tile above it, each a third of a tile wide at offsets 0, 2/3 or
		// 4/3 tile. A block hits when one of its x edges lies strictly inside the ninja's
		// horizontal span and one of its y edges strictly inside its vertical span; a high block's
		// edges at 249 and 273 hit a standing ninja but lie above a rolling one, whose top is 285.
		switch (obstacleTypes[0]) {
		// Type 7: low block in front, high block 2/3 tile behind.
		case 7: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))
					|| ((obstacleX[0] + (tileSize * 2) / 3 > ninjaLeft && obstacleX[0]
							+ (tileSize * 2) / 3 < ninjaRight) || (obstacleX[0]
							+ tileSize > ninjaLeft && obstacleX[0] + tileSize < ninjaRight))
					&& (((2 * height) / 3 - tileSize > ninjaUp && (2 * height) / 3
							- tileSize < ninjaDown) || ((2 * height) / 3 - (tileSize * 2)
							/ 3 > ninjaUp && (2 * height) / 3 - (tileSize * 2) / 3 < ninjaDown))) {              
				return true;
			}
		}
			break;
		// Type 2: a single high block, cleared by rolling.
		case 2: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize > ninjaUp && (2 * height) / 3
							- tileSize < ninjaDown) || ((2 * height) / 3 - (tileSize)
							* 2 / 3 > ninjaUp && (2 * height) / 3 - (tileSize) * 2 / 3 < ninjaDown))) {
				return true;
			}
		}
			break;
		// Type 1: a single low block, cleared by jumping.
		case 1: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))) {
				return true;
			}
		}
			break;
		// Type 4: low and high blocks stacked at the same x.
		case 4: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))
					|| ((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
							+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize > ninjaUp && (2 * height) / 3
							- tileSize < ninjaDown) || ((2 * height) / 3 - (tileSize)
							* 2 / 3 > ninjaUp && (2 * height) / 3 - (tileSize) * 2 / 3 < ninjaDown))) {
				return true;
			}
		}
			break;
		// Type 3: two low blocks 2/3 tile apart.
		case 3: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))
					|| ((obstacleX[0] + (tileSize * 2) / 3 > ninjaLeft && obstacleX[0]
							+ (tileSize * 2) / 3 < ninjaRight) || (obstacleX[0]
							+ tileSize > ninjaLeft && obstacleX[0] + tileSize < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))) {
				return true;
			}
		}
			break;
		// Type 6: high block in front, low block behind.
		case 6: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize > ninjaUp && (2 * height) / 3
							- tileSize < ninjaDown) || ((2 * height) / 3 - (tileSize)
							* 2 / 3 > ninjaUp && (2 * height) / 3 - (tileSize) * 2 / 3 < ninjaDown))
					|| ((obstacleX[0] + (tileSize * 2) / 3 > ninjaLeft && obstacleX[0]
							+ (tileSize * 2) / 3 < ninjaRight) || (obstacleX[0]
							+ tileSize > ninjaLeft && obstacleX[0] + tileSize < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))) {
				return true;
			}
		}
			break;
		// Type 8: three low blocks at 0, 2/3 and 4/3 tile.
		case 8: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))
					|| ((obstacleX[0] + (tileSize * 2) / 3 > ninjaLeft && obstacleX[0]
							+ (tileSize * 2) / 3 < ninjaRight) || (obstacleX[0]
							+ tileSize > ninjaLeft && obstacleX[0] + tileSize < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))
					|| ((obstacleX[0] + (tileSize * 4) / 3 > ninjaLeft && obstacleX[0]
							+ (tileSize * 4) / 3 < ninjaRight) || (obstacleX[0]
							+ (tileSize * 5) / 3 > ninjaLeft && obstacleX[0] + (tileSize * 5)
							/ 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize / 3 > ninjaUp && (2 * height) / 3
							- tileSize / 3 < ninjaDown) || ((2 * height) / 3 > ninjaUp && (2 * height) / 3 < ninjaDown))) {

				return true;
			}
		}
			break;
		// Type 5: two high blocks 2/3 tile apart.
		case 5: {
			if (((obstacleX[0] > ninjaLeft && obstacleX[0] < ninjaRight) || (obstacleX[0]
					+ tileSize / 3 > ninjaLeft && obstacleX[0] + tileSize / 3 < ninjaRight))
					&& (((2 * height) / 3 - tileSize > ninjaUp && (2 * height) / 3
							- tileSize < ninjaDown) || ((2 * height) / 3 - (tileSize)
							* 2 / 3 > ninjaUp && (2 * height) / 3 - (tileSize) * 2 / 3 < ninjaDown))
					|| ((obstacleX[0] + (tileSize * 2) / 3 > ninjaLeft && obstacleX[0]
							+ (tileSize * 2) / 3 < ninjaRight) || (obstacleX[0]
							+ tileSize > ninjaLeft && obstacleX[0] + tileSize < ninjaRight))
					&& (((2 * height) / 3 - tileSize > ninjaUp && (2 * height) / 3
							- tileSize < ninjaDown) || ((2 * height) / 3 - (tileSize)
							* 2 / 3 > ninjaUp && (2 * height) / 3 - (tileSize) * 2 / 3 < ninjaDown))) {
				return true;
			}
		}
			break;
		default:
			break;
		}
		return false;
	}

	// Steps through the fall animation frames after a collision.
	final class DeathAnimator extends Thread {
		/**
		 * Raises deathFrame from 0 to 7 with a redraw and a 150 ms pause per step, about a second
		 * in all; onDraw shows fall frames 1 to 6 and switches to the grave and buttons at 7. An
		 * interrupt ends it through the swallowed exception.
		 */
		public final void run() {
			try {
				while (deathFrame <= 6) {
					deathFrame++;
					postInvalidate();
					Thread.sleep(150);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Always stores the high score and sound flag, and stores under bOut whether the run is over;
	 * only an unfinished run also stores its score, speed, progress, boost and all nine obstacle
	 * types and positions under indexed keys. commit writes synchronously.
	 */
	public final void saveState(SharedPreferences.Editor preferences) {
		if (score > highScore)
			highScore = score;
		preferences.putInt("iHighScore", highScore);
		preferences.putBoolean("bSound", soundOn);
		preferences.putBoolean("bOut", newGame);
		if (!newGame) {
			preferences.putInt("iScore", score);
			preferences.putInt("iSpeed", speedLevel);
			preferences.putInt("tang", progress);
			preferences.putInt("iBonus", boostFrames);
			for (int i = 0; i < 9; i++) {
				preferences.putInt(String.format("goGo.iGo[%d]", i),
						obstacleTypes[i]);
				preferences.putInt(String.format("goGo.iRun[%d]", i),
						obstacleX[i]);
			}
		}
		preferences.commit();

	}

	/**
	 * A saved unfinished run comes back paused and without the menu; it takes effect through the
	 * next onMeasure, whose resetGame call sees newGame false and shifts the obstacles right
	 * instead of rebuilding them. Missing obstacle keys read as type 0, which is neither drawn nor
	 * hit.
	 */
	public final void restoreState(SharedPreferences pref) {
		soundOn = pref.getBoolean("bSound", true);
		highScore = pref.getInt("iHighScore", 0);
		newGame = pref.getBoolean("bOut", true);
		if (!newGame) {
			paused = true;
			showMenuOnStart = false;
			onMenu = false;
			score = pref.getInt("iScore", score);
			speedLevel = pref.getInt("iSpeed", speedLevel);
			progress = pref.getInt("tang", 100);
			boostFrames = pref.getInt("iBonus", 0);
			for (int i = 0; i < 9; i++) {
				obstacleTypes[i] = pref.getInt(String.format("goGo.iGo[%d]", i),
						0);
				obstacleX[i] = pref
						.getInt(String.format("goGo.iRun[%d]", i), 0);
			}
		}
		
		postInvalidate();
	}


	/**
	 * Paints in layers: white fill, a 15-pixel grid, the scrolling background, the ground line and
	 * all obstacles, then either the menu or the game overlay. The game overlay draws score,
	 * ninja, controls, milestone and record banners, then the fall sequence or death screen and
	 * the pause screen, all from fields the loop thread updates.
	 */
	public void onDraw(Canvas canvas) {                    
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(canvas.getClipBounds(), paint);

		paint.setColor(-254350357);
		paint.setStrokeWidth(1);
		for (int i = 0; i <= width; i += 15) {
			canvas.drawLine(i, 0, i, height, paint);
		}
		for (int i = 0; i <= height; i += 15) {
			canvas.drawLine(0, i, width, i, paint);
		}

		canvas.drawBitmap(backgroundBitmap, bgOffset, 0, null);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(tileSize / 3);
		// The stroke of tileSize / 3 is centred a sixth of a tile below the ground line, so its
		// top edge sits exactly where the obstacles stand.
		canvas.drawLine(0, height * 2 / 3 + tileSize / 6, width, height * 2 / 3
				+ tileSize / 6, paint);
		// Same shapes checkCollision tests; type values outside 1 to 8 draw nothing.
		for (int i = 0; i < 9; i++) {
			switch (obstacleTypes[i]) {
			case 1: {
				canvas.drawRect(obstacleX[i], (height * 2 / 3 - tileSize / 3),
						obstacleX[i] + tileSize / 3, height * 2 / 3, paint);
			}
				break;
			case 2: {
				canvas.drawRect(obstacleX[i],
						(height * 2 / 3 - tileSize),
						obstacleX[i] + tileSize / 3, (height * 2 / 3 - (tileSize)
								* 2 / 3), paint);
			}
				break;
			case 3: {
				canvas.drawRect(obstacleX[i], height * 2 / 3 - tileSize / 3,
						obstacleX[i] + tileSize / 3, height * 2 / 3, paint);
				canvas.drawRect(obstacleX[i] + (tileSize * 2) / 3, height * 2
						/ 3 - tileSize / 3, obstacleX[i] + tileSize, height * 2 / 3,
						paint);
			}
				break;
			case 4: {
				canvas.drawRect(obstacleX[i], height * 2 / 3 - tileSize / 3,
						obstacleX[i] + tileSize / 3, height * 2 / 3, paint);
				canvas.drawRect(obstacleX[i],
						(height * 2 / 3 - tileSize),
						obstacleX[i] + tileSize / 3, (height * 2 / 3 - (tileSize)
								* 2 / 3), paint);

			}
				break;

			case 5: {
				canvas.drawRect(obstacleX[i],
						(height * 2 / 3 - tileSize),
						obstacleX[i] + tileSize / 3, (height * 2 / 3 - (tileSize)
								* 2 / 3), paint);
				canvas.drawRect(obstacleX[i] + (tileSize * 2) / 3,
						(height * 2 / 3 - (tileSize)), obstacleX[i] + tileSize,
						(height * 2 / 3 - (tileSize) * 2 / 3), paint);
			}
				break;
			case 6: {
				canvas.drawRect(obstacleX[i],
						(height * 2 / 3 - tileSize),
						obstacleX[i] + tileSize / 3, (height * 2 / 3 - (tileSize)
								* 2 / 3), paint);
				canvas.drawRect(obstacleX[i] + (tileSize * 2) / 3, height * 2
						/ 3 - tileSize / 3, obstacleX[i] + tileSize, height * 2 / 3,
						paint);
			}
				break;
			case 7: {
				canvas.drawRect(obstacleX[i], height * 2 / 3 - tileSize / 3,
						obstacleX[i] + tileSize / 3, height * 2 / 3, paint);

				canvas.drawRect(obstacleX[i] + (tileSize * 2) / 3,
						(height * 2 / 3 - (tileSize)), obstacleX[i] + tileSize,
						(height * 2 / 3 - (tileSize) * 2 / 3), paint);
			}
				break;
			case 8: {
				canvas.drawRect(obstacleX[i], (height * 2 / 3 - tileSize / 3),
						obstacleX[i] + tileSize / 3, height * 2 / 3, paint);
				canvas.drawRect(obstacleX[i] + (tileSize * 2) / 3, height * 2
						/ 3 - tileSize / 3, obstacleX[i] + tileSize, height * 2 / 3,
						paint);
				canvas.drawRect(obstacleX[i] + (tileSize * 4) / 3, height * 2
						/ 3 - tileSize / 3, obstacleX[i] + (tileSize * 5) / 3, height * 2 / 3,
						paint);

			}
				break;
			default:
				break;
			}
		}

		if (onMenu) {
			if (soundOn)
				canvas.drawBitmap(menuSoundOnBitmap, width / 2 - unit, height - height
						/ 4, null);
			else
				canvas.drawBitmap(menuSoundOffBitmap, width / 2 - unit, height - height
						/ 4, null);
			canvas.drawBitmap(menuExitBitmap, unit, height - height / 4,
					null);
			// The prompt shrinks by one pixel when progress is odd.
			paint.setTextSize(unit / 2 - 1 - progress % 2);
			colorFrame++;
			// Red and green are fixed at 120 with a random blue, picked on the first menu frame
			// and then every 21 frames.
			if (textColor == 0 || colorFrame > 20) {
				textColor = Color.argb(255, 120, 120, animRandom.nextInt(256));
				colorFrame = 0;
			}
			paint.setColor(textColor);
			paint.setTypeface(textFont);
			int textWidth = (int) paint.measureText("Touch here to play!");
			canvas.drawText("Touch here to play!", width / 2 - textWidth / 2,
					height / 2, paint);
			paint.setTextSize(unit / 2 - 2);
			paint.setColor(Color.BLACK);
			canvas.drawText(String.format("High score: %d", highScore), unit,
					height / 2 - unit, paint);
		} else {
			paint.setTextSize(unit * 2 / 3);
			paint.setTypeface(numberFont);
			if (!dead) {
				canvas.drawText(String.valueOf(score), unit, unit, paint);
			}

			if (!dead) {
				// jumpState 1 shows the roll animation, 2 the single jump image raised by
				// jumpHeight, and any other value the run cycle.
				switch (jumpState) {
				default:
					canvas.drawBitmap(runner.getCurrentFrame(), tileSize, (height
							* 2 / 3 - tileSize), null);
					break;
				case 1:
					canvas.drawBitmap(roller.getCurrentFrame(), tileSize, (height * 2 / 3 
							- tileSize), null);
					break;
				case 2:
					canvas.drawBitmap(jumpBitmap, tileSize, (height * 2 / 3 - tileSize
							- jumpHeight), null);
					break;
				}

			}
			if (!paused && !dead) {
				canvas.drawBitmap(pauseBitmap, width / 2 - pauseSize / 2,
						height - pauseSize, null);

				// The hint for the control being held is drawn at full button size and the other
				// at four fifths; ACTION_UP resets slideState to 0, shrinking both.
				if (slideState == 1) {
					canvas.drawBitmap(slideBigBitmap, height / 9, height * 2
							/ 3 + height / 9, null);					
					canvas.drawBitmap(upSmallBitmap, width - height / 9 - height / 6,
							height * 2 / 3 + height / 9, null);
				} else if (slideState == 2) {
					canvas.drawBitmap(slideSmallBitmap, height / 9, height * 2 / 3 + height
							/ 9, null);
					canvas.drawBitmap(upBigBitmap, width - height / 9 - height / 6, height
							* 2 / 3 + height / 9, null);
				} else {
					canvas.drawBitmap(slideSmallBitmap, height / 9, height * 2 / 3 + height
							/ 9, null);
					canvas.drawBitmap(upSmallBitmap, width - height / 9 - height / 6,
							height * 2 / 3 + height / 9, null);
				}
			}


			if (!dead && deathScore > 0) {
				// The grave shows only while the score is a fixed offset below the last death
				// score; width 800 and ninjaWidth 46 give an offset of 7.
				if (deathScore == score + (width - ninjaWidth) / 100) {
					if (!dead)
						canvas.drawBitmap(graveBitmap, graveX, height * 2 / 3 - graveHeight,
								null);
				}
			}
			// Distance banner for the first three scores of each hundred from 100 up, so scores
			// 200 to 202 show "200 m"; the sound is requested when the score is a multiple of 50.
			if ((score % 100 == 0 || score % 100 == 1 || score % 100 == 2)
					&& (score >= 100)) {
				if (!dead) {
					if (score % 50 == 0 && soundOn)
						playSound(highScoreSoundId);
					paint.setTextSize(unit * 2 / 3);
					paint.setColor(Color.BLACK);
					paint.setTypeface(numberFont);
					int textWidth = (int) paint.measureText(String.format("%d m",
							(score / 100) * 100));
					canvas.drawText(String.format("%d m", (score / 100) * 100),
							width / 2 - textWidth / 2, height / 3 + unit, paint);
				}
			}
			// highScore changes only on death or save, so during a run this labels the three
			// scores just past the previous record, requesting the sound on the first.
			if ((score == highScore + 1 || score == highScore + 2 || score == highScore + 3)
					&& highScore > 0) {
				if (!dead) {
					if (score == highScore + 1 && soundOn)
						playSound(highScoreSoundId);
					paint.setTextSize(unit / 3);
					paint.setColor(Color.BLACK);
					paint.setTypeface(textFont);
					int textWidth = (int) paint.measureText("high score");
					canvas.drawText("high score", width
							/ 2 - textWidth / 2, height / 3 + unit, paint);
				}
			}

			if (dead) {
				// deathFrame 1 to 6 selects a fall image; from 7 the death screen is drawn and the
				// animator is interrupted.
				if (deathFrame < 7) {
					switch (deathFrame) {
					case 1:
						canvas.drawBitmap(fallFrame1, tileSize, (height * 2 / 3 
								- tileSize), null);
						break;
					case 2:
						canvas.drawBitmap(fallFrame2, tileSize, (height * 2 / 3 
								- tileSize), null);
						break;
					case 3:
						canvas.drawBitmap(fallFrame3, tileSize, (height * 2 / 3 
								- tileSize), null);
						break;
					case 4:
						canvas.drawBitmap(fallFrame4, tileSize, (height * 2 / 3 
								- tileSize), null);
						break;
					case 5:
						canvas.drawBitmap(fallFrame5, tileSize, (height * 2 / 3 
								- tileSize), null);
						break;
					case 6:
						canvas.drawBitmap(fallFrame6, tileSize, (height * 2 / 3 
								- tileSize), null);
						break;
					}
				} else {
					canvas.drawBitmap(graveBitmap, tileSize, (height * 2 / 3 
							- graveHeight), null);
					deathAnimator.interrupt();

					canvas.drawBitmap(fallFrame6, tileSize, (height * 2 / 3 
							- tileSize), null);

					// deathShown makes the interstitial request happen once per death and also
					// enables the death-screen buttons in onTouchEvent.
					if (!deathShown) {
						((NinjaActivity) getContext())
								.showInterstitialDelayed();
					}
					deathShown = true;
					canvas.drawBitmap(retryBitmap, retryRect.left, retryRect.top,
							null);
					canvas.drawBitmap(rateBitmap, rateRect.left, rateRect.top, null);
					canvas.drawBitmap(moreBitmap, moreRect.left, moreRect.top, null);
					canvas.drawBitmap(exitBitmap, exitRect.left, exitRect.top, null);

					paint.setTextSize(unit / 2);
					paint.setColor(Color.BLACK);
					paint.setTypeface(textFont);
					canvas.drawText(String.format("Your score: %d", score),
							width / 7, height * 2 / 3 + unit, paint);
					paint.setTextSize(unit / 3);
					canvas.drawText(String.format("high score: %d", highScore),
							width / 7, (float) (height * 2 / 3 + 1.3 * unit), paint);

				}
			}
			// Pause screen: high-score badge with the number to its right, the play button in the
			// centre, and a sound toggle that shows button_sound while sound is off and
			// button_soundoff while it is on.
			if (paused) {

				canvas.drawBitmap(highScoreBitmap, width / 2 - highScoreWidth / 2,
						height * 3 / 4, null);
				if (!soundOn)
					canvas.drawBitmap(soundOnButtonBitmap, width - height / 5
							- height / 20, height - height / 5 - unit, null);
				else {
					canvas.drawBitmap(soundOffButtonBitmap, width - height / 5
							- height / 20, height - height / 5 - unit, null);
				}
				canvas.drawBitmap(playButtonBitmap, width / 2 - buttonSize / 2,
						height / 2 - buttonSize / 2, null);

				paint.measureText(String.valueOf(highScore));
				paint.setTypeface(textFont);

				paint.setColor(Color.RED);
				paint.setTextSize(unit / 2);
				canvas.drawText(String.valueOf(highScore), width / 2
						- highScoreWidth / 2 + highScoreWidth + width / 20,
						height * 3 / 4 + unit / 2, paint);
			}

		}
	}

	/**
	 * Called by either FrameAnimator when its frame changes; postInvalidate lets it redraw from
	 * any thread.
	 */
	@Override
	final public void onFrameAdvanced() {
		postInvalidate();
	}

	/**
	 * Derives all sizes from the measured width through scale, decodes and scales the bitmaps,
	 * builds fresh animators, starts the run track and calls resetGame before setting onMenu and
	 * laying out the death buttons. It repeats on every measure pass, and while newGame is false a
	 * repeat pass shifts the course rather than restarting it.
	 */
	public void onMeasure(int widthSpec, int heightSpec) {

		width = MeasureSpec.getSize(widthSpec);
		height = MeasureSpec.getSize(heightSpec);
		setMeasuredDimension(width, height);
		unit = height / 5;

		// Width 800 gives scale 1, tileSize 71, ninjaWidth 46 and buttonSize 110.
		scale = width / referenceWidth;
		ninjaWidth = (int) (46 * scale);
		tileSize = (int) (scale * 71);
		fallWidth = (int) (scale * 120);
		fallHeight = (int) (scale * 84);
		pauseSize = (int) (scale * 71);
		buttonSize = (int) (scale * 110);
		graveWidth = (int) (scale * 51);
		graveHeight = (int) (scale * 40);
		numberFont = Typeface.createFromAsset(getContext().getAssets(),
				"font/fNumber.ttf");
		textFont = Typeface.createFromAsset(getContext().getAssets(),
				"font/fhs.otf");
		// Decoded only while the static copy is null, so it keeps the size of the first measure.
		if (backgroundBitmap == null) {
			backgroundBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg);
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
					width * 2, height, true);
		}
		jumpBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.jump1);
		jumpBitmap = Bitmap.createScaledBitmap(jumpBitmap, ninjaWidth, tileSize,
				true);

		highScoreWidth = (int) (206 * scale);
		highScoreHeight = (int) (53 * scale);
		highScoreBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.highscore);
		highScoreBitmap = Bitmap.createScaledBitmap(highScoreBitmap,
				highScoreWidth, highScoreHeight, true);

		retryBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_retry);
		retryBitmap = Bitmap.createScaledBitmap(retryBitmap, buttonSize,
				buttonSize, true);
		exitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_exit);
		exitBitmap = Bitmap.createScaledBitmap(exitBitmap, buttonSize,
				buttonSize, true);
		rateBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_rate);
		rateBitmap = Bitmap.createScaledBitmap(rateBitmap, buttonSize,
				buttonSize, true);
		moreBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_more);
		moreBitmap = Bitmap.createScaledBitmap(moreBitmap, buttonSize,
				buttonSize, true);
		upSmallBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.up);
		upSmallBitmap = Bitmap.createScaledBitmap(upSmallBitmap,
				(buttonSize * 4) / 5, (buttonSize * 4) / 5, true);
		
		upBigBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.up);
		upBigBitmap = Bitmap.createScaledBitmap(upBigBitmap, buttonSize,
				buttonSize, true);
		
		slideSmallBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.slide);
		slideSmallBitmap = Bitmap.createScaledBitmap(slideSmallBitmap,
				(buttonSize * 4) / 5, (buttonSize * 4) / 5, true);
		
		slideBigBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.slide);
		slideBigBitmap = Bitmap.createScaledBitmap(slideBigBitmap,
				buttonSize, buttonSize, true);
		
		graveBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.grave);
		graveBitmap = Bitmap.createScaledBitmap(graveBitmap, graveWidth,
				graveHeight, true);

		soundOnButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_sound);
		soundOnButtonBitmap = Bitmap.createScaledBitmap(soundOnButtonBitmap,
				height / 5, height / 5, true);

		soundOffButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_soundoff);
		soundOffButtonBitmap = Bitmap.createScaledBitmap(soundOffButtonBitmap,
				height / 5, height / 5, true);

		pauseBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pause_highlight);
		pauseBitmap = Bitmap.createScaledBitmap(pauseBitmap, pauseSize,
				pauseSize, true);

		playButtonBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_play);
		playButtonBitmap = Bitmap.createScaledBitmap(playButtonBitmap,
				buttonSize, buttonSize, true);

		menuSoundOnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_sound);
		menuSoundOnBitmap = Bitmap.createScaledBitmap(menuSoundOnBitmap,
				height / 6, height / 6, true);
		menuSoundOffBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_soundoff);
		menuSoundOffBitmap = Bitmap.createScaledBitmap(menuSoundOffBitmap,
				height / 6, height / 6, true);

		menuExitBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_exit);
		menuExitBitmap = Bitmap.createScaledBitmap(menuExitBitmap, height / 6,
				height / 6, true);

		fallFrame1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall_1);
		fallFrame1 = Bitmap.createScaledBitmap(fallFrame1, fallWidth,
				fallHeight, true);
		fallFrame2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall_2);
		fallFrame2 = Bitmap.createScaledBitmap(fallFrame2, fallWidth,
				fallHeight, true);
		fallFrame3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall_3);
		fallFrame3 = Bitmap.createScaledBitmap(fallFrame3, fallWidth,
				fallHeight, true);
		fallFrame4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall_4);
		fallFrame4 = Bitmap.createScaledBitmap(fallFrame4, fallWidth,
				fallHeight, true);
		fallFrame5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall_5);
		fallFrame5 = Bitmap.createScaledBitmap(fallFrame5, fallWidth,
				fallHeight, true);
		fallFrame6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.fall_6);
		fallFrame6 = Bitmap.createScaledBitmap(fallFrame6, fallWidth,
				fallHeight, true);

		// Only the first five of the eight run images are loaded into the run cycle.
		Bitmap[] animationFrames = new Bitmap[5];
		Bitmap[] rollFrames = new Bitmap[4];

		int[] runFrameIds = { R.drawable.run_1, R.drawable.run_2,
				R.drawable.run_3, R.drawable.run_4, R.drawable.run_5,
				R.drawable.run_6, R.drawable.run_7, R.drawable.run_8 };
		for (int i = 0; i < 5; i++) {
			animationFrames[i] = BitmapFactory.decodeResource(getResources(),
					runFrameIds[i]);
			animationFrames[i] = Bitmap.createScaledBitmap(animationFrames[i],
					ninjaWidth, tileSize, true);
		}
		runner = new FrameAnimator(animationFrames, this, 80);
		int[] rollFrameIds = { R.drawable.roll_v1, R.drawable.roll_v2,
				R.drawable.roll_v3, R.drawable.roll_v4 };
		for (int i = 0; i < 4; i++) {
			rollFrames[i] = BitmapFactory.decodeResource(getResources(),
					rollFrameIds[i]);
			rollFrames[i] = Bitmap.createScaledBitmap(rollFrames[i], ninjaWidth,
					tileSize, true);
		}
		roller = new FrameAnimator(rollFrames, this, 42);
		if (soundOn)
			playSound(runSoundId);
		// resetGame clears onMenu, so it is set from showMenuOnStart afterwards.
		resetGame();
		onMenu = showMenuOnStart;

		// Four buttonSize squares in a row at mid-height; width 800 and buttonSize 110 give x
		// ranges 60 to 170 for retry, 250 to 360 for rate, 440 to 550 for more and 630 to 740 for
		// exit, each gap being width / 10.
		retryRect = new RectF(width / 2 - buttonSize * 2 - width / 10 - width
				/ 20, height / 2 - buttonSize / 2, width / 2 - buttonSize * 2
				- width / 10 - width / 20 + buttonSize, height / 2 - buttonSize
				/ 2 + buttonSize);
		rateRect = new RectF(width / 2 - buttonSize - width / 20, height / 2
				- buttonSize / 2, width / 2 - buttonSize - width / 20
				+ buttonSize, height / 2 - buttonSize / 2 + buttonSize);
		moreRect = new RectF(width / 2 + width / 20, height / 2 - buttonSize
				/ 2, width / 2 + width / 20 + buttonSize, height / 2
				- buttonSize / 2 + buttonSize);
		exitRect = new RectF(width / 2 + width / 20 + width / 10 + buttonSize,
				height / 2 - buttonSize / 2, width / 2 + width / 20 + width
						/ 10 + buttonSize + buttonSize, height / 2 - buttonSize
						/ 2 + buttonSize);
	}

	/**
	 * Every event first clears boostFrames, and lift is discarded before a run's first jump. On
	 * the menu only ACTION_DOWN is handled; in play, down picks a control region, move marks
	 * dragging for the hold boost and up ends the hold; other actions are returned unhandled.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event) {
		boostFrames = 0;
		if (!jumpHeld)
			jumpHeight = 0;
		if (onMenu) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// The play area is the screen minus a height / 6 border and the bottom quarter,
				// which holds the sound and exit buttons.
				if (touchX > height / 6 && touchX < width - height / 6
						&& touchY > height / 6 && touchY < height - height / 4) {
					if (soundOn)
						playSound(clickSoundId);
					onMenu = false;
					newGame = true;
					resetGame();
					break;
				}
				// The sound toggle spans unit either side of the centre in the bottom quarter;
				// turning sound on restarts the run track, turning it off releases it.
				if (touchX > width / 2 - unit && touchX < width / 2 + unit
						&& touchY > height - height / 4
						&& touchY < height - ninjaWidth) {
					soundOn = !soundOn;
					if (soundOn) {
						playSound(clickSoundId);
						playSound(runSoundId);
					} else
						stopSound(runSoundId);
					break;
				}
				// Exit box at (unit, height - height / 4), one buttonSize square.
				if (isTouching(
						touchX,
						touchY,
						new RectF(unit, height - height / 4, unit + buttonSize,
								height - height / 4 + buttonSize))) {
					newGame = true;
					onMenu = true;
					((NinjaActivity) getContext()).showExitDialog();
					break;
				}
				break;
			default:
				return false;
			}
			return true;
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchReleased = false;
				rollFrame = 0;
				holding = true;
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				if (!paused) {
					if (!dead) {
						// The bottom third is split across the width: left 3/8 rolls, right 3/8
						// jumps, middle quarter pauses; width 800 gives x below 300, above 500,
						// and 300 to 500.
						if (touchX >= 0 && touchX < (width * 3) / 8
								&& touchY >= (height * 2) / 3
								&& touchY <= height) {
							// A roll starts from the ground: rollFrame was reset above and
							// jumpHeight is cleared here.
							jumpState = 1;
							slideState = 1;
							jumpHeight = 0;
						} else if ((touchX > (width * 5) / 8
								&& touchX <= width && touchY >= (height * 2) / 3 && touchY <= height)) {
								// The 5 boost ticks granted here follow the zeroing done on entry.
								jumpState = 2;
								boostFrames = 5;
								slideState = 2;
								if (soundOn)
									playSound(jumpSoundId);

						} else if (touchX > (width * 3) / 8
								&& touchX < (5 * width) / 8
								&& touchY >= (height * 2) / 3
								&& touchY <= height) {
							if (soundOn)
								playSound(clickSoundId);
							// Stopping the animations and interrupting the loop wakes it from its
							// sleep, and it exits on seeing paused.
							roller.stop();
							runner.stop();
							gameLoop.interrupt();
							paused = true;
						}
					} else if (deathShown) {
						// These buttons respond only after the fall animation ends and deathShown
						// is set.
						if (isTouching(touchX, touchY, retryRect)) {
							if (soundOn)
								playSound(clickSoundId);
							// newGame makes resetGame rebuild the course and score.
							newGame = true;
							deathAnimator.interrupt();
							resetGame();
							break;
						}
						if (isTouching(touchX, touchY, exitRect)) {
							if (soundOn)
								playSound(clickSoundId);
							// The activity shows its exit dialog; the game itself stays dead.
							newGame = true;
							((NinjaActivity) getContext()).showExitDialog();
						} else if (isTouching(touchX, touchY, moreRect)) {
							// Opens a store search by publisher through a market: URI.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://search?q=pub:\"Sample Studio\""));
							getContext().startActivity(intent);
						} else if (isTouching(touchX, touchY, rateRect)) {
							// Opens this app's own store page, built from the package name.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="
									+ getContext().getPackageName()));
							getContext().startActivity(intent);
						}
					}
				} else if (touchX > 0 && touchX <= width - 3 * height / 5
						&& touchY > 0 && touchY < height) {
					// While paused, any tap left of width - 3 * height / 5 resumes: both
					// animations restart and a new GameLoop is started.
					if (soundOn)
						playSound(clickSoundId);
					roller.start();
					runner.start();
					// Cleared before the loop starts, since the loop ends as soon as it sees paused.
					paused = false;
					gameLoop = new GameLoop();
					gameLoop.start();
				} else if (touchX >= width - height / 5 - height / 20
						&& touchY >= height - height / 5 - unit
						&& touchX <= width - height / 20
						&& touchY <= height - unit) {
					// This region matches the pause-screen sound button: from width - height / 4
					// to width - height / 20 across, and from two fifths to one fifth of the
					// height above the bottom.
					soundOn = !soundOn;
					if (soundOn) {
						playSound(clickSoundId);
						playSound(runSoundId);
					} else
						stopSound(runSoundId);
					postInvalidate();
				}
				postInvalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging feeds holdTicks in the loop while holding is set.
				touchMoving = true;
				postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				// Release ends the hold, resets the hold counter and returns both control hints to
				// small size.
				touchMoving = false;
				holdTicks = 0;
				slideState = 0;
				touchReleased = true;
				holding = false;
				postInvalidate();
				break;
			default:
				return false;
			}
			return true;
		}
	}

	/**
	 * Any focus change during an unfinished run pauses it, whether focus is gained or lost, so the
	 * player resumes with a tap. The run track restarts on gain when sound is on and is released
	 * on loss.
	 */
	public void onWindowFocusChanged(boolean focus) {

		if (!newGame && !onMenu) {
			roller.stop();
			runner.stop();
			gameLoop.interrupt();
			paused = true;
		}
		if (focus) {
			if (soundOn)
				playSound(runSoundId);
		} else
			stopSound(runSoundId);

		super.onWindowFocusChanged(focus);
	}
}
