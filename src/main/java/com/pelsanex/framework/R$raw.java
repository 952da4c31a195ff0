package com.pelsanex.framework;

/**
 * Android resource IDs for raw resources.
 */
public abstract class R$raw {
    public static int ads_five = 2131820544;
    public static int ads_four = 2131820545;
    public static int ads_gift_box = 2131820546;
    public static int ads_three = 2131820547;
    public static int ads_two = 2131820548;
}
