/*
 * Tests AuthOverlay under Robolectric by drawing it into Frame, a canvas that passes each call
 * through to a real bitmap. Frame also records the text, icon count, curve styles and path stroke
 * widths, so assertions can check both the calls and the pixels. setUp pauses the choreographer
 * and lays out a fresh overlay for each test. play advances the main looper in 16 ms steps, which
 * keeps show timing repeatable. Each test sets an effect, calls begin, finish or beginExit, plays
 * some time, then inspects a fresh frame().
 */
package com.calrator.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class AuthOverlayTest {

    /**
     * Matches the layout in setUp, so the bitmap in frame() covers the whole view and pixel reads
     * span all of it.
     */
    private static final int W = 1080, H = 1920;
    private AuthOverlay overlay;

    /** A canvas over a real bitmap that records the strings, the icons, the curves' styles and the
     *  paths' widths. */
    private static class Frame extends Canvas {
        final Bitmap bitmap;
        final List<String> texts = new ArrayList<>();
        final List<Paint.Style> curves = new ArrayList<>();
        final List<Float> widths = new ArrayList<>();
        /**
         * Counts only the drawBitmap(Bitmap, Rect, RectF, Paint) overload; icons drawn through
         * other overloads are not counted.
         */
        int icons;

        Frame(Bitmap b) { super(b); bitmap = b; }

        /**
         * Only this drawText overload is recorded, so text drawn through other overloads will not
         * appear in texts.
         */
        @Override public void drawText(String s, float x, float y, Paint p) {
            texts.add(s);
            super.drawText(s, x, y, p);
        }

        @Override public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint p) {
            icons++;
            super.drawBitmap(b, src, dst, p);
        }

        /**
         * Each arc and oval records its paint style, which lets a test require rings to be strokes
         * rather than fills.
         */
        @Override public void drawArc(RectF r, float start, float sweep, boolean center, Paint p) {
            curves.add(p.getStyle());
            super.drawArc(r, start, sweep, center, p);
        }

        @Override public void drawOval(RectF r, Paint p) {
            curves.add(p.getStyle());
            super.drawOval(r, p);
        }

        @Override public void drawPath(Path path, Paint p) {
            widths.add(p.getStrokeWidth());
            super.drawPath(path, p);
        }
    }

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        overlay = new AuthOverlay(RuntimeEnvironment.getApplication());
        overlay.layout(0, 0, W, H);
    }

    /** Runs the main looper for ms milliseconds, a frame at a time. */
    private static void play(int ms) {
        // Steps are cumulative across calls and rounded up: play(900) runs 57 steps, 912 ms.
        for (int i = 0; i < ms; i += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Each call builds a new Frame, so its lists hold only what this one draw produced.
     */
    private Frame frame() {
        Frame f = new Frame(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        overlay.draw(f);
        return f;
    }

    @Test
    public void defaultShowStepsThroughItsStatusWithTheIconAndTheNameInCapitals() {
        // An unrecognised effect name is expected to fall back to the default show, whose status
        // text is upper-case.
        overlay.setFx("nonesuch");
        overlay.begin("Ada");
        play(400);
        Frame f = frame();
        assertTrue(f.texts.contains("INITIALIZING SYSTEM"));
        assertEquals(1, f.icons);
        // The three checks fall at 400, 1312 and 2320 ms after begin.
        play(900);
        assertTrue(frame().texts.containsAll(Arrays.asList("SCANNING TAG", "ADA")));
        play(1000);
        assertTrue(frame().texts.contains("VERIFYING IDENTITY"));
    }

    @Test
    public void waterShowKeepsTheNamesCaseOnTheWaterBackground() {
        // Leading and trailing spaces and mixed case are expected not to stop the water effect
        // from being chosen.
        overlay.setFx(" Water ");
        overlay.begin("Ada");
        play(1200);
        Frame f = frame();
        assertTrue(f.texts.contains("Ada"));
        // The corner pixel checks the water background colour.
        assertEquals(Color.rgb(2, 7, 13), f.bitmap.getPixel(2, 2));
    }

    @Test
    public void devShowBootsAndPromptsTheNameOrOperator() {
        overlay.setFx("dev");
        overlay.begin("Ada");
        play(3000);
        assertTrue(frame().texts.containsAll(Arrays.asList(
                "douglas os   build 0.14", "[ ok ] verify developer key", "> Ada")));
        // With an empty name the prompt is expected to read "operator", and the change shows on
        // the next draw without playing.
        overlay.setName("");
        assertTrue(frame().texts.contains("> operator"));
    }

    @Test
    public void bookTreeAndCardFadeInTheNameAndStatus() {
        // One overlay is reused; each begin is expected to restart the show for the new effect.
        for (String fx : new String[]{"book", "tree", "card"}) {
            overlay.setFx(fx);
            overlay.begin("Ada");
            play(16);
            assertFalse(fx, frame().texts.contains("Ada"));
            // Half-way the card's embers are still gathering; the others show their text.
            play(1700);
            // By now 1728 ms have passed; only the card should still lack its status text.
            assertEquals(fx, !fx.equals("card"), frame().texts.contains("ACCESSING…"));
            play(1400);
            assertTrue(fx, frame().texts.containsAll(Arrays.asList("Ada", "ACCESSING…")));
        }
    }

    @Test
    public void resultShowsGrantedTheLabelOrDeniedInEveryEffect() {
        overlay.begin("Ada");
        overlay.finish(1);
        play(100);
        assertTrue(frame().texts.contains("ACCESS GRANTED"));
        // A label set after finish is expected to replace the granted text on the very next draw.
        overlay.setSuccessLabel("Welcome");
        List<String> texts = frame().texts;
        assertTrue(texts.contains("Welcome"));
        assertFalse(texts.contains("ACCESS GRANTED"));
        // A second finish switches the result at once, with no time played.
        overlay.finish(-1);
        assertTrue(frame().texts.contains("ACCESS DENIED"));
        for (String fx : new String[]{"book", "tree", "card"}) {
            overlay.setFx(fx);
            overlay.begin("Ada");
            overlay.finish(-1);
            play(3400);
            texts = frame().texts;
            assertTrue(fx, texts.contains("ACCESS DENIED"));
            assertFalse(fx, texts.contains("ACCESS GRANTED"));
            // The "Welcome" label set earlier persists across setFx and begin.
            overlay.finish(1);
            assertTrue(fx, frame().texts.containsAll(Arrays.asList("ACCESS GRANTED", "Welcome")));
        }
    }

    @Test
    public void exitShowTerminatesTheSessionAndEndsBlack() {
        overlay.begin("Ada");
        overlay.finish(1);
        play(3400);
        frame();
        overlay.beginExit("Ada");
        play(300);
        Frame f = frame();
        assertTrue(f.texts.contains("SESSION TERMINATED"));
        // The granted show's flash leaves the ring its 10 px glow.
        assertTrue(f.widths.contains(10f));
        // After 304 + 1312 = 1616 ms of the exit show, every pixel is expected to be black.
        play(1300);
        int[] pixels = new int[W * H];
        frame().bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        for (int p : pixels) assertEquals(Color.BLACK, p);
        // The dev effect is expected to show its own closing text.
        overlay.setFx("dev");
        overlay.beginExit("Ada");
        play(300);
        assertTrue(frame().texts.contains("session closed"));
    }

    @Test
    public void stopCancelsTheShowAndHidesTheView() {
        overlay.begin("Ada");
        play(100);
        overlay.stop();
        assertEquals(View.GONE, overlay.getVisibility());
        play(2000);
        // Playing 2 s more still leaves the first status text, showing that stop halted the
        // animation and did not only hide the view.
        assertTrue(frame().texts.contains("INITIALIZING SYSTEM"));
    }

    @Test
    public void setNameDuringAShowDrawsTheNewName() {
        overlay.begin("Ada");
        play(1500);
        overlay.setName("Bob");
        assertTrue(frame().texts.contains("BOB"));
    }

    @Test
    public void treeRingsAndALaterWaterShowsRipplesStayStrokes() {
        overlay.setFx("tree");
        overlay.begin("Ada");
        play(1400);
        frame();
        Frame tree = frame();
        // The water show starts on the same overlay after the tree show, and both frames must draw
        // curves as strokes only.
        overlay.setFx("water");
        overlay.begin("Ada");
        play(500);
        Frame water = frame();
        for (Frame f : Arrays.asList(tree, water)) {
            assertFalse(f.curves.isEmpty());
            for (Paint.Style s : f.curves) assertEquals(Paint.Style.STROKE, s);
        }
    }
}
