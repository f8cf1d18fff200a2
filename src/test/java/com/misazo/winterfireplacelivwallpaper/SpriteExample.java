/*
 * Builds a strip of three colour frames, makes two layer sprites and one spark from it, and draws
 * ten frames onto a 480 x 800 bitmap. After each frame it prints each sprite's place. Layer
 * sprites go through render, and the spark goes through renderSpark with a background offset. Each
 * pass repaints the background first, so the saved PNG holds only the last frame's sprites.
 */
package com.misazo.winterfireplacelivwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does a live wallpaper's drawing part: builds three sprites, renders them frame by frame on one
 * canvas, prints where each is and writes the last frame to target/sprite-example.png. Run it with
 * mvn -B test -Dtest=SpriteExample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteExample
{
    /**
     * Display size given to each sprite for placement and wrap-around, and also the size of the
     * bitmap drawn on.
     */
    private static final int DISPLAY_WIDTH  = 480;
    private static final int DISPLAY_HEIGHT = 800;

    @Test
    public void drawFrames() throws IOException
    {
        Context context = RuntimeEnvironment.getApplication();
        int[] colors = { Color.RED, Color.YELLOW, Color.GREEN };
        // Three 40 x 40 frames side by side in red, yellow and green make a 120 x 40 strip, which
        // a frame count of 3 splits into 40-pixel frames.
        Bitmap strip = Bitmap.createBitmap(colors.length * 40, 40, Bitmap.Config.ARGB_8888);
        Canvas stripCanvas = new Canvas(strip);
        Paint paint = new Paint();
        for (int i = 0; i < colors.length; i++)
        {
            paint.setColor(colors[i]);
            stripCanvas.drawRect(i * 40, 0, (i + 1) * 40, 40, paint);
        }

        // Position (-20, -30) is percent from the centre. A background size of 0 x 0 makes that
        // the display's centre, here (240, 400).
        Sprite leaf = new Sprite(context, 1, strip, new SpriteParameters(SpriteType.LEAF, 3, 50, 1, 1, false, new Point(-20, -30),
                new SpriteBehavior[] { SpriteBehavior.PENDULUM }), DISPLAY_WIDTH, DISPLAY_HEIGHT, 1f, 0, 0);
        // The null position gives a random place, and the true flag also randomises the speed that
        // starts from gravity 3 and wind -1.
        Sprite snow = new Sprite(context, 2, strip, new SpriteParameters(SpriteType.SNOW, 3, 100, 3, -1, true, null,
                new SpriteBehavior[] { SpriteBehavior.PRESS }), DISPLAY_WIDTH, DISPLAY_HEIGHT, 1f, 0, 0);
        // A spark starts at the second point and moves each frame by the first minus the second,
        // here (250 - 240, 420 - 400) = (10, 20).
        Sprite spark = new Sprite(context, strip, new SpriteParameters(SpriteType.FIREFLY, 3, 0, 0, 0, false, null,
                new SpriteBehavior[] { SpriteBehavior.ROTATE }), DISPLAY_WIDTH, DISPLAY_HEIGHT, 0f, 250, 420, 240, 400);

        Bitmap frame = Bitmap.createBitmap(DISPLAY_WIDTH, DISPLAY_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (int i = 1; i <= 10; i++)
        {
            // Repaints the whole frame so sprites drawn in earlier passes don't pile up.
            canvas.drawColor(Color.rgb(20, 30, 60));
            leaf.render(canvas, 0);
            snow.render(canvas, 0);
            // Drawn 40 pixels right of the place it stores and reports.
            spark.renderSpark(canvas, 40);
            System.out.println("frame " + i + ": leaf " + leaf.getPosition() + ", snow " + snow.getPosition() + ", spark "
                    + spark.getPosition());
        }

        // The path is relative to the working directory, so target must already exist there or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/sprite-example.png"))
        {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/sprite-example.png");
    }
}
