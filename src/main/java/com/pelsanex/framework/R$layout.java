package com.pelsanex.framework;

/**
 * Android layout resource IDs. Each value must match the compiled layout of the same name. The
 * layouts here cover the splash, subscription and web-view screens, the dialogs, the settings
 * screen, and list items such as native ads.
 */
public abstract class R$layout {
    public static int activity_splash = 2131558435;
    public static int activity_subscription = 2131558436;
    public static int activity_web_view = 2131558438;
    public static int dialog_exit = 2131558487;
    public static int dialog_rate = 2131558488;
    public static int dialog_resume = 2131558489;
    public static int dialog_survey_dialog = 2131558490;
    public static int fragment_settings_preferences = 2131558498;
    public static int item_asked_question = 2131558512;
    public static int item_native_ad = 2131558521;
    public static int item_subscription_feature = 2131558523;
    public static int view_premium_bar = 2131558673;
    public static int view_sort = 2131558674;
}
