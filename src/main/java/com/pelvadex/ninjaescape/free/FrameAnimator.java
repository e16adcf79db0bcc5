package com.pelvadex.ninjaescape.free;

import android.graphics.Bitmap;

/**
 * FrameAnimator is an object that keeps track of an array of Bitmap frames.
 * It advances through these frames according to the specified delay.
 */

public final class FrameAnimator {

    /**
     * Index into frames, kept in [0, frames.length).
     */
    int frameIndex;
    int frameDelay;
    Bitmap[] frames;
    FrameListener frameListener;
    Thread animationThread = null;

    /** interface for listeners to frame events. */
	public interface FrameListener {
        void onFrameAdvanced();
        }

	/**
	 * Creates a new FrameAnimator.
	 * @param frames The frames the animator cycles through.
	 * @param frameListener Notified each time the frame advances.
	 * @param frameDelay Delay between frames, in milliseconds.
	 */
	public FrameAnimator(Bitmap[] frames,
                         FrameListener frameListener,
                         int frameDelay) {
		/* Initialize frames */
    	this.frames = frames;
        
        /* Initialize the frame index. */
		frameIndex = 0;
        
        /* Notified on each frame advance. */
        this.frameListener = frameListener;

        /* This tells us the rate at which to advance frames. */
        this.frameDelay = frameDelay;
	}

	/** Starts the animator. */
	public final void start() {
		// Stopping first keeps at most one animation thread per animator.
		stop();
        
        animationThread = new Thread() {
            public final void run() {
                // Frames must be non-empty, since a zero length makes the modulo throw
                // ArithmeticException. The index advances before the first sleep, so with 4 frames
                // it goes 1, 2, 3, 0.
                while (true) {
                    /* Update the frame index. */
                    frameIndex = (frameIndex + 1) % frames.length;
                    
                    /* Notify the listener. */
                    frameListener.onFrameAdvanced();
                    
                    // The listener runs on this background thread. An interrupt from stop() during
                    // sleep ends the loop.
                    try {
                        Thread.sleep(frameDelay);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
    
		animationThread.start();
	}

	/** Stops the Animator. */
	public final void stop() {
		// join waits for the loop to exit. An interrupt during join is ignored and the field is
		// still cleared.
		if (animationThread != null && animationThread.isAlive()) {
			animationThread.interrupt();
			try {
				animationThread.join();
			} catch (InterruptedException e) {
				/* Do nothing. */
			}
			animationThread = null;
		}
	}

	/** @return Whatever frame the animator is currently on. */
	public final Bitmap getCurrentFrame() {
		return frames[frameIndex];
	}
}
