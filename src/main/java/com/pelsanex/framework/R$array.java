package com.pelsanex.framework;

/**
 * Android resource IDs for array resources, such as subscription FAQ entries.
 */
public abstract class R$array {
    public static int feedbacks = 2130903044;
    public static int subscription_faq = 2130903046;
    public static int subscription_faq_answers = 2130903047;
    public static int subscription_features = 2130903048;
    public static int subscription_features_details = 2130903049;
}
