package com.pelsanex.framework;

/**
 * Android resource IDs for drawable resources, including rating star images and icons.
 */
public abstract class R$drawable {
    public static int empty = 2131231033;
    public static int favorite = 2131231034;
    public static int favorite2 = 2131231035;
    public static int filled = 2131231036;
    public static int ic_back = 2131231073;
    public static int ic_check_circle = 2131231080;
    public static int ic_uncheck = 2131231108;
    public static int layout_bg = 2131231111;
}
