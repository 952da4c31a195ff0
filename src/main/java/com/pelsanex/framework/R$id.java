package com.pelsanex.framework;

/**
 * Android view IDs referenced by this framework's layouts. These are generated resource
 * identifiers. They are used with findViewById and similar lookups, so each value must match the
 * ID assigned to the view in the compiled resources. The IDs here cover subscription, survey,
 * rating, exit and ad views. Changing one by hand without regenerating resources would make
 * lookups return the wrong view or null.
 */
public abstract class R$id {
    public static int ad_banner_exit_view = 2131361877;
    public static int ad_button = 2131361878;
    public static int ad_label = 2131361881;
    public static int asked_question_card_view = 2131361976;
    public static int billed_monthly = 2131362000;
    public static int billed_yearly = 2131362001;
    public static int btnSubmit = 2131362019;
    public static int pelsanex_settings = 2131362029;
    public static int cancel_button = 2131362033;
    public static int close = 2131362061;
    public static int close2 = 2131362062;
    public static int details = 2131362124;
    public static int explain_view = 2131362175;
    public static int faq = 2131362179;
    public static int features_view = 2131362180;
    public static int label_join = 2131362311;
    public static int label_premium_five = 2131362317;
    public static int label_select = 2131362319;
    public static int label_try_currency = 2131362328;
    public static int links = 2131362359;
    public static int main = 2131362367;
    public static int native_item = 2131362454;
    public static int premium_bar_view = 2131362524;
    public static int quit_button = 2131362535;
    public static int ratingFace = 2131362539;
    public static int read_explain = 2131362542;
    public static int resume_button = 2131362551;
    public static int rotationRatingBar = 2131362564;
    public static int scroll = 2131362576;
    public static int sorts_container = 2131362634;
    public static int splash_app_name = 2131362641;
    public static int start_trial_period = 2131362658;
    public static int subscription_buttons_layout = 2131362671;
    public static int survey_install_source_browse = 2131362675;
    public static int survey_not_remember = 2131362677;
    public static int survey_saw_add = 2131362678;
    public static int survey_search_on_google = 2131362679;
    public static int title = 2131362729;
    public static int title_view = 2131362734;
    public static int toolbar = 2131362740;
    public static int webView = 2131362794;
}
