package com.misazo.winterfireplacelivwallpaper;

import android.graphics.Point;

/**
 * The description of one kind of sprite that Sprite reads.
 */
public class SpriteParameters
{
    private SpriteType          type;
    private int                 frames;
    private int                 delay;
    private int                 gravity;
    private int                 wind;
    private boolean             trajectoryRandom;
    private Point               position;
    private SpriteBehavior[]    behaviors;

    /**
     * @param frames           frames in the horizontal strip
     * @param delay            milliseconds a frame is shown
     * @param gravity          vertical speed in pixels a frame, down positive
     * @param wind             horizontal speed in pixels a frame, right positive
     * @param trajectoryRandom whether a randomly placed sprite also gets a random scale and speed
     * @param position         percent of the width and height from the centre, or null for a
     *                         random place
     * @param behaviors        the transforms applied each frame
     */
    public SpriteParameters(SpriteType type, int frames, int delay, int gravity, int wind, boolean trajectoryRandom,
            Point position, SpriteBehavior[] behaviors)
    {
        this.type = type;
        this.frames = frames;
        this.delay = delay;
        this.gravity = gravity;
        this.wind = wind;
        this.trajectoryRandom = trajectoryRandom;
        this.position = position;
        this.behaviors = behaviors;
    }

    public SpriteType getType()
    {
        return type;
    }

    public int getFrames()
    {
        return frames;
    }

    public int getDelay()
    {
        return delay;
    }

    public int getGravity()
    {
        return gravity;
    }

    public int getWind()
    {
        return wind;
    }

    public boolean isTrajectoryRandom()
    {
        return trajectoryRandom;
    }

    public Point getPosition()
    {
        return position;
    }

    public SpriteBehavior[] getBehaviors()
    {
        return behaviors;
    }
}
