package com.misazo.winterfireplacelivwallpaper;

/**
 * A per-frame transform that a sprite applies on top of its type's own.
 */
public enum SpriteBehavior
{
    ROTATE, PENDULUM, SCALE, PRESS
}
