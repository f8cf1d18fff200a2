package com.misazo.winterfireplacelivwallpaper;

/**
 * The kind of a sprite. Sprite picks its placement, wrap-around and per-frame transforms by it.
 */
public enum SpriteType
{
    BIRD, BUBBLE, BUTTERFLY, CLOUD, FIREFLY, FISH, FLOWER, HEART, LEAF, METEOR, RAIN, SNOW, SNOWFALL, STAR
}
