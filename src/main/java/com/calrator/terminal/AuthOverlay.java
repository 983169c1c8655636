/*
 * Draws an animated fullscreen sequence for sign-in and sign-out on one custom View. begin() or
 * beginExit() sets the name, mode and result, resets progress t and starts a linear ValueAnimator;
 * each animator update stores t (0..1) and invalidates. onDraw then reads fx, mode, result and t
 * every frame: "dev", "book", "tree" and "card" go to their own painter, and any other value falls
 * through to the ring-and-scanner drawing in onDraw itself. finish() can change result while a
 * show runs, which switches the status text and triggers the access flash, and stop() cancels the
 * animator and hides the view. All painters share five Paint objects, so color, stroke, cap,
 * shader and alignment settings carry from one draw step, and one frame, to the next.
 */
package com.calrator.terminal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Fullscreen overlay shown while authenticating and on logout.
 *
 * The effect is chosen with setFx(): "dev", "book", "tree", "card", "water",
 * or anything else for the default gold scanner.
 */
public class AuthOverlay extends View {

    // Mode: 0 = authentication show, 1 = exit/logout show.
    public static final int MODE_AUTH = 0, MODE_EXIT = 1, MODE_DENY = 2;
    /**
     * Set by begin() and beginExit(); the painters only compare it with MODE_EXIT, so any other
     * value draws the authentication variant.
     */
    private int mode = MODE_AUTH;

    /**
     * The gold channels (201, 166, 107) are also written as literals in many argb calls below, so
     * changing GOLD alone does not retint those strokes and fills.
     */
    private static final int GOLD = Color.rgb(201, 166, 107);
    private static final int GOLD_DIM = Color.rgb(120, 100, 66);
    private static final int TEXT = Color.rgb(232, 224, 210);
    private static final int MUTED = Color.rgb(150, 142, 128);
    private static final int RED = Color.rgb(190, 90, 90);
    /**
     * Water accents, picked in onDraw when fx is "water"; the literal 86, 176, 224 used for
     * ripples and currents repeats WATER's channels.
     */
    private static final int WATER = Color.rgb(86, 176, 224);
    private static final int WATER_DIM = Color.rgb(38, 96, 130);
    private static final int WATER_TEXT = Color.rgb(206, 238, 250);
    /**
     * Green accents for the dev look; the literal 60, 255, 138 used throughout drawDevMode repeats
     * DEV's channels.
     */
    private static final int DEV = Color.rgb(60, 255, 138);
    private static final int DEV_DIM = Color.rgb(22, 104, 58);
    private static final int DEV_TEXT = Color.rgb(196, 255, 218);

    /**
     * These paints are mutated by every painter and never reset as a whole, so a step that depends
     * on a setting (color, width, cap, style, shader, alignment) has to set it itself. For
     * example, line keeps the ROUND cap once the tree has been drawn.
     */
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glow = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scan = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arcPath = new Path();
    private final RectF arcRect = new RectF();
    private final Random rnd = new Random(7);

    private ValueAnimator anim;
    /**
     * Written only by the animator listener in run() and reset to 0 by begin()/beginExit(); every
     * effect times its stages as fractions of this value.
     */
    private float t = 0f;          // 0..1 animation progress
    private String name = "";
    private String fx = "";        // effect name, "" = default
    private String successLabel = "";
    /**
     * beginExit() sets 1, so exit frames take the "granted" branches wherever a painter tests
     * result.
     */
    private int result = 0;        // 0 running, 1 access, -1 denied
    /**
     * Decoded once in the constructor; onDraw checks it for null, because BitmapFactory returns
     * null when the resource cannot be decoded.
     */
    private final Bitmap icon;
    private final Typeface mono, sans;

    public AuthOverlay(Context c) {
        super(c);
        setBackgroundColor(Color.BLACK);
        icon = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_launcher);
        mono = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        sans = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2f);
        line.setColor(GOLD);
        glow.setStyle(Paint.Style.STROKE);
        glow.setStrokeWidth(10f);
        glow.setColor(Color.argb(34, 201, 166, 107));
        fill.setStyle(Paint.Style.FILL);
        text.setTypeface(sans);
        text.setTextAlign(Paint.Align.CENTER);
        scan.setStrokeWidth(2f);
        // Message pool cycled by index to fill devLines, so entry 12 reuses words[0], entry 13
        // reuses words[1], and so on.
        String[] words = {"init: douglas.service", "mount /dev/douglas ok", "load schmeisser.kernel",
                "root shell ready", "auth: keyring", "spawn kp-daemon", "build 0x0d3f",
                "verify signature", "crt sync", "node online", "unlock dev console", "mem 0x7ffa mapped"};
        devLines = new String[26];
        for (int i = 0; i < devLines.length; i++) {
            // Address prefix as four lowercase hex digits, stepping by 37: i=0 gives "1a2b", i=1
            // gives 0x1a2b+0x25 = "1a50", and i=25 gives "1dc8", so all 26 stay four digits wide.
            String addr = String.format("%04x", 0x1a2b + i * 37);
            devLines[i] = addr + "  " + words[i % words.length];
        }
    }

    /**
     * Null becomes "" so onDraw's name.isEmpty() and substring calls are always safe; invalidate()
     * shows the new name even when no animation is running.
     */
    public void setName(String who) {
        name = who == null ? "" : who;
        invalidate();
    }

    /**
     * Trimmed and lower-cased so onDraw can compare it with lowercase literals. It does not
     * invalidate, so the new effect appears on the next redraw, which during a running show is the
     * next animator update.
     */
    public void setFx(String effect) {
        fx = effect == null ? "" : effect.trim().toLowerCase();
    }

    /**
     * Null becomes "" because onDraw calls successLabel.isEmpty() without a null check.
     */
    public void setSuccessLabel(String label) {
        successLabel = label == null ? "" : label;
    }

    /** Starts the authentication show for the given name. */
    public void begin(String who) {
        name = who == null ? "" : who;
        // Resetting mode and result makes a reused overlay start in the "in progress" state until
        // finish() reports an outcome.
        mode = MODE_AUTH;
        result = 0;
        t = 0f;
        setVisibility(VISIBLE);
        // At 3400 ms every stage fraction maps to time; for example, the access flash starting at
        // t=0.72 begins about 2448 ms in.
        run(3400);
    }

    /**
     * 1 means granted and -1 means denied; 0 reverts to running. invalidate() matters once the
     * animator has ended, because no further updates would repaint the new status.
     */
    public void finish(int r) { result = r; invalidate(); }

    /** Starts the exit show: the ring collapses and the screen fades to black. */
    public void beginExit(String who) {
        name = who == null ? "" : who;
        mode = MODE_EXIT;
        // Painters that print a result while fading out therefore show the granted wording.
        result = 1;       // drawn as "complete"
        t = 0f;
        setVisibility(VISIBLE);
        // The exit show is shorter, so its fractions map to smaller times: the default
        // fade-to-black starting at t=0.55 begins about 825 ms in.
        run(1500);
    }

    /**
     * Cancels any running animator first so two animators never write t at once. The linear
     * interpolator keeps t proportional to elapsed time, which the stage thresholds in the
     * painters rely on.
     */
    private void run(long dur) {
        if (anim != null) anim.cancel();
        anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator a) {
                t = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        anim.start();
    }

    /**
     * Hides the view and drops the animator; t, result and name keep their last values until the
     * next begin.
     */
    public void stop() {
        if (anim != null) { anim.cancel(); anim = null; }
        setVisibility(GONE);
    }

    /**
     * Uses Math.random on every call, so the hex columns that onDraw draws change each frame and
     * flicker.
     */
    private static String hex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append("0123456789ABCDEF".charAt((int) (Math.random() * 16)));
        return sb.toString();
    }

    /**
     * p ends with round caps, width w and STROKE style. Those settings stay on the paint for the
     * caller's later draws.
     */
    private void branch(Canvas c, Paint p, float x1, float y1, float x2, float y2, float w) {
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(w);
        c.drawLine(x1, y1, x2, y2, p);
    }

    /** Embers that gather on and inside a door rectangle.
     *  Built once per size; each starts at its own time. */
    private static final int EMBER_COUNT = 150;
    // parallel arrays: source (lower region), target (door), activation time,
    // duration, size, pulse phase, target on border?
    private final float[] emSx = new float[EMBER_COUNT], emSy = new float[EMBER_COUNT];
    private final float[] emTx = new float[EMBER_COUNT], emTy = new float[EMBER_COUNT];
    private final float[] emSt = new float[EMBER_COUNT], emDur = new float[EMBER_COUNT];
    private final float[] emR = new float[EMBER_COUNT], emPh = new float[EMBER_COUNT];
    private final boolean[] emBorder = new boolean[EMBER_COUNT];
    /**
     * Cleared by onSizeChanged and rebuilt lazily by the first card frame afterwards, because the
     * targets depend on the view's width and height.
     */
    private boolean embersReady = false;

    /**
     * The fixed seed gives the same ember layout for a given size every time. The door rectangle
     * here must match the one computed in drawCardMode, or the embers would settle off the drawn
     * outline.
     */
    private void buildEmbers(float w, float h) {
        Random r = new Random(90210);
        // The door is 42% of the width and 1.56 times as tall as it is wide; for w=1000 it is 420
        // by 655.2 px, with a perimeter of 2150.4.
        float doorW = w * 0.42f, doorH = doorW * 1.56f;
        float dx = w * 0.5f - doorW / 2f, dy = h * 0.5f - doorH / 2f;
        float perim = 2f * (doorW + doorH);
        for (int i = 0; i < EMBER_COUNT; i++) {
            emSx[i] = r.nextFloat() * w;
            // Starts range from 35% to 110% of the height, so some embers begin below the bottom
            // edge and rise into view.
            emSy[i] = h * (0.35f + r.nextFloat() * 0.75f); // bottom 35-110%
            emPh[i] = r.nextFloat() * 6.28f;
            emR[i] = 0.8f + r.nextFloat() * 1.6f;
            // Start times fall in 0.04..0.30 and durations in 0.20..0.38, so every ember has
            // settled by t=0.68, close to the moment the door text finishes fading in at 0.80.
            emSt[i] = 0.04f + r.nextFloat() * 0.26f;
            emDur[i] = 0.20f + r.nextFloat() * 0.18f;
            // About 62% of embers target the outline; the rest target random points inside the
            // door.
            emBorder[i] = r.nextFloat() < 0.62f;
            float px, py;
            if (emBorder[i]) {
                // d is a distance along the perimeter, measured clockwise from the top-left
                // corner: top edge, right edge, bottom edge right to left, then left edge bottom
                // to top. With the 420 by 655.2 door, d=500 lands on the right edge 80 px below
                // the top.
                float d = r.nextFloat() * perim;
                if (d < doorW) { px = dx + d; py = dy; }
                else if (d < doorW + doorH) { px = dx + doorW; py = dy + (d - doorW); }
                else if (d < 2 * doorW + doorH) { px = dx + doorW - (d - doorW - doorH); py = dy + doorH; }
                else { px = dx; py = dy + doorH - (d - 2 * doorW - doorH); }
            } else {
                px = dx + r.nextFloat() * doorW;
                py = dy + r.nextFloat() * doorH;
            }
            // Jitter of at most ±0.2% of the width (±2 px at w=1000) roughens the line so the
            // embers do not sit perfectly straight.
            emTx[i] = px + (r.nextFloat() - 0.5f) * w * 0.004f;
            emTy[i] = py + (r.nextFloat() - 0.5f) * w * 0.004f;
        }
        embersReady = true;
    }

    private static float clamp01(float x) { return x < 0f ? 0f : (x > 1f ? 1f : x); }

    /** Card effect: embers gather into a door, its outline appears, then the
     *  name and status fade in. */
    private void drawCardMode(Canvas c, float w, float h) {
        // On exit, fo falls from 1 to 0 as t goes 0 to 1 and scales every alpha below, so the
        // whole card fades out.
        final boolean exitMode = (mode == MODE_EXIT);
        // fade-out for exit only
        float fo = exitMode ? Math.max(0f, 1f - t) : 1f;

        // hallway: vertical gradient + center bloom
        fill.setShader(new LinearGradient(0, 0, 0, h, Color.rgb(8, 8, 10),
                Color.rgb(16, 16, 19), Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, fill);
        // Each background gradient is built per frame and the shader is cleared afterwards, so the
        // solid fills that follow are not tinted by it.
        fill.setShader(null);
        // The glow fades from faint gold at the center to fully transparent at 42% of the width.
        fill.setShader(new RadialGradient(w * 0.5f, h * 0.5f, w * 0.42f,
                Color.argb((int) (14 * fo), 201, 166, 107), 0, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, fill);
        fill.setShader(null);

        if (!embersReady) buildEmbers(w, h);
        // Same geometry as buildEmbers, so the fill and outline line up with the ember targets.
        float doorW = w * 0.42f, doorH = doorW * 1.56f;
        float doorX = w * 0.5f - doorW / 2f, doorY = h * 0.5f - doorH / 2f;
        float arch = doorW * 0.07f;

        // door material fades in early
        float matA = clamp01((t - 0.30f) / 0.25f);
        if (matA > 0f) {
            fill.setColor(Color.argb((int) (230 * matA * fo), 16, 14, 12));
            c.drawRoundRect(doorX, doorY, doorX + doorW, doorY + doorH, arch, arch, fill);
        }

        // embers: each moves from its start point to its spot on or inside
        // the door, then shimmers there
        for (int i = 0; i < EMBER_COUNT; i++) {
            if (t < emSt[i]) continue;
            float prog = Math.min(1f, (t - emSt[i]) / emDur[i]);
            // Smoothstep eases each ember in and out along its straight path.
            float s = prog * prog * (3f - 2f * prog);          // smooth ease
            float x = emSx[i] + (emTx[i] - emSx[i]) * s;
            float y = emSy[i] + (emTy[i] - emSy[i]) * s;
            // fade in and out while moving; once settled, pulse, border
            // embers brighter
            int a;
            // In flight, alpha rises from 40 to 190 at the midpoint and drops back to 40 on
            // arrival. Once settled, br swings between 0.5 and 1.0, so border embers pulse between
            // about 117 and 235 and inner ones between 60 and 120.
            if (prog < 1f) a = (int) (40 + 150 * Math.sin(prog * Math.PI));
            else {
                float br = 0.75f + 0.25f * (float) Math.sin(t * 6f + emPh[i]);
                a = (int) ((emBorder[i] ? 235 : 120) * br);
            }
            a = (int) (a * fo);
            // Embers with alpha 2 or less are skipped instead of being drawn almost invisibly.
            if (a <= 2) continue;
            fill.setColor(Color.argb(Math.max(0, Math.min(255, a)), 245, 218, 150));
            // The radius scales with width; at w=1000, emR of 0.8..2.4 gives dots of 1.28..3.84
            // px.
            float sz = w * 0.0016f * emR[i];
            c.drawCircle(x, y, sz, fill);
            // Only settled border embers get the larger, faint halo, which makes the outline read
            // brighter than the inside.
            if (prog >= 1f && emBorder[i]) {
                fill.setColor(Color.argb((int) (a * 0.18f), 201, 166, 107));
                c.drawCircle(x, y, sz * 2.6f, fill);   // soft halo
            }
        }

        // door outline (0.52+), then name and status
        float borderA = clamp01((t - 0.52f) / 0.18f);
        if (borderA > 0f) {
            line.setColor(Color.argb((int) (190 * borderA * fo), 201, 166, 107));
            line.setStrokeWidth(w * 0.0035f);
            c.drawRoundRect(doorX, doorY, doorX + doorW, doorY + doorH, arch, arch, line);
        }
        // On exit the text is gone by t=0.5; during authentication it fades in from t=0.62 to
        // 0.80.
        float textA = exitMode ? Math.max(0f, 1f - t * 2f) : clamp01((t - 0.62f) / 0.18f);
        if (textA > 0.01f) {
            // The serif face is created here for each frame instead of being held in a field like
            // mono and sans.
            text.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
            text.setTextAlign(Paint.Align.CENTER);
            text.setColor(Color.argb((int) (245 * textA), 245, 218, 150));
            text.setTextSize(doorW * 0.30f);
            c.drawText(name == null ? "" : name, w * 0.5f, h * 0.5f - doorH * 0.10f, text);
            line.setColor(Color.argb((int) (170 * textA), 201, 166, 107));
            line.setStrokeWidth(doorW * 0.012f);
            float ly = h * 0.5f + doorH * 0.02f;
            c.drawLine(w * 0.5f - doorW * 0.26f, ly, w * 0.5f + doorW * 0.26f, ly, line);
            text.setTypeface(mono);
            text.setTextSize(doorW * 0.085f);
            text.setColor(Color.argb((int) (220 * textA), 201, 166, 107));
            // Any result other than 0 and negative values reads as granted.
            String st = result == 0 ? "ACCESSING…" : result < 0 ? "ACCESS DENIED" : "ACCESS GRANTED";
            c.drawText(st, w * 0.5f, h * 0.5f + doorH * 0.13f, text);
            if (result == 1 && successLabel != null && !successLabel.isEmpty()) {
                text.setTypeface(sans);
                // The label reuses the corner radius (7% of the door width) as its text size.
                text.setTextSize(arch);
                text.setColor(Color.argb((int) (190 * textA), 214, 204, 186));
                c.drawText(successLabel, w * 0.5f, h * 0.5f + doorH * 0.24f, text);
            }
        }
    }

    /** Tree effect: a dark tree with branches, circled by swaying gold rings,
     *  with the name fading in below it. */
    private void drawTreeMode(Canvas c, float w, float h) {
        // The tree uses the same fo fade as the card: 1 while authenticating, falling to 0 across
        // the exit show.
        final boolean exitMode = (mode == MODE_EXIT);
        float fo = exitMode ? Math.max(0f, 1f - t) : 1f;
        fill.setShader(new LinearGradient(0, 0, 0, h, Color.rgb(7, 9, 13),
                Color.rgb(18, 20, 26), Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, fill);
        fill.setShader(null);
        // faint gold glow behind the tree
        float tcx = w * 0.5f, sy = h * 0.70f, treeH = h * 0.36f;
        int trunkColor = Color.argb((int) (255 * fo), 4, 5, 7);
        fill.setShader(new RadialGradient(tcx, sy - treeH * 0.5f, w * 0.55f,
                Color.argb((int) (16 * fo), 201, 166, 107), 0, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h, fill);
        fill.setShader(null);
        // short cast shadow under the trunk, same fo fade
        fill.setColor(Color.argb((int) (46 * fo), 0, 0, 0));
        c.drawOval(tcx - w * 0.30f, sy - h * 0.012f, tcx + w * 0.30f, sy + h * 0.032f, fill);

        // swaying rings around the tree: back halves, drawn behind the trunk
        float[][] gr = {{0.16f, 0.135f, 0.020f}, {0.44f, 0.100f, 0.015f}, {0.72f, 0.074f, 0.011f}};
        line.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < 3; i++) {
            // A per-ring phase offset keeps the three rings from swaying in step.
            float ph = t * 0.9f + i * 1.3f;
            float rx = w * gr[i][1] * (1f + 0.05f * (float) Math.sin(ph));
            float ry = h * gr[i][2] * (1f + 0.18f * (float) Math.sin(ph * 1.4f));
            float by = sy - treeH * gr[i][0] + h * 0.004f * (float) Math.sin(ph * 0.8f);
            arcRect.set(tcx - rx, by - ry, tcx + rx, by + ry);
            line.setColor(Color.argb((int) (88 * fo), 201, 166, 107));
            line.setStrokeWidth(w * 0.0035f);
            // Android arc angles run clockwise from 3 o'clock, so 180 to 360 is the upper half. It
            // is drawn before the trunk so the trunk hides it, which makes it read as the far side
            // of the ring.
            c.drawArc(arcRect, 180, 180, false, line);
        }

        // --- filled trunk: tapering outline ---
        Path trunk = new Path();
        // Half-width of the trunk base; the outline narrows to 52% at the waist and 26% at the
        // top.
        float hw = w * 0.030f;
        trunk.moveTo(tcx - hw, sy);                              // base left
        trunk.lineTo(tcx - hw * 0.52f, sy - treeH * 0.58f);      // waist
        trunk.lineTo(tcx - hw * 0.26f, sy - treeH * 0.92f);      // top left
        trunk.lineTo(tcx + hw * 0.26f, sy - treeH * 0.92f);      // top right
        trunk.lineTo(tcx + hw * 0.52f, sy - treeH * 0.58f);
        trunk.lineTo(tcx + hw, sy);
        trunk.close();
        fill.setColor(trunkColor);
        c.drawPath(trunk, fill);

        // --- branches ---
        line.setColor(trunkColor);
        // left limb
        branch(c, line, tcx, sy - treeH*.55f, tcx - w*.11f, sy - treeH*.74f, w*.016f);
        branch(c, line, tcx - w*.11f, sy - treeH*.74f, tcx - w*.17f, sy - treeH*.86f, w*.010f);
        branch(c, line, tcx - w*.11f, sy - treeH*.74f, tcx - w*.06f, sy - treeH*.88f, w*.008f);
        // right limb
        branch(c, line, tcx, sy - treeH*.62f, tcx + w*.10f, sy - treeH*.78f, w*.015f);
        branch(c, line, tcx + w*.10f, sy - treeH*.78f, tcx + w*.15f, sy - treeH*.90f, w*.009f);
        branch(c, line, tcx + w*.10f, sy - treeH*.78f, tcx + w*.05f, sy - treeH*.92f, w*.007f);
        // crown twigs
        branch(c, line, tcx - w*.01f, sy - treeH*.72f, tcx + w*.02f, sy - treeH*.97f, w*.010f);
        branch(c, line, tcx + w*.02f, sy - treeH*.97f, tcx + w*.06f, sy - treeH*1.02f, w*.006f);
        branch(c, line, tcx + w*.15f, sy - treeH*.90f, tcx + w*.20f, sy - treeH*.96f, w*.006f);
        // low limb on the right, ending in a knob
        float bx = tcx + hw * 1.95f, by = sy - treeH * 0.255f;  // knob center
        line.setColor(trunkColor);
        branch(c, line, tcx + hw*1.25f, sy - treeH*.075f, bx, by, w*0.038f);
        branch(c, line, tcx + hw*1.25f, sy - treeH*.075f, tcx + w*0.088f, sy - treeH*.055f, hw);
        branch(c, line, tcx + w*0.088f, sy - treeH*.055f, tcx + w*0.104f, sy - h*0.002f, w*0.024f);
        branch(c, line, bx, by, tcx + w*0.082f, sy - treeH*.060f, w*0.014f);
        // the knob: one solid dot + one thin gold arc
        fill.setColor(trunkColor);
        c.drawCircle(bx + w*0.006f, by - hw, w*0.020f, fill);
        line.setStrokeWidth(w*0.002f);
        line.setColor(Color.argb((int)(70*fo), 201, 166, 107));
        arcRect.set(bx + w*0.006f - w*0.020f, by - hw - w*0.020f,
                bx + w*0.006f + w*0.020f, by - hw + w*0.020f);
        // A 130-degree gold arc from 250 degrees outlines the upper right of the knob.
        c.drawArc(arcRect, 250, 130, false, line);

        // front halves of the swaying rings, drawn over the tree
        for (int i = 0; i < 3; i++) {
            float ph = t * 0.9f + i * 1.3f;
            float rx = w * gr[i][1] * (1f + 0.05f * (float) Math.sin(ph));
            float ry = h * gr[i][2] * (1f + 0.18f * (float) Math.sin(ph * 1.4f));
            float ringY = sy - treeH * gr[i][0] + h * 0.004f * (float) Math.sin(ph * 0.8f);
            arcRect.set(tcx - rx, ringY - ry, tcx + rx, ringY + ry);
            line.setColor(Color.argb((int) (96 * fo), 201, 166, 107));
            line.setStrokeWidth(w * 0.0038f);
            c.drawArc(arcRect, 0, 180, false, line);
        }

        // two faint gold wavy lines rising across the tree
        for (int i = 0; i < 2; i++) {
            float ph = t * 0.9f + i * 2.1f;
            Path bl = new Path();
            // 29 points, with u stepping from 0 to 1, trace each line diagonally from lower left
            // to upper right.
            for (int s = 0; s <= 28; s++) {
                float u = s / 28f;
                float x = w * (0.20f + 0.60f * u);
                float y = sy - treeH * (0.12f + 0.55f * u)
                        + h * 0.02f * (float) Math.sin(u * 6f + ph) * (i == 0 ? 1f : -1f);
                if (s == 0) bl.moveTo(x, y); else bl.lineTo(x, y);
            }
            line.setColor(Color.argb((int) (58 * fo), 201, 166, 107));
            line.setStrokeWidth(w * 0.003f);
            c.drawPath(bl, line);
        }

        // name + status; on exit they fade out
        float textA = exitMode ? Math.max(0f, 1f - t * 2f) : Math.max(0f, Math.min(1f, (t - 0.2f) / 0.22f));
        if (textA > 0.01f) {
            text.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
            text.setTextAlign(Paint.Align.CENTER);
            text.setColor(Color.argb((int) (238 * textA), 240, 233, 218));
            text.setTextSize(w * 0.115f);
            c.drawText(name == null ? "" : name, w * 0.5f, h * 0.852f, text);
            line.setColor(Color.argb((int) (170 * textA), 201, 166, 107));
            line.setStrokeWidth(w * 0.0028f);
            c.drawLine(w * 0.33f, h * 0.872f, w * 0.67f, h * 0.872f, line);
            text.setTypeface(mono);
            text.setTextSize(w * 0.028f);
            text.setColor(Color.argb((int) (200 * textA), 201, 166, 107));
            c.drawText(result == 0 ? "ACCESSING…" : result < 0 ? "ACCESS DENIED" : "ACCESS GRANTED", w * 0.5f, h * 0.915f, text);
            if (result == 1 && successLabel != null && !successLabel.isEmpty()) {
                text.setTypeface(sans);
                text.setTextSize(w * 0.024f);
                text.setColor(Color.argb((int) (145 * textA), 200, 192, 178));
                c.drawText(successLabel, w * 0.5f, h * 0.948f, text);
            }
        }
    }

    /** Book effect: pale pages drift upward with tilts while the name fades in;
     *  on exit the pages drift the other way. */
    private void drawBookMode(Canvas c, float w, float h) {
        final boolean exitMode = (mode == MODE_EXIT);
        c.drawColor(Color.rgb(10, 9, 11));
        float fo = exitMode ? Math.max(0f, 1f - t) : 1f;

        // 9 drifting pages, each on its own phase, wrapping
        int NP = 9;
        for (int i = 0; i < NP; i++) {
            float speed = exitMode ? 0.55f : 0.75f, di = exitMode ? -1f : 1f;
            // Java's % keeps the sign of the dividend, so the exit's negative direction yields
            // negative values; the next line folds them back. Exit at t=0.5 with i=0: -0.275 % 1 =
            // -0.275, corrected to 0.725.
            float prog = ((t * speed * di) + i * 0.113f) % 1f;
            if (prog < 0) prog += 1f;
            float bx = 0.5f + 0.34f * (float) Math.sin(i * 2.3f);
            // prog 0 puts the page center at 112% of the height (below the screen) and prog 1 at
            // -23% (above it), so pages rise while prog grows. On exit prog shrinks, so they sink.
            float drift = 1.12f - prog * 1.35f;
            float bcx = w * bx, bcy = h * drift;
            // Widths cycle through 16%, 21% and 26% of the screen width, with height 1.42 times
            // the width.
            float pw = w * (0.16f + (i % 3) * 0.05f), ph = pw * 1.42f;
            float dir = (i % 2 == 0) ? 1f : -1f;
            float angle = dir * (8f + i * 2.5f) + 6f * (float) Math.sin(prog * 3.1f + i);
            // Alpha follows sin(pi * prog): 0 at both ends and 70 midway. A page is invisible at
            // the moment its prog wraps, so the jump from top to bottom never shows.
            int pa = (int) (70 * Math.sin(Math.PI * prog) * fo);
            if (pa <= 2) continue;
            // The rotation is undone by restore(), so the ruled lines rotate with their page and
            // later pages are unaffected.
            c.save();
            c.rotate(angle, bcx, bcy);
            fill.setColor(Color.argb(pa, 240, 233, 218));
            arcRect.set(bcx - pw / 2, bcy - ph / 2, bcx + pw / 2, bcy + ph / 2);
            c.drawRoundRect(arcRect, 3, 3, fill);
            line.setStrokeWidth(1f);
            line.setColor(Color.argb((int) (pa * 0.55f), 90, 80, 62));
            int rows = 4 + (i % 3);                       // text lines
            for (int r = 0; r < rows; r++) {
                // Rows are spaced evenly inside the page height; four rows sit at 1/5 to 4/5 of
                // it.
                float yy = arcRect.top + ph * (r + 1) / (rows + 1);
                c.drawLine(arcRect.left + pw * 0.16f, yy, arcRect.right - pw * 0.16f, yy, line);
            }
            c.restore();
        }

        // Same text timing as the tree, with the name larger and centered vertically.
        float textA = exitMode ? Math.max(0f, 1f - t * 2f) : Math.max(0f, Math.min(1f, (t - 0.22f) / 0.22f));
        if (textA > 0.01f) {
            text.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
            text.setTextAlign(Paint.Align.CENTER);
            text.setColor(Color.argb((int) (235 * textA), 240, 233, 218));
            text.setTextSize(w * 0.145f);
            c.drawText(name == null ? "" : name, w * 0.5f, h * 0.460f, text);
            line.setColor(Color.argb((int) (185 * textA), 201, 166, 107));
            line.setStrokeWidth(2f);
            c.drawLine(w * 0.30f, h * 0.505f, w * 0.70f, h * 0.505f, line);
            text.setTypeface(mono);
            text.setTextSize(w * 0.030f);
            text.setColor(Color.argb((int) (200 * textA), 201, 166, 107));
            c.drawText(result == 0 ? "ACCESSING…" : result < 0 ? "ACCESS DENIED" : "ACCESS GRANTED", w * 0.5f, h * 0.565f, text);
            if (result == 1 && successLabel != null && !successLabel.isEmpty()) {
                text.setTypeface(sans);
                text.setTextSize(w * 0.026f);
                text.setColor(Color.argb((int) (150 * textA), 200, 192, 178));
                c.drawText(successLabel, w * 0.5f, h * 0.605f, text);
            }
        }
    }

    private void drawDevMode(Canvas c, float w, float h) {
        final boolean exitMode = (mode == MODE_EXIT);
        // --- black void, faint terminal scanlines ---
        c.drawColor(Color.BLACK);
        line.setStrokeWidth(1f);
        line.setColor(Color.argb(10, 60, 255, 138));
        // One faint green line every 4 px; the loop covers the whole height whatever its size.
        for (float y = 0; y < h; y += 4f) c.drawLine(0, y, w, y, line);

        // dark shade across the top
        glow.setStyle(Paint.Style.FILL);
        glow.setShader(new LinearGradient(0, 0, 0, h * 0.18f,
                new int[]{Color.argb(170, 0, 0, 0), Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, w, h * 0.18f, glow);
        glow.setShader(null);

        // --- boot lines ---
        float lf = w * 0.07f, fs = w * 0.026f, lh = fs * 1.6f, top = h * 0.14f;
        text.setTypeface(mono);
        text.setTextSize(fs);
        text.setTextAlign(Paint.Align.LEFT);
        String[] pre = exitMode
                ? new String[]{"douglas os   build 0.14", "> logout", "[ ok ] session closed"}
                : new String[]{"douglas os   build 0.14", "booting dev console ...",
                        "[ ok ] mount /dev/douglas", "[ ok ] load schmeisser.kernel",
                        "[ ok ] init keyring", "[ ok ] verify developer key"};
        if (!exitMode) {
            int shown = 0;
            for (int i = 0; i < pre.length; i++) {
                // Line i appears at t=0.03+0.07i, so the sixth and last appears at 0.38; each one
                // fades in over 0.05 of t.
                float ts = 0.03f + i * 0.07f;
                if (t < ts) break;
                shown = i + 1;
                float a = Math.min(1f, (t - ts) / 0.05f);
                text.setColor(Color.argb((int) (a * 210), 60, 255, 138));
                c.drawText(pre[i], lf, top + i * lh, text);
            }
            // The block cursor sits after the newest shown line and is visible while (int)(t*8) is
            // even; in the 3400 ms show each on or off phase lasts 0.125 of t, about 425 ms.
            if (shown > 0 && ((int) (t * 8)) % 2 == 0) {
                float cy = top + (shown - 1) * lh;
                float cw = text.measureText(pre[shown - 1]);
                fill.setColor(DEV);
                c.drawRect(lf + cw + 6, cy - fs * 0.78f, lf + cw + 6 + fs * 0.52f, cy + fs * 0.16f, fill);
            }
        } else {
            for (int i = 0; i < pre.length; i++) {
                // On exit all three lines are shown at once and dim from alpha 200 to 120 as t
                // reaches 1.
                text.setColor(Color.argb((int) (200 * (1f - t * 0.4f)), 60, 255, 138));
                c.drawText(pre[i], lf, top + i * lh, text);
            }
        }

        // user name typed out in green
        if (!exitMode && t > 0.5f) {
            float ns = Math.min(1f, (t - 0.5f) / 0.28f);
            // An empty name falls back to "operator", so there is always text to type.
            String nm = name.isEmpty() ? "operator" : name;
            // At least one character is shown from the moment typing starts.
            int len = Math.max(1, (int) Math.ceil(nm.length() * ns));
            String part = nm.substring(0, Math.min(nm.length(), len));
            String line1 = "> " + part;
            float y1 = h * 0.50f;
            text.setTextSize(w * 0.072f);
            text.setColor(DEV);
            c.drawText(line1, lf, y1, text);
            if (((int) (t * 7)) % 2 == 0) {
                float cw = text.measureText(line1);
                float mw = text.measureText("M") * 0.6f;
                fill.setColor(DEV);
                c.drawRect(lf + cw + 5, y1 - w * 0.072f * 0.78f, lf + cw + 5 + mw, y1 + w * 0.072f * 0.14f, fill);
            }
            text.setTextSize(fs);
            text.setColor(Color.argb(170, 60, 255, 138));
            c.drawText("developer signature accepted", lf, y1 + lh * 1.7f, text);
        }

        // status line
        String status;
        int scol;
        // Exit dims the status line to 70% alpha by t=1.
        float sa = exitMode ? (1f - t * 0.3f) : 1f;
        // The exit check comes first, so a result set during the exit show does not change the
        // line.
        if (exitMode) { status = "session closed"; scol = MUTED; }
        else if (result == 1) { status = "ACCESS GRANTED — welcome back, developer"; scol = DEV; }
        else if (result == -1) { status = "ACCESS DENIED"; scol = RED; }
        else if (t < 0.5f) { status = "authenticating ..."; scol = MUTED; }
        else { status = "verifying developer key ..."; scol = MUTED; }
        text.setTextSize(fs);
        text.setColor(Color.argb((int) (sa * 255), Color.red(scol), Color.green(scol), Color.blue(scol)));
        c.drawText(status, lf, h * 0.88f, text);

        // corner plates
        text.setTextAlign(Paint.Align.RIGHT);
        text.setTextSize(w * 0.018f);
        text.setColor(Color.argb(70, 60, 255, 138));
        c.drawText("DEV CONSOLE", w - lf, top, text);
        c.drawText("PID 0001", w - lf, top + w * 0.018f * 1.7f, text);
        text.setTextAlign(Paint.Align.LEFT);

        // exit: fade the whole screen to black
        if (exitMode && t > 0.5f) {
            float ov = Math.min(1f, (t - 0.5f) / 0.5f);
            c.drawColor(Color.argb((int) (ov * 255), 0, 0, 0));
        }

        // Restores the settings onDraw's default path expects: a stroked glow and centered text.
        glow.setStyle(Paint.Style.STROKE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    // dev-mode boot log lines: address + message
    private final String[] devLines;
    // dev-mode scroll: log lines drift upward continuously (never ends)
    private void drawDevLog(Canvas c, float w, float h, float alpha) {
        text.setTypeface(mono);
        text.setTextSize(w * 0.0155f);
        text.setTextAlign(Paint.Align.LEFT);
        text.setColor(Color.argb((int) (alpha * 30), 60, 255, 138));
        // One slot every 1/15 of the height; the period of h+spacing is 16 slots long.
        float spacing = h / 15f;
        float scroll = (t * 1.4f) * h;
        for (int i = 0; i < devLines.length; i++) {
            float period = h + spacing;
            float y = ((i * spacing - scroll) % period);
            if (y < 0) y += period;
            c.drawText(devLines[i], w * 0.06f, y, text);
        }
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Clearing the flag makes the next card frame rebuild the embers at the new size.
        embersReady = false;   // rebuild embers for the new dimensions
    }

    @Override
    protected void onDraw(Canvas c) {
        // Each named effect paints the whole frame and returns. Any other fx, including "water"
        // and "", continues to the default ring drawing below.
        if ("dev".equals(fx)) { drawDevMode(c, getWidth(), getHeight()); return; }
        if ("book".equals(fx)) { drawBookMode(c, getWidth(), getHeight()); return; }
        if ("tree".equals(fx)) { drawTreeMode(c, getWidth(), getHeight()); return; }
        if ("card".equals(fx)) { drawCardMode(c, getWidth(), getHeight()); return; }
        final boolean water = "water".equals(fx);
        // These flags pick the accent set: dev gives green, water gives blue, and otherwise gold.
        final boolean dev = "dev".equals(fx);
        final int accent = dev ? DEV : (water ? WATER : GOLD);
        final int accentDim = dev ? DEV_DIM : (water ? WATER_DIM : GOLD_DIM);
        final int accentText = dev ? DEV_TEXT : (water ? WATER_TEXT : TEXT);
        c.drawColor(water ? Color.rgb(2, 7, 13) : Color.BLACK);

        float w = getWidth(), h = getHeight();
        // The ring is centered 40% down the screen with a radius of 15.5% of the smaller side; on
        // a 1080x1920 view r=167.4 px.
        float cx = w / 2f, cy = h * 0.4f, r = Math.min(w, h) * 0.155f;
        final boolean exitMode = (mode == MODE_EXIT);

        // fade-in alpha; fully visible at once on exit
        float a = exitMode ? 1f : Math.min(1f, t / 0.18f);

        if (dev) {
            // scrolling boot log behind everything
            drawDevLog(c, w, h, a);
        } else if (water) {
            // ripples expanding from the ring
            for (int i = 0; i < 6; i++) {
                // Six ripples, spaced 1/6 apart in phase, each grow from half the ring radius out
                // to 62% of the smaller side beyond that, then restart.
                float p = (t * 1.1f + i / 6f) % 1f;
                float rr = r * 0.5f + p * Math.min(w, h) * 0.62f;
                // Alpha and stroke width shrink as a ripple grows: at p=0.5, alpha is 35 and the
                // width is 3 px.
                int ra = (int) (70 * (1f - p) * a);
                if (ra <= 0) continue;
                line.setColor(Color.argb(ra, 86, 176, 224));
                line.setStrokeWidth(1.5f + 3f * (1f - p));
                arcRect.set(cx - rr, cy - rr, cx + rr, cy + rr);
                c.drawOval(arcRect, line);
            }
            // drifting currents across the lower part
            line.setStrokeWidth(1.2f);
            for (int k = 0; k < 3; k++) {
                float yy = h * (0.74f + k * 0.055f);
                line.setColor(Color.argb((int) (26 * a), 86, 176, 224));
                Path pa = new Path();
                // The x step is w/36, giving about 37 points per current; w+1 lets the last point
                // reach the right edge despite float rounding.
                for (float x = 0; x <= w + 1; x += w / 36f) {
                    float y = yy + h * 0.012f * (float) Math.sin(x / w * Math.PI * 4 + t * 5.5f + k * 0.9f);
                    if (x == 0) pa.moveTo(x, y); else pa.lineTo(x, y);
                }
                c.drawPath(pa, line);
            }
        } else {
            // faint grid, fading out on exit
            int ga = (int) (18 * a * (exitMode ? (1f - t) : 1f));
            if (ga > 0) {
                line.setColor(Color.argb(ga, 201, 166, 107));
                line.setStrokeWidth(1f);
                // The cells are square, with their size taken from the width, so the horizontal
                // lines are spaced the same as the vertical ones.
                float step = w / 14f;
                for (float x = 0; x <= w; x += step) c.drawLine(x, 0, x, h, line);
                for (float y = 0; y <= h; y += step) c.drawLine(0, y, w, y, line);
            }
        }

        // --- corner brackets ---
        line.setColor(Color.argb((int) (120 * a), Color.red(accent), Color.green(accent), Color.blue(accent)));
        line.setStrokeWidth(3f);
        // m is the margin and L the arm length of each L-shaped bracket, both taken from the
        // width.
        float m = w * 0.06f, L = w * 0.07f;
        c.drawLine(m, m, m + L, m, line); c.drawLine(m, m, m, m + L, line);
        c.drawLine(w - m, m, w - m - L, m, line); c.drawLine(w - m, m, w - m, m + L, line);
        c.drawLine(m, h - m, m + L, h - m, line); c.drawLine(m, h - m, m, h - m - L, line);
        c.drawLine(w - m, h - m, w - m - L, h - m, line); c.drawLine(w - m, h - m, w - m, h - m - L, line);

        // --- header tag ---
        text.setTypeface(mono);
        text.setTextSize(w * 0.024f);
        text.setColor(Color.argb((int) (110 * a), Color.red(accent), Color.green(accent), Color.blue(accent)));
        text.setTextAlign(Paint.Align.LEFT);
        c.drawText(dev ? "DEV CONSOLE" : "DOUGLAS SYSTEM", m, m * 2.2f, text);
        text.setTextAlign(Paint.Align.RIGHT);
        c.drawText(dev ? "PID 0001" : "NODE-01", w - m, m * 2.2f, text);
        text.setTextAlign(Paint.Align.CENTER);

        if (dev) {
            // scanline sweeping down
            float yy = h * ((t * 1.6f) % 1f);
            line.setColor(Color.argb((int) (30 * a), 60, 255, 138));
            line.setStrokeWidth(1f);
            c.drawLine(0, yy, w, yy, line);
        } else if (water) {
            // one broad band of light moving upward; held in the middle on exit
            float dyy = exitMode ? h * 0.5f : (1f - t * 1.7f % 1f) * h;
            scan.setStrokeWidth(h * 0.16f);
            scan.setShader(new LinearGradient(0, dyy - h * 0.08f, 0, dyy + h * 0.08f,
                    new int[]{Color.TRANSPARENT, Color.argb((int) (46 * a), 130, 214, 246),
                            Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            c.drawLine(0, dyy, w, dyy, scan);
            scan.setShader(null);
        } else {
            // The gold scan line sweeps down 2.4 times per show.
            float sy = h * ((t * 2.4f) % 1f);
            // The gradient runs almost horizontally, so the line is bright in the middle and fades
            // toward both sides.
            scan.setShader(new LinearGradient(0, sy - 2, w, sy + 2,
                    new int[]{Color.TRANSPARENT, Color.argb((int) (90 * a), 201, 166, 107),
                            Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
            c.drawLine(0, sy, w, sy, scan);
        }

        if (dev) {
            // terminal frame with blinking cursor
            float fw = r * 1.05f, fh = r * 0.68f;
            arcRect.set(cx - fw, cy - fh, cx + fw, cy + fh);
            line.setColor(Color.argb((int) (190 * a), 60, 255, 138));
            line.setStrokeWidth(2f);
            c.drawRoundRect(arcRect, r * 0.12f, r * 0.12f, line);
            text.setTypeface(mono);
            text.setTextSize(fh);
            text.setColor(Color.argb((int) (235 * a), 60, 255, 138));
            // The cursor swaps between ">_" and "> " every 1/6 of t.
            String cur = (((int) (t * 6)) % 2 == 0) ? ">_" : "> ";
            float cw = text.measureText(cur);
            text.setTextAlign(Paint.Align.LEFT);
            c.drawText(cur, cx - cw / 2f, cy + r * 0.24f, text);
            text.setTextAlign(Paint.Align.CENTER);
        } else {
            // rotating arcs; the ring shrinks on exit
            float base = exitMode ? 200 * t : (water ? 420f : 720f) * t;
            // On exit the ring shrinks to 30% of its radius by t=1.
            float rr2 = exitMode ? r * (1f - t * 0.7f) : r;
            arcRect.set(cx - rr2, cy - rr2, cx + rr2, cy + rr2);
            arcPath.reset();
            // Two arcs 180 degrees apart, 52 degrees long (70 for water).
            for (int i = 0; i < 2; i++) arcPath.addArc(arcRect, base + i * 180, water ? 70 : 52);
            // Only the alpha is set, so the halo keeps glow's 10 px stroke and whatever RGB glow
            // last held.
            glow.setAlpha((int) (34 * a));
            line.setColor(accent);
            line.setStrokeWidth(water ? 4f : 3f);
            c.drawPath(arcPath, glow);
            c.drawPath(arcPath, line);
        }

        // --- access flash ---
        if (result == 1 && mode == MODE_AUTH && t > 0.72f) {
            float p = (t - 0.72f) / 0.28f;
            if (dev) {
                // green band sweeping down
                float yy = h * p;
                scan.setShader(new LinearGradient(0, yy - h * 0.1f, 0, yy + h * 0.1f,
                        new int[]{Color.TRANSPARENT, Color.argb((int) (110 * (1f - p * 0.55f)), 60, 255, 138),
                                Color.TRANSPARENT}, null, Shader.TileMode.CLAMP));
                c.drawRect(0, yy - h * 0.1f, w, yy + h * 0.1f, scan);
                scan.setShader(null);
            } else {
            glow.setStyle(Paint.Style.STROKE);
            // The flash ring thins from 30 px to 0 and fades while it grows to 1.5 times the ring
            // radius.
            glow.setStrokeWidth(30f * (1f - p));
            glow.setColor(Color.argb((int) (90 * (1f - p)), Color.red(accent), Color.green(accent), Color.blue(accent)));
            float rr = r * (1f + p * 0.5f);
            arcRect.set(cx - rr, cy - rr, cx + rr, cy + rr);
            c.drawOval(arcRect, glow);
            // Back to the constructor's width, which the ring's glow draws with in later shows.
            glow.setStrokeWidth(10f);
            }
        }

        // --- pulsing app icon ---
        if (icon != null && !exitMode && !dev) {
            // Four full pulses per show, at ±2% of the size.
            float pulse = 1f + 0.02f * (float) Math.sin(t * Math.PI * 8);
            float sz = r * 1.05f * pulse;
            // The icon starts at 45% opacity and reaches full opacity at t=0.25.
            float alpha = 0.45f + 0.55f * Math.min(1f, t / 0.25f);
            // fill's alpha applies to the bitmap draw.
            fill.setAlpha((int) (alpha * 255));
            c.drawBitmap(icon, null, new RectF(cx - sz / 2, cy - sz / 2, cx + sz / 2, cy + sz / 2), fill);
        }

        // --- typed name ---
        text.setTypeface(sans);
        text.setTextSize(w * 0.052f);
        text.setColor(Color.argb((int) (255 * a), Color.red(accentText), Color.green(accentText), Color.blue(accentText)));
        if (!name.isEmpty()) {
            int chars = name.length();
            // The name is fully typed by t=1/3.2 ≈ 0.31. An eight-letter name at t=0.1 gives
            // 8*0.32 = 2.56, so two letters.
            if (!exitMode) chars = (int) Math.min(chars, t * 3.2f * name.length());
            if (dev) {
                // prompt-style: "> operator_" with block cursor, left-flowed
                String disp = "> " + name.substring(0, chars);
                text.setTextAlign(Paint.Align.LEFT);
                float tw = text.measureText(disp);
                // The prompt is centered by measuring it and then drawn left-aligned, so the
                // cursor can sit just after the measured width.
                float bx = cx - tw / 2f, by = cy + r * 2.15f;
                c.drawText(disp, bx, by, text);
                if (((int) (t * 6)) % 2 == 0) {
                    float mw = text.measureText("M") * 0.55f;
                    fill.setColor(accent);
                    c.drawRect(bx + tw + 4, by - r * 0.52f, bx + tw + 4 + mw, by + r * 0.14f, fill);
                }
                text.setTextAlign(Paint.Align.CENTER);
            } else {
            // The name is upper-cased except in the water look; the substring is taken after
            // upper-casing.
            String disp = water ? name.substring(0, chars) : name.toUpperCase().substring(0, chars);
            c.drawText(disp, cx, cy + r * 2.10f, text);
            }
        }

        // --- progress bar ---
        float bw = w * 0.42f, bx = cx - bw / 2, by = cy + r * 2.5f;
        if (mode == MODE_AUTH) {
            // The bar fills linearly between t=0.25 and t=0.75, clamped outside that window.
            float p = Math.min(1f, Math.max(0f, (t - 0.25f) / 0.5f));
            line.setStrokeWidth(2f);
            line.setColor(Color.argb(120, Color.red(accent), Color.green(accent), Color.blue(accent)));
            c.drawRect(bx, by - 1, bx + bw, by + 1, line);
            if (p > 0) {
                // The fill stays in the dim accent until finish(1) arrives, then switches to the
                // full accent.
                fill.setColor(result == 1 ? accent : accentDim);
                c.drawRect(bx, by - 3, bx + bw * p, by + 3, fill);
            }
            line.setStrokeWidth(1f);
            line.setColor(Color.argb(60, Color.red(accent), Color.green(accent), Color.blue(accent)));
            // Nine tick marks divide the bar into tenths.
            for (int i = 1; i < 10; i++) { float tx = bx + bw * i / 10; c.drawLine(tx, by - 8, tx, by - 4, line); }
        }

        // --- status ---
        text.setTextSize(w * 0.027f);
        String st; int sc;
        // Status priority is exit first, then result, then the stage by t: before 0.25, before
        // 0.55, then verifying.
        if (exitMode) { st = dev ? "SESSION CLOSED" : "SESSION TERMINATED"; sc = MUTED; }
        else if (result == 1) { st = dev ? "DEVELOPER VERIFIED" : (successLabel.isEmpty() ? "ACCESS GRANTED" : successLabel); sc = accent; }
        else if (result == -1) { st = "ACCESS DENIED"; sc = RED; }
        else if (t < 0.25f) { st = dev ? "BOOTING DEV CONSOLE" : "INITIALIZING SYSTEM"; sc = MUTED; }
        else if (t < 0.55f) { st = dev ? "ROOT SHELL READY" : "SCANNING TAG"; sc = MUTED; }
        else { st = dev ? "VERIFYING DEVELOPER KEY" : "VERIFYING IDENTITY"; sc = MUTED; }
        // The status dims to 60% alpha by the end of the exit show.
        float statusA = exitMode ? (1f - t * 0.4f) : 1f;
        text.setColor(Color.argb((int) (255 * statusA), Color.red(sc), Color.green(sc), Color.blue(sc)));
        c.drawText(st, cx, by + r * 0.62f, text);

        // --- data column decor: the same random hex on both sides ---
        text.setTypeface(mono);
        text.setTextSize(w * 0.018f);
        text.setColor(Color.argb((int) (46 * a), Color.red(accent), Color.green(accent), Color.blue(accent)));
        text.setTextAlign(Paint.Align.LEFT);
        // Each of the six rows draws one fresh random string twice, once at the left margin and
        // once near the right one.
        for (int i = 0; i < 6; i++) {
            String hx = hex(8);
            float hy = h * 0.18f + i * h * 0.028f;
            c.drawText(hx, m, hy, text);
            c.drawText(hx, w - m - w * 0.09f, hy, text);
        }
        text.setTextAlign(Paint.Align.CENTER);

        // exit: fade to black
        if (exitMode && t > 0.55f) {
            float gone = Math.min(1f, (t - 0.55f) / 0.45f);
            c.drawColor(Color.argb((int) (gone * 255), 0, 0, 0));
        }
    }
}
