package com.pelsanex.framework;

/**
 * Android resource IDs for color resources.
 */
public abstract class R$color {
    public static int color_black_text = 2131099744;
    public static int gold_color = 2131099834;
}
