/*
 * Checks how Sprite places, moves, cycles frames, applies temporary pushes, randomises place and
 * speed, and respawns. It does this through the getters and setters and through render and
 * renderSpark, drawing onto Robolectric native-graphics bitmaps. Each frame is one solid colour
 * from strip, so a pixel's colour shows which frame was drawn and where. Random cases loop many
 * times and assert ranges rather than exact values.
 */
package com.misazo.winterfireplacelivwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest
{
    /**
     * Frame colours in order. The first render shows frame 1, which is GREEN.
     */
    private static final int[]            FRAME_COLORS = { Color.RED, Color.GREEN, Color.BLUE };
    private static final SpriteBehavior[] NONE         = {};
    /** Long enough that no frame advances during a test, except the first render's. */
    private static final int              HOUR         = 3600000;

    private final Context context = RuntimeEnvironment.getApplication();

    /** A strip of frames, each a solid colour of FRAME_COLORS in turn. */
    private static Bitmap strip(int frames, int frameWidth, int height)
    {
        Bitmap bitmap = Bitmap.createBitmap(frames * frameWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < frames; i++)
        {
            paint.setColor(FRAME_COLORS[i % FRAME_COLORS.length]);
            canvas.drawRect(i * frameWidth, 0, (i + 1) * frameWidth, height, paint);
        }
        return bitmap;
    }

    /**
     * Every sprite built here has a frame count of 2, so a strip from strip(2, w, h) splits into
     * two w-wide frames.
     */
    private static SpriteParameters params(SpriteType type, int delay, int gravity, int wind, boolean random, Point position,
            SpriteBehavior... behaviors)
    {
        return new SpriteParameters(type, 2, delay, gravity, wind, random, position, behaviors);
    }

    /** A layer sprite of 10 x 10 frames at the centre of a 200 x 200 display. */
    private Sprite centred(SpriteType type, int delay, int gravity, int wind, SpriteBehavior... behaviors)
    {
        // A 200 x 200 display with background size 0 x 0 centres the 10 x 10 frame at 100 - 5 = 95
        // on both axes.
        return new Sprite(context, 99, strip(2, 10, 10), params(type, delay, gravity, wind, false, new Point(0, 0), behaviors),
                200, 200, 1f, 0, 0);
    }

    @Test
    public void layerSpriteIsPlacedByPercentFromBackgroundOrDisplayCentre()
    {
        SpriteParameters at10Percent = params(SpriteType.SNOW, 100, 0, 0, false, new Point(10, 0));
        Bitmap frames60x40 = strip(2, 60, 40);

        Sprite onBackground = new Sprite(context, 1, frames60x40, at10Percent, 1080, 1000, 1f, 1200, 1200);
        // x is 10% of the background width 1200 (120), plus half that width (600), minus half the
        // 60-pixel frame (30), giving 690. y is 480 here just as in the display case: half the
        // display height 1000, minus half the frame height 40.
        assertEquals(new Point(120 + 600 - 30, 480), onBackground.getPosition());

        Sprite onDisplay = new Sprite(context, 1, frames60x40, at10Percent, 1080, 1000, 1f, 0, 0);
        // With no background, x = 108 (10% of 1080) + 540 - 30 = 618.
        assertEquals(new Point(618, 500 - 20), onDisplay.getPosition());

        Sprite uneven = new Sprite(context, 1, Bitmap.createBitmap(250, 40, Bitmap.Config.ARGB_8888),
                new SpriteParameters(SpriteType.SNOW, 4, 100, 0, 0, false, new Point(0, 0), NONE), 1080, 1000, 1f, 0, 0);
        // 250 pixels over 4 frames is 62.5, and the width is expected to be 63.
        assertEquals(63, uneven.getWidth());
        assertEquals(40, uneven.getHeight());
    }

    @Test
    public void sparkStartsAtNewPointAndMovesByOldMinusNew()
    {
        Sprite spark = new Sprite(context, strip(2, 10, 10), params(SpriteType.SNOW, HOUR, 0, 0, false, null), 1080, 1920, 0f,
                110, 195, 100, 200);
        // The spark starts at the second point pair, (100, 200), and steps by (110 - 100, 195 -
        // 200) = (10, -5) on each renderSpark.
        assertEquals(new Point(100, 200), spark.getPosition());

        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        spark.renderSpark(canvas, 0);
        assertEquals(new Point(110, 195), spark.getPosition());
        spark.renderSpark(canvas, 0);
        assertEquals(new Point(120, 190), spark.getPosition());

        // A butterfly spark is re-steered about once in 15 frames; with no wind each time takes a
        // random vertical sign.
        Sprite butterfly = new Sprite(context, strip(2, 10, 10), params(SpriteType.BUTTERFLY, HOUR, 0, 0, false, null), 1080,
                1920, 0f, 100, 200, 100, 200);
        // Nothing is asserted; 500 frames only have to run without throwing.
        for (int i = 0; i < 500; i++)
            butterfly.renderSpark(canvas, 0);
    }

    @Test
    public void renderMovesByWindAndGravityAndDrawsTheCurrentFrameThere()
    {
        Sprite sprite = centred(SpriteType.SNOW, HOUR, 2, 3);
        assertEquals(new Point(95, 95), sprite.getPosition());

        Bitmap target = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        sprite.render(new Canvas(target), 0);
        // Moved by wind 3 and gravity 2 from (95, 95).
        assertEquals(new Point(98, 97), sprite.getPosition());
        // The first render's timer starts at 0, so it shows the second frame.
        assertEquals(Color.GREEN, target.getPixel(98, 97));
        // The 10 x 10 frame covers x 98 to 107 and y 97 to 106 inclusive. The pixels checked just
        // outside that on each side stay empty.
        assertEquals(Color.GREEN, target.getPixel(107, 106));
        assertEquals(0, target.getPixel(97, 97));
        assertEquals(0, target.getPixel(108, 106));

        // Before the delay has passed the frame stays.
        target.eraseColor(0);
        sprite.render(new Canvas(target), 0);
        assertEquals(new Point(101, 99), sprite.getPosition());
        assertEquals(Color.GREEN, target.getPixel(101, 99));
        assertEquals(0, target.getPixel(100, 99));
    }

    @Test
    public void framesAdvanceOnceTheirDelayHasPassedAndStartOverAfterTheLast()
    {
        Bitmap target = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A negative delay has always passed.
        Sprite everyRender = centred(SpriteType.SNOW, -1, 0, 0);
        // Two frames alternate: GREEN from the first render's advance, then RED, then GREEN again.
        int[] expected = { Color.GREEN, Color.RED, Color.GREEN };
        for (int color : expected)
        {
            everyRender.render(new Canvas(target), 0);
            assertEquals(color, target.getPixel(100, 100));
        }
    }

    @Test
    public void renderSparkDrawsShiftedByTheBackgroundOffsetButStoresTheUnshiftedPlace()
    {
        Sprite spark = new Sprite(context, strip(2, 10, 10), params(SpriteType.SNOW, HOUR, 0, 0, false, null), 200, 200, 0f,
                40, 50, 40, 50);
        Bitmap target = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Offset 30 shifts only the drawing: x goes from 40 to 70. Old and new points are equal,
        // so the spark doesn't move.
        spark.renderSpark(new Canvas(target), 30);

        assertEquals(new Point(40, 50), spark.getPosition());
        assertEquals(Color.GREEN, target.getPixel(70, 50));
        assertEquals(Color.GREEN, target.getPixel(79, 59));
        assertEquals(0, target.getPixel(69, 50));
        // Nothing is drawn at the stored place itself.
        assertEquals(0, target.getPixel(45, 55));
    }

    @Test
    public void pushMovesAtTwiceTheSpeedAlongPushedAxesForItsFramesThenIsCleared()
    {
        Sprite sprite = centred(SpriteType.SNOW, HOUR, 2, 3);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        sprite.setTempXDirection(-1);
        sprite.setTempYDirection(0);
        // For 2 renders the sprite moves at double speed along the pushed axis. Here x moves by -1
        // * 2 * 3 = -6 per render. The y direction of 0 stops vertical motion entirely.
        sprite.setTempCounter(2);

        sprite.render(canvas, 0);
        assertEquals(new Point(89, 95), sprite.getPosition());
        sprite.render(canvas, 0);
        assertEquals(new Point(83, 95), sprite.getPosition());
        sprite.render(canvas, 0);
        // With the count used up, plain wind 3 and gravity 2 apply again: 83 + 3, 95 + 2.
        assertEquals(new Point(86, 97), sprite.getPosition());

        // The directions were cleared, so a count alone holds the sprite still.
        sprite.setTempCounter(1);
        sprite.renderSpark(canvas, 0);
        assertEquals(new Point(86, 97), sprite.getPosition());
    }

    @Test
    public void randomPlaceIsTheTopQuarterForCloudsAndBirdsAndTheUpperRightForOthers()
    {
        // Repeated 100 times because placement is random. Each bound is checked on every try.
        for (int i = 0; i < 100; i++)
        {
            for (SpriteType type : new SpriteType[] { SpriteType.CLOUD, SpriteType.BIRD })
            {
                Point place = new Sprite(context, 1, strip(2, 10, 10), params(type, 100, 1, 1, false, null), 1000, 1000, 1f,
                        0, 0).getPosition();
                // Clouds and birds land anywhere across the 1000-wide display, within the top
                // quarter (y below 250).
                assertTrue(type + " at " + place, place.x >= 0 && place.x < 1000 && place.y >= 0 && place.y < 250);
            }
            Point place = new Sprite(context, 1, strip(2, 10, 10), params(SpriteType.LEAF, 100, 1, 1, false, null), 1000,
                    1000, 1f, 0, 0).getPosition();
            // Leaves land with x from 650 to under 950 and y under 550.
            assertTrue("LEAF at " + place, place.x >= 650 && place.x < 950 && place.y >= 0 && place.y < 550);
        }
    }

    @Test
    public void randomSpeedRules()
    {
        boolean fasterSeen = false;
        for (int i = 0; i < 100; i++)
        {
            Sprite random = new Sprite(context, 1, strip(2, 10, 10), params(SpriteType.SNOW, 100, 3, -2, true, null), 1000,
                    1000, 1f, 0, 0);
            assertTrue(random.isTrajectoryRandom());
            // A random trajectory keeps the sign and can raise the speeds: gravity 3 becomes 3 to
            // 5, and wind -2 becomes -2 to -3.
            assertTrue("y " + random.getYDelta(), random.getYDelta() >= 3 && random.getYDelta() <= 5);
            assertTrue("x " + random.getXDelta(), random.getXDelta() <= -2 && random.getXDelta() >= -3);
            // Catches a speed that never changes, which the range checks alone would pass.
            fasterSeen |= random.getYDelta() > 3;

            Sprite rain = new Sprite(context, 1, strip(2, 10, 10), params(SpriteType.RAIN, 100, 3, -2, true, null), 1000,
                    1000, 1f, 0, 0);
            // Rain keeps its given speeds even with the random flag set.
            assertEquals(3, rain.getYDelta());
            assertEquals(-2, rain.getXDelta());

            Sprite fish = new Sprite(context, 1, strip(2, 10, 10), params(SpriteType.FISH, 100, -3, 0, false, null), 1000,
                    1000, 1f, 0, 0);
            // A fish is not flagged random, yet its upward speed -3 is still expected to span -3
            // to -5.
            assertTrue("fish y " + fish.getYDelta(), fish.getYDelta() <= -3 && fish.getYDelta() >= -5);
            assertEquals(0, fish.getXDelta());
        }
        assertTrue(fasterSeen);
    }

    @Test
    public void renderRestartsSinkingSpritesAboveTheTopButButterfliesBounce()
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++)
        {
            Sprite sinking = centred(SpriteType.SNOW, HOUR, 2, 0);
            // At y 111 the 10-high frame moves to 113, which is past the bottom of the 200-high
            // display.
            sinking.setYPosition(111);
            sinking.render(canvas, 0);
            // Restarted one frame height above the top (-10), then moved by gravity 2. x is
            // expected to be re-picked between 130 and 190.
            assertEquals(-10 + 2, sinking.getYPosition());
            assertTrue("x " + sinking.getXPosition(), sinking.getXPosition() >= 130 && sinking.getXPosition() < 190);
        }

        Sprite butterfly = centred(SpriteType.BUTTERFLY, HOUR, 2, 0);
        butterfly.setYPosition(111);
        butterfly.render(canvas, 0);
        // A butterfly at the same place reverses instead: 111 - 2 = 109. x keeps its centred 95
        // because wind is 0.
        assertEquals(109, butterfly.getYPosition());
        assertEquals(95, butterfly.getXPosition());
    }

    @Test
    public void renderSparkRespawnsFallingSpritesAboveTheTop()
    {
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++)
        {
            Sprite falling = new Sprite(context, strip(2, 10, 10), params(SpriteType.SNOW, HOUR, 0, 0, false, null), 200, 200,
                    0f, 100, 203, 100, 201);
            falling.renderSpark(canvas, 0);
            // Respawns somewhere from -300 to -100 plus the 2-pixel step, so the range is shifted
            // by 2.
            assertTrue("y " + falling.getYPosition(), falling.getYPosition() > -300 + 2 && falling.getYPosition() <= -100 + 2);

            Sprite snowfall = new Sprite(context, strip(2, 10, 10), params(SpriteType.SNOWFALL, HOUR, 0, 0, false, null), 200,
                    200, 0f, 203, 100, 201, 100);
            snowfall.renderSpark(canvas, 0);
            assertTrue("y " + snowfall.getYPosition(), snowfall.getYPosition() > -300 && snowfall.getYPosition() <= -100);
            assertTrue("x " + snowfall.getXPosition(), snowfall.getXPosition() >= 2 && snowfall.getXPosition() < 202);
        }
    }

    @Test
    public void behaviorsWithANullEntryRender()
    {
        Bitmap target = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The null entry comes first, so it is met before PRESS and PENDULUM.
        Sprite sprite = centred(SpriteType.SNOW, HOUR, 0, 0, null, SpriteBehavior.PRESS, SpriteBehavior.PENDULUM);
        sprite.render(new Canvas(target), 0);
        sprite.renderSpark(new Canvas(target), 0);
        // Both render calls have to finish without throwing, and the frame is still drawn at the
        // centre.
        assertEquals(Color.GREEN, target.getPixel(100, 100));
    }
}
