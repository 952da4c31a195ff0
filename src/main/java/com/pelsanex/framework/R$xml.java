package com.pelsanex.framework;

/**
 * Android resource ID for the settings preferences XML.
 */
public abstract class R$xml {
    public static int settings_preferences = 2132082696;
}
