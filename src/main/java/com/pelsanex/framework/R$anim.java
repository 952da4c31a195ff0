package com.pelsanex.framework;

/**
 * Android resource IDs for animation resources.
 */
public abstract class R$anim {
    public static int bounce_amn = 2130771980;
    public static int rotation = 2130772001;
}
