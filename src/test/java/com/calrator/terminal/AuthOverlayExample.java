/*
 * Drives an AuthOverlay through its auth, result and exit shows under Robolectric, saving one PNG
 * per stage under target/example. The name, effect, success label and result code come from system
 * properties. The choreographer is paused so the animation moves only when play advances the main
 * looper in 16 ms steps. Each save draws the view into a bitmap of its laid-out size. The calls
 * run in order: begin, finish, beginExit, then stop.
 */
package com.calrator.terminal;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The example: a host app's use of AuthOverlay, written as three frames under target/example/.
 * mvn -q test -Dtest=AuthOverlayExample -Dfx=card -Dname=Ada [-Dlabel=Welcome] [-Dresult=-1]
 */
@RunWith(RobolectricTestRunner.class)
public class AuthOverlayExample {

    @Test
    public void run() throws Exception {
        // With the choreographer paused, animation frames run only when play advances the looper
        // clock, so each saved frame lands at a known time.
        ShadowChoreographer.setPaused(true);
        AuthOverlay overlay = new AuthOverlay(RuntimeEnvironment.getApplication());
        // Layout gives the view its size; without it getWidth and getHeight are 0 and createBitmap
        // in save would throw.
        overlay.layout(0, 0, 1080, 1920);
        String name = System.getProperty("name", "Ada");
        overlay.setFx(System.getProperty("fx", ""));
        overlay.setSuccessLabel(System.getProperty("label", ""));
        File dir = new File("target/example");
        dir.mkdirs();

        overlay.begin(name);
        play(1700);
        save(overlay, new File(dir, "1-auth.png"));
        // The result defaults to "1"; a non-numeric property makes parseInt throw
        // NumberFormatException.
        overlay.finish(Integer.parseInt(System.getProperty("result", "1")));
        play(1700);
        save(overlay, new File(dir, "2-result.png"));
        overlay.beginExit(name);
        play(450);
        save(overlay, new File(dir, "3-exit.png"));
        overlay.stop();
        System.out.println("frames written to " + dir.getAbsolutePath());
    }

    /** Lets the main looper run the show for ms milliseconds, a frame at a time. */
    private static void play(int ms) {
        // The time is rounded up to whole 16 ms steps: play(450) runs 29 steps, 464 ms in all.
        for (int i = 0; i < ms; i += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static void save(AuthOverlay overlay, File file) throws Exception {
        Bitmap frame = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(frame));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
