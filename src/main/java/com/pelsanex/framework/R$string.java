package com.pelsanex.framework;

/**
 * Android string resource IDs for connectivity, discount and update prompts.
 */
public abstract class R$string {
    public static int no_internet_connection = 2131886399;
    public static int premium_discount = 2131886420;
    public static int update = 2131886451;
    public static int update_available = 2131886452;
    public static int update_available_text = 2131886453;
    public static int update_not_now = 2131886454;
    public static int update_required = 2131886455;
    public static int update_required_text = 2131886456;
}
