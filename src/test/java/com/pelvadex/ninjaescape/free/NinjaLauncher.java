/*
 * Builds the activity with stubbed media lengths and lets 200 ms of main-looper time pass so
 * posted work runs. It then draws the decor view into an ARGB bitmap the size of the window and
 * saves it as PNG. NinjaActivityTest calls tellMediaInfo too before building the same activity.
 */
package com.pelvadex.ninjaescape.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game under Robolectric, its host here, on a landscape 800x480 screen and writes what
 * the screen shows to target/ninja-escape.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NinjaLauncher {

    /** The host has no media decoder: it is told the sounds' length. */
    static void tellMediaInfo() {
        // Every data source gets a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void start() throws Exception {
        tellMediaInfo();
        NinjaActivity activity = Robolectric.buildActivity(NinjaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The target folder must already exist, or the stream fails to open; PNG compression
        // ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/ninja-escape.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/ninja-escape.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
