/*
 * Animates one sprite, whose bitmap is a horizontal strip of equal animation frames, and draws it
 * onto an Android Canvas once per render call. Each call of render or renderSpark runs the same
 * steps in order: wrap or bounce the sprite at screen limits, advance the frame on a timer, move
 * the position by the per-call deltas (or by a temporary doubled push), let the sprite type alter
 * its deltas for the next call, then draw the current frame under scale and rotate transforms held
 * between save and restore. The two constructors set up position, deltas and frame timing in
 * different ways, and both render methods read and change the same fields. Callers can inject a
 * short push through the temp setters, and getPosition hands out the live Point.
 */
package com.misazo.winterfireplacelivwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.Random;

public class Sprite
{
    /**
     * Supplies the type, frame count, frame delay, gravity, wind and behaviors; the render methods
     * read the type and behaviors on every call.
     */
    private SpriteParameters    spriteParameters;

    private Bitmap              spriteBitmap;
    /**
     * Source rectangle in the strip; its left and right are slid in place each render to select
     * the current frame.
     */
    private Rect                drawRect;

    /**
     * Screen size used for placement, wrap limits and respawn ranges.
     */
    private int                 displayWidth;
    private int                 displayHeight;
    /**
     * One generator shared by initial placement, respawns and the random wandering methods.
     */
    private Random              randomGenerator;

    /**
     * Top-left corner of the sprite in screen pixels, changed in place every render; getPosition
     * returns this same object.
     */
    private Point               position;

    /**
     * Pixels added to y and x on each render; their signs give the travel direction and feed the
     * heading in getAngleNew.
     */
    private int                 yDelta              = 0;
    private int                 xDelta              = 0;

    /**
     * Time of the last frame advance in milliseconds; the frame moves on once the clock passes
     * timer + frameLifeTime.
     */
    private long                timer               = 0;
    private long                frameLifeTime       = 0;
    private int                 frameCurrent;
    private int                 frameCount;
    /**
     * Temporary push: while tempCounter is above zero, each render moves by these directions times
     * twice the delta magnitudes instead of the normal deltas.
     */
    private int                 tempYDirection      = 0;
    private int                 tempXDirection      = 0;
    private int                 tempCounter         = 0;

    /**
     * Width of one frame (strip width / frameCount) and height of the whole strip.
     */
    private int                 spriteWidth         = 0;
    private int                 spriteHeight        = 0;
    /**
     * Horizontal scale for the SCALE behavior, swinging between about 1 and -1 by sxdelta per
     * render.
     */
    private float               sx                  = 1;
    private float               sxdelta;
    /**
     * Current rotation in degrees for PENDULUM or ROTATE; angleRatio is +1 or -1 and sets the
     * direction of the 0.2 degree step.
     */
    private float               angleCurrent;
    private float               angleRatio;
    private boolean             PENDULUM;
    private boolean             ROTATE;
    private int[]               signs;
    /**
     * Sign of xDelta at construction; a bird is mirrored while its temporary push runs against it.
     */
    private int                 xDirection;
    /**
     * Compared with random draws in the wandering methods, so only IDs inside each draw's range
     * ever change course.
     */
    private int                 layerID;
    /**
     * Uniform draw scale for random-trajectory sprites, between 0.5 and 1.0.
     */
    private float               scaleRatio;
    private Boolean             trajectoryRandom;
    /**
     * PRESS squash state: expansion grows while expand is true and shrinks while it is false, by
     * expansionDelta per render.
     */
    private float               expansion;
    private boolean             expand;
    private float               expansionDelta;
    /**
     * Creation time in milliseconds, set only by the first constructor; the layer constructor
     * leaves it 0.
     */
    private long                starded;

    /**
     * Builds a sprite at (xPos, yPos) that keeps moving along the vector from the new point back
     * to the old one. Example: old (100, 50), new (90, 60) gives xDelta 10 and yDelta -10.
     * frameLifeTime stays 0, so the frame advances on any render where the clock has moved past
     * timer.
     */
    public Sprite(Context context, Bitmap bitmap, SpriteParameters sparkParams, int displayWidth, int displayHeight,
            float xOffset, int xPosOld, int yPosOld, int xPos, int yPos)
    {
        this.spriteParameters = sparkParams;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        randomGenerator = new Random();
        signs = new int[] { -1, 1 };

        trajectoryRandom = false;

        spriteWidth = 0;
        spriteHeight = 0;

        timer = 0;

        frameCurrent = 0;
        frameCount = sparkParams.getFrames();

        this.drawRect = new Rect(0, 0, 0, 0);
        this.spriteBitmap = bitmap;

        spriteHeight = this.spriteBitmap.getHeight();
        // Frame width rounded half up: a 100-pixel strip with 3 frames gives 33.33, so 33; 101
        // pixels with 2 frames gives 50.5, so 51.
        spriteWidth = round((double) this.spriteBitmap.getWidth() / frameCount);

        this.drawRect = new Rect(0, 0, spriteWidth, spriteHeight);

        xDelta = xPosOld - xPos;
        yDelta = yPosOld - yPos;
        position = new Point(xPos, yPos);
        this.starded = System.currentTimeMillis();
    }

    /**
     * Builds a layer sprite. A position given in the parameters is read as a percentage offset
     * from the centre and converted after the frame size is known. Without one, the sprite is
     * placed at random and its speed and frame time come from the parameters.
     */
    public Sprite(Context context, int ID, Bitmap bitmap, SpriteParameters spriteParams, int displayWidth, int displayHeight,
            float density, int backgroundWidth, int backgroundHeight)
    {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        randomGenerator = new Random();

        signs = new int[] { -1, 1 };

        this.layerID = ID;
        scaleRatio = 1;
        this.spriteParameters = spriteParams;
        // Fixed-position sprites use gravity, wind and delay exactly as given.
        if (spriteParameters.getPosition() != null)
        {
            trajectoryRandom = false;
            position = spriteParameters.getPosition();
            yDelta = spriteParameters.getGravity();
            xDelta = spriteParameters.getWind();
            frameLifeTime = spriteParameters.getDelay();
        }
        else
        {
            // Clouds and birds start anywhere across the width in the top quarter. Other types
            // start in a band from 65% to 95% of the width and in the top 55% of the height; with
            // width 1000, x falls in 650..949.
            if (spriteParams.getType().equals(SpriteType.CLOUD) || spriteParams.getType().equals(SpriteType.BIRD))
            {
                this.position = new Point(randomGenerator.nextInt(displayWidth), randomGenerator.nextInt(displayHeight / 4));
            }
            else
            {
                this.position = new Point((int) (displayWidth * 0.65 + randomGenerator.nextInt((int) (displayWidth * 0.3))),
                        randomGenerator.nextInt((int) (displayHeight * 0.55)));
            }

            if (spriteParameters.isTrajectoryRandom())
            {
                trajectoryRandom = true;
                // nextInt(6) gives 0..5, so the scale is 5/10..10/10, that is 0.5..1.0.
                scaleRatio = (float) (5 + randomGenerator.nextInt(6)) / 10;
                if (spriteParameters.getType().equals(SpriteType.RAIN))
                {
                    yDelta = spriteParameters.getGravity();
                    xDelta = spriteParameters.getWind();
                }
                else
                {
                    // Non-rain speeds are multiplied by a factor in [1, 2) and truncated: gravity
                    // 3 yields 3, 4 or 5.
                    yDelta = (int) (spriteParameters.getGravity() * (1 + randomGenerator.nextDouble()));
                    xDelta = (int) (spriteParameters.getWind() * (1 + randomGenerator.nextDouble()));
                }
                // Faster sprites animate faster, with 10 ms cut per unit of combined delta: delay
                // 200, yDelta 4 and xDelta 2 give 140. A negative result makes the frame advance
                // on every render.
                frameLifeTime = spriteParams.getDelay() - (yDelta + xDelta) * 10;
            }
            else
            {
                trajectoryRandom = false;
                if (spriteParameters.getType().equals(SpriteType.FISH) || spriteParameters.getType().equals(SpriteType.BIRD))
                {
                    yDelta = spriteParameters.getGravity();
                    // Fish and birds gain 0 to 2 extra pixels on each nonzero delta, keeping its
                    // sign; a zero delta stays zero.
                    if (yDelta > 0)
                        yDelta += randomGenerator.nextInt(3);
                    else if (yDelta < 0)
                        yDelta -= randomGenerator.nextInt(3);
                    xDelta = spriteParameters.getWind();
                    if (xDelta > 0)
                        xDelta += randomGenerator.nextInt(3);
                    else if (xDelta < 0)
                        xDelta -= randomGenerator.nextInt(3);
                }
                else
                {
                    yDelta = spriteParameters.getGravity();
                    xDelta = spriteParameters.getWind();
                }
                frameLifeTime = spriteParams.getDelay() - (yDelta + xDelta) * 10;
            }
        }

        // The SCALE step follows vertical speed: yDelta 5 gives -0.05, so sx goes from 1 to -1 in
        // about 40 renders.
        sxdelta = -0.01f * yDelta;
        if (xDelta > 0)
        {
            xDirection = 1;
        }
        else if (xDelta < 0)
        {
            xDirection = -1;
        }
        else
        {
            xDirection = 0;
        }

        // Each sprite starts its rotation clockwise or counter-clockwise at random.
        angleRatio = signs[randomGenerator.nextInt(2)];
        expansion = 0;
        expand = true;
        // One of 0.02, 0.12 and 0.22.
        expansionDelta = 0.02f + randomGenerator.nextInt(3) / 10f;

        frameCurrent = 0;
        // Null entries are skipped. Both flags can be set, but at draw time PENDULUM wins over
        // ROTATE.
        for (SpriteBehavior behavior : spriteParameters.getBehaviors())
        {
            if (behavior != null)
            {
                if (behavior.equals(SpriteBehavior.ROTATE))
                {
                    ROTATE = true;
                }
                else if (behavior.equals(SpriteBehavior.PENDULUM))
                {
                    PENDULUM = true;
                }
            }
        }
        frameCount = spriteParams.getFrames();

        drawRect = new Rect(0, 0, 0, 0);
        this.spriteBitmap = bitmap;

        spriteHeight = spriteBitmap.getHeight();
        spriteWidth = round((double) this.spriteBitmap.getWidth() / frameCount);

        drawRect = new Rect(0, 0, spriteWidth, spriteHeight);
        // Conversion needs spriteWidth and spriteHeight, so it runs after the bitmap is measured.
        if (spriteParameters.getPosition() != null)
        {
            if (backgroundWidth > 0)
            {
                // Percent of the background size from its centre, minus half the sprite, with y
                // moved up by half the background's excess height over the display. Example:
                // background width 2000, x 10, sprite width 100 gives 200 + 1000 - 50 = 1150.
                position = new Point(position.x * backgroundWidth / 100 + backgroundWidth / 2 - spriteWidth / 2, position.y
                        * backgroundHeight / 100 + backgroundHeight / 2 - (spriteHeight / 2) - (backgroundHeight - displayHeight)
                        / 2);
            }
            else
            {
                // Same conversion against the display: width 1000, x -20, sprite width 100 gives
                // -200 + 500 - 50 = 250.
                position = new Point(position.x * displayWidth / 100 + displayWidth / 2 - spriteWidth / 2, position.y * displayHeight
                        / 100 + displayHeight / 2 - spriteHeight / 2);
            }
        }
    }

    /**
     * For non-negative values, rounds to the nearest integer with halves going up: 2.5 gives 3 and
     * 2.49 gives 2.
     */
    private int round(double val)
    {
        int temp = (int) val;
        if (val - temp < 0.5)
            return temp;
        else
            return temp + 1;
    }

    /**
     * Heading of the current deltas in whole degrees, with 0 meaning up because screen y grows
     * downward. (0, 5) gives 90 + 90 = 180, (5, 0) gives 90, and (0, -5) gives 0. (-5, -5) gives
     * -135 + 90 = -45, wrapped to 315.
     */
    private int getAngleNew()
    {
        int angleNew = (int) Math.toDegrees(Math.atan2(yDelta, xDelta)) + 90;
        if (angleNew < 0)
            angleNew += 360;
        return angleNew;
    }

    // Regular sprites are drawn without the horizontal pixel offset.
    public void render(Canvas canvas, int backgroundXOffset)
    {
        // Edge handling runs before the move. Sprites other than butterflies that fall past 55% of
        // the height restart just above the top in the right-hand band; butterflies reverse
        // instead.
        if ((position.y > displayHeight * 0.55) && yDelta > 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                yDelta *= -1;
            }
            else
            {
                setYPosition(-spriteHeight);
                setXPosition((int) (displayWidth * 0.65 + randomGenerator.nextInt((int) (displayWidth * 0.3))));
            }
        }
        else if (position.y < -spriteHeight && yDelta < 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                yDelta *= -1;
            }
            else
            {
                setYPosition(displayHeight);
                setXPosition(randomGenerator.nextInt(displayWidth));
            }
        }

        // Moving right past the screen or moving left below 70% of the width triggers a respawn,
        // which keeps non-bird sprites in the right-hand band.
        if (position.x > displayWidth && xDelta > 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                xDelta *= -1;
            }
            else if (spriteParameters.getType().equals(SpriteType.BIRD))
            {
                // Birds re-enter from a random distance left of the screen, so they reappear after
                // varying delays.
                setXPosition(-randomGenerator.nextInt(displayWidth));
            }
            else if (spriteParameters.getType().equals(SpriteType.RAIN))
            {
                // Rain restarts above the top at a random depth, with x anywhere from -width/2 to
                // width/2.
                setYPosition(-randomGenerator.nextInt(displayHeight) - spriteHeight);
                setXPosition(-(displayWidth / 2) + randomGenerator.nextInt(displayWidth));
            }
            else
            {
                setXPosition((int) (displayWidth * 0.65 + randomGenerator.nextInt((int) (displayWidth * 0.3))));
                if (isTrajectoryRandom())
                    setYPosition(-spriteHeight);
            }
        }
        else if (position.x < displayWidth * 0.7 && xDelta < 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                xDelta *= -1;
            }
            else if (spriteParameters.getType().equals(SpriteType.BIRD))
            {
                setXPosition(displayWidth);
            }
            else
            {
                setXPosition((int) (displayWidth * 0.65 + randomGenerator.nextInt((int) (displayWidth * 0.3))));
                if (isTrajectoryRandom())
                    setYPosition(-randomGenerator.nextInt(displayHeight / 2));
            }

        }

        // Advances at most one frame per render, however much time has passed, and wraps to frame
        // 0 after the last frame.
        long time = System.currentTimeMillis();
        if (time > timer + frameLifeTime)
        {
            timer = time;
            frameCurrent++;
            if (frameCurrent >= frameCount)
            {
                frameCurrent = 0;
            }
        }
        // Frame 2 of a 50-pixel frame selects source x 100..150.
        drawRect.left = frameCurrent * spriteWidth;
        drawRect.right = drawRect.left + spriteWidth;

        // Example: xDelta -3, tempXDirection 1 and tempCounter 5 move the sprite +6 in x for five
        // renders. After that the temp directions clear and the normal deltas resume.
        if (tempCounter > 0)
        {
            position.x += tempXDirection * Math.abs(xDelta) * 2;
            position.y += tempYDirection * Math.abs(yDelta) * 2;
            tempCounter--;
        }
        else
        {
            tempXDirection = 0;
            tempYDirection = 0;
            position.x += xDelta;
            position.y += yDelta;
        }

        // Reverses the swing at ±10 degrees. With the 0.2 step applied later in the call, a half
        // swing takes about 100 renders.
        if (PENDULUM)
        {
            if (angleCurrent >= 10)
            {
                angleRatio = -1;
            }
            else if (angleCurrent <= -10)
            {
                angleRatio = 1;
            }
        }
        // Keeps the rotation angle within one full turn.
        if (ROTATE)
        {
            if (angleCurrent >= 360 || angleCurrent <= -360)
            {
                angleCurrent = 0;
            }
        }

        // These calls change the deltas for the next render only, because this render's move has
        // already been applied.
        if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
        {
            trajectoryButterfly();
        }
        else if (spriteParameters.getType().equals(SpriteType.FISH))
        {
            trajectoryFish();
        }
        else if (spriteParameters.getType().equals(SpriteType.BUBBLE))
        {
            trajectoryBubble();
        }
        else if (spriteParameters.getType().equals(SpriteType.FIREFLY) || spriteParameters.getType().equals(SpriteType.FLOWER)
                || spriteParameters.getType().equals(SpriteType.HEART) || spriteParameters.getType().equals(SpriteType.LEAF)
                || spriteParameters.getType().equals(SpriteType.SNOW) || spriteParameters.getType().equals(SpriteType.STAR))
        {
            trajectoryRandom();
        }

        // The destination uses the moved position, so edges, movement and drawing all happen in
        // the same call.
        Rect dest = new Rect(position.x, position.y,
                position.x + spriteWidth, position.y + spriteHeight);

        // Every transform below is undone by restore, so none carries over to other drawing on the
        // canvas.
        canvas.save();
        if (trajectoryRandom)
        {
            canvas.scale(scaleRatio, scaleRatio, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        if (PENDULUM)
        {
            angleCurrent += angleRatio * 0.2f;
            // The pendulum pivots at the bottom centre of the frame.
            canvas.rotate(angleCurrent, position.x + spriteWidth / 2, position.y + spriteHeight);
        }
        else if (ROTATE)
        {
            angleCurrent += angleRatio * 0.2f;
            canvas.rotate(angleCurrent, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
        {
            // Butterflies turn to face their current heading.
            canvas.rotate(getAngleNew(), position.x + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (spriteParameters.getType().equals(SpriteType.BIRD))
        {
            // A bird is mirrored horizontally only while a temporary push runs against its
            // starting direction.
            if (tempCounter > 0)
            {
                if (tempXDirection != xDirection)
                    canvas.scale(-1, 1, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
            }
        }
        else if (spriteParameters.getType().equals(SpriteType.RAIN))
        {
            canvas.rotate(getAngleNew() - 180, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (spriteParameters.getType().equals(SpriteType.METEOR))
        {
            canvas.rotate(getAngleNew(), position.x + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (spriteParameters.getType().equals(SpriteType.LEAF))
        {
        }
        else if (spriteParameters.getType().equals(SpriteType.FISH))
        {
            // A fish moving left is turned by heading + 180 and mirrored. The branches below
            // adjust the flip while a temporary push points opposite to xDelta.
            if (xDelta < 0)
            {
                canvas.rotate(getAngleNew() + 180, position.x + spriteWidth / 2, position.y + spriteHeight
                        / 2);
                canvas.scale(-1, 1, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
            }
            if (tempXDirection < 0 && xDelta > 0)
            {
                canvas.scale(-1, 1, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
            }
            else if (tempXDirection > 0 && xDelta < 0)
            {
                canvas.rotate(getAngleNew() + 180, position.x + spriteWidth / 2, position.y + spriteHeight
                        / 2);
                canvas.scale(-1, 1, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
            }
        }
        // Behaviors are applied in list order and compose with the transforms above. SCALE flips
        // the image through zero width and back; PRESS trades width for height.
        for (SpriteBehavior behavior : spriteParameters.getBehaviors())
        {
            if (SpriteBehavior.SCALE.equals(behavior))
            {
                canvas.scale(sx, 1, position.x + spriteWidth / 2, position.y + spriteHeight / 2);
                if (sx >= 1)
                {
                    sxdelta = -Math.abs(sxdelta);
                }
                else if (sx <= -1)
                {
                    sxdelta = Math.abs(sxdelta);
                }
                sx += sxdelta;
            }
            else if (SpriteBehavior.PRESS.equals(behavior))
            {
                canvas.scale(1 - expansion, 0.8f + expansion, position.x + spriteWidth / 2, position.y
                        + spriteHeight / 2);
                if (!expand)
                {
                    expansion -= expansionDelta;
                    // With expansionDelta 0.12, expansion goes 0, 0.12, 0.24 (turns back), 0.12,
                    // about 0 (turns forward), so width can shrink to 0.76 and height can reach
                    // 1.04.
                    if (expansion < 0.01f)
                    {
                        expand = true;
                    }
                }
                else
                {
                    expansion += expansionDelta;
                    if (expansion > 0.19f)
                    {
                        expand = false;
                    }
                }
            }
        }

        canvas.drawBitmap(spriteBitmap, drawRect, dest, null);
        canvas.restore();
    }

    /**
     * Same pipeline as render, with different limits: y wraps at the full height, x wraps at the
     * left edge minus the sprite width, the pendulum swings ±90 degrees about the centre, and
     * every drawn coordinate and pivot is shifted by backgroundXOffset.
     */
    public void renderSpark(Canvas canvas, int backgroundXOffset)
    {
        if (position.y > displayHeight && yDelta > 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                yDelta *= -1;
            }
            else
            {
                // Restarts between half a height and one and a half heights above the top; with
                // height 800, y lies in -1199..-400.
                setYPosition(-randomGenerator.nextInt(displayHeight) - (displayHeight / 2));
                setXPosition(randomGenerator.nextInt(displayWidth));
            }
        }
        else if (position.y < -spriteHeight && yDelta < 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                yDelta *= -1;
            }
            else
            {
                setYPosition(displayHeight);
                setXPosition(randomGenerator.nextInt(displayWidth));
            }
        }

        if (position.x > displayWidth && xDelta > 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                xDelta *= -1;
            }
            else if (spriteParameters.getType().equals(SpriteType.BIRD))
            {
                setXPosition(-randomGenerator.nextInt(displayWidth));
            }
            else if (spriteParameters.getType().equals(SpriteType.RAIN))
            {
                setYPosition(-randomGenerator.nextInt(displayHeight) - spriteHeight);
                setXPosition(-(displayWidth / 2) + randomGenerator.nextInt(displayWidth));
            }
            else if (spriteParameters.getType().equals(SpriteType.SNOWFALL))
            {
                // Snowfall leaving on the right restarts above the top like falling sprites, at
                // any x.
                setYPosition(-randomGenerator.nextInt(displayHeight) - (displayHeight / 2));
                setXPosition(randomGenerator.nextInt(displayWidth));
            }
            else
            {
                // Default wrap re-enters from just off the left edge; random-trajectory sprites
                // also get a new random y.
                setXPosition(-spriteWidth);
                if (isTrajectoryRandom())
                    setYPosition(randomGenerator.nextInt(displayHeight));
            }
        }
        else if (position.x < -spriteWidth && xDelta < 0)
        {
            if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
            {
                xDelta *= -1;
            }
            else if (spriteParameters.getType().equals(SpriteType.BIRD))
            {
                setXPosition(displayWidth);
            }
            else
            {
                // Sprites moving left re-enter at the right edge.
                setXPosition(displayWidth);
                if (isTrajectoryRandom())
                    setYPosition(randomGenerator.nextInt(displayHeight));
            }

        }

        long time = System.currentTimeMillis();
        if (time > timer + frameLifeTime)
        {
            timer = time;
            frameCurrent++;
            if (frameCurrent >= frameCount)
            {
                frameCurrent = 0;
            }
        }
        drawRect.left = frameCurrent * spriteWidth;
        drawRect.right = drawRect.left + spriteWidth;

        if (tempCounter > 0)
        {
            position.x += tempXDirection * Math.abs(xDelta) * 2;
            position.y += tempYDirection * Math.abs(yDelta) * 2;
            tempCounter--;
        }
        else
        {
            tempXDirection = 0;
            tempYDirection = 0;
            position.x += xDelta;
            position.y += yDelta;
        }

        if (PENDULUM)
        {
            if (angleCurrent >= 90)
            {
                angleRatio = -1;
            }
            else if (angleCurrent <= -90)
            {
                angleRatio = 1;
            }
        }
        if (ROTATE)
        {
            if (angleCurrent >= 360 || angleCurrent <= -360)
            {
                angleCurrent = 0;
            }
        }

        if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
        {
            trajectoryButterfly();
        }
        else if (spriteParameters.getType().equals(SpriteType.FISH))
        {
            trajectoryFish();
        }
        else if (spriteParameters.getType().equals(SpriteType.BUBBLE))
        {
            trajectoryBubble();
        }
        else if (spriteParameters.getType().equals(SpriteType.FIREFLY) || spriteParameters.getType().equals(SpriteType.FLOWER)
                || spriteParameters.getType().equals(SpriteType.HEART) || spriteParameters.getType().equals(SpriteType.LEAF)
                || spriteParameters.getType().equals(SpriteType.SNOW) || spriteParameters.getType().equals(SpriteType.STAR))
        {
            trajectoryRandom();
        }

        // Only the drawn rectangle is offset; position itself stays in unshifted coordinates for
        // the edge tests.
        Rect dest = new Rect(position.x + backgroundXOffset, position.y,
                position.x + backgroundXOffset + spriteWidth, position.y + spriteHeight);

        canvas.save();
        if (trajectoryRandom)
        {
            canvas.scale(scaleRatio, scaleRatio, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        if (PENDULUM)
        {
            angleCurrent += angleRatio * 0.2f;
            canvas.rotate(angleCurrent, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (ROTATE)
        {
            angleCurrent += angleRatio * 0.2f;
            canvas.rotate(angleCurrent, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        if (spriteParameters.getType().equals(SpriteType.BUTTERFLY))
        {
            canvas.rotate(getAngleNew(), position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (spriteParameters.getType().equals(SpriteType.BIRD))
        {
            if (tempCounter > 0)
            {
                if (tempXDirection != xDirection)
                    canvas.scale(-1, 1, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
            }
        }
        else if (spriteParameters.getType().equals(SpriteType.RAIN))
        {
            canvas.rotate(getAngleNew() - 180, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (spriteParameters.getType().equals(SpriteType.METEOR))
        {
            canvas.rotate(getAngleNew(), position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
        }
        else if (spriteParameters.getType().equals(SpriteType.LEAF))
        {
        }
        else if (spriteParameters.getType().equals(SpriteType.FISH))
        {
            if (xDelta < 0)
            {
                canvas.rotate(getAngleNew() + 180, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight
                        / 2);
                canvas.scale(-1, 1, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
            }
            if (tempXDirection < 0 && xDelta > 0)
            {
                canvas.scale(-1, 1, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
            }
            else if (tempXDirection > 0 && xDelta < 0)
            {
                canvas.rotate(getAngleNew() + 180, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight
                        / 2);
                canvas.scale(-1, 1, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
            }
        }
        for (SpriteBehavior behavior : spriteParameters.getBehaviors())
        {
            if (SpriteBehavior.SCALE.equals(behavior))
            {
                canvas.scale(sx, 1, position.x + backgroundXOffset + spriteWidth / 2, position.y + spriteHeight / 2);
                if (sx >= 1)
                {
                    sxdelta = -Math.abs(sxdelta);
                }
                else if (sx <= -1)
                {
                    sxdelta = Math.abs(sxdelta);
                }
                sx += sxdelta;
            }
            else if (SpriteBehavior.PRESS.equals(behavior))
            {
                canvas.scale(1 - expansion, 0.8f + expansion, position.x + backgroundXOffset + spriteWidth / 2, position.y
                        + spriteHeight / 2);
                if (!expand)
                {
                    expansion -= expansionDelta;
                    if (expansion < 0.01f)
                    {
                        expand = true;
                    }
                }
                else
                {
                    expansion += expansionDelta;
                    if (expansion > 0.19f)
                    {
                        expand = false;
                    }
                }
            }
        }

        canvas.drawBitmap(spriteBitmap, drawRect, dest, null);
        canvas.restore();
    }

    /**
     * Acts only on random-trajectory sprites whose layerID is 0..49. Each render has a 1 in 50
     * chance, and then a 50% sign draw, so xDelta flips on about 1 render in 100.
     */
    private void trajectoryRandom()
    {
        if (trajectoryRandom)
        {
            if (randomGenerator.nextInt(50) == this.layerID)
                xDelta = xDelta * signs[randomGenerator.nextInt(2)];
        }
    }

    /**
     * Same as trajectoryRandom but with a 1 in 10 chance, so only layerIDs 0..9 ever change.
     */
    private void trajectoryBubble()
    {
        if (trajectoryRandom)
        {
            if (randomGenerator.nextInt(10) == this.layerID)
                xDelta = xDelta * signs[randomGenerator.nextInt(2)];
        }
    }

    /**
     * For layerIDs 0..14, with a 1 in 15 chance, xDelta becomes -wind, 0 or +wind. When it becomes
     * 0, yDelta is forced to ±gravity so the butterfly keeps moving vertically; otherwise yDelta
     * becomes -gravity, 0 or +gravity.
     */
    private void trajectoryButterfly()
    {
        if (randomGenerator.nextInt(15) == this.layerID)
        {
            xDelta = spriteParameters.getWind() * (randomGenerator.nextInt(3) - 1);
            if (xDelta == 0)
            {
                yDelta = spriteParameters.getGravity() * signs[randomGenerator.nextInt(2)];
            }
            else
            {
                yDelta = spriteParameters.getGravity() * (randomGenerator.nextInt(3) - 1);
            }
        }
    }

    private void trajectoryFish()
    {
        randomGenerator.nextInt(15);
    }

    public int getID()
    {
        return layerID;
    }

    /**
     * Returns the live Point, so changes made by a caller move the sprite on the next render.
     */
    public Point getPosition()
    {
        return position;
    }

    /**
     * Replaces the reference; later setXPosition and setYPosition calls write into the Point
     * passed here.
     */
    public void setPosition(Point newPos)
    {
        position = newPos;
    }

    public int getYPosition()
    {
        return position.y;
    }

    public int getXPosition()
    {
        return position.x;
    }

    public void setYPosition(int newY)
    {
        position.y = newY;
    }

    public void setXPosition(int newX)
    {
        position.x = newX;
    }

    public int getWidth()
    {
        return spriteWidth;
    }

    public int getHeight()
    {
        return spriteHeight;
    }

    /**
     * The temp setters work together: the directions are multiplied by twice the delta magnitudes,
     * and the counter is how many renders the push lasts.
     */
    public void setTempYDirection(int tempGravityDirection)
    {
        this.tempYDirection = tempGravityDirection;
    }

    public void setTempXDirection(int tempWindDirection)
    {
        this.tempXDirection = tempWindDirection;
    }

    public void setTempCounter(int tempCounter)
    {
        this.tempCounter = tempCounter;
    }

    public int getXDelta()
    {
        return xDelta;
    }

    public int getYDelta()
    {
        return yDelta;
    }

    public boolean isTrajectoryRandom()
    {
        return trajectoryRandom;
    }

    public SpriteType getSpriteType()
    {
        return spriteParameters.getType();
    }

    public int getLayerID()
    {
        return layerID;
    }

    /**
     * Creation time in milliseconds from the first constructor, or 0 for layer sprites.
     */
    public long getStarded()
    {
        return starded;
    }

}
