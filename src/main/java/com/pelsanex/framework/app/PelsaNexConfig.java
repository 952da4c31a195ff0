/*
 * Keeps app-wide settings in static fields reached through one shared instance: the app name, ad
 * unit ids, policy links, the first activity class and remote-config defaults. Each getter returns
 * only what its setter stored, so setup must call the setters before any getter is read. Otherwise
 * a getter yields null, or false for the boolean flags. Because the fields are static, a value set
 * through INSTANCE is the value every caller sees for the rest of the process.
 */
package com.pelsanex.framework.app;

import java.util.HashMap;
import java.util.List;

public final class PelsaNexConfig {
    private static String appName;
    private static String appOpenAdUnitId;
    private static String appScheme;
    private static String bannerAdUnitId;
    private static Class firstActivity;
    private static String interstitialAdUnitId;
    private static String nativeAdUnitId;
    private static String privacyPolicyLink;
    private static String revenueCatSDKKey;
    private static String rewardedAdUnitId;
    private static boolean skipSplashWhenDebug;
    private static String termsOfUseLink;
    private static List themes;
    public static final PelsaNexConfig INSTANCE = new PelsaNexConfig();
    /**
     * Final and without a setter, so callers fill it through the map returned by
     * getRemoteConfigDefaults. It is a raw HashMap, so key and value types are not checked.
     */
    private static final HashMap remoteConfigDefaults = new HashMap<>();
    private static String SUPPORT_EMAIL = "support@mail.example";
    /**
     * Starts true, unlike skipSplashWhenDebug, which starts false as an uninitialised static
     * boolean.
     */
    private static boolean showDebugAds = true;

    private PelsaNexConfig() {
    }

    public final String getAppName() {
        return appName;
    }

    public final String getAppOpenAdUnitId() {
        return appOpenAdUnitId;
    }

    public final String getAppScheme() {
        return appScheme;
    }

    public final String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public final Class getFirstActivity() {
        return firstActivity;
    }

    public final String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public final String getNativeAdUnitId() {
        return nativeAdUnitId;
    }

    public final String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    /**
     * Returns the live map, so entries a caller puts into it change the defaults for everyone.
     */
    public final HashMap getRemoteConfigDefaults() {
        return remoteConfigDefaults;
    }

    public final String getRevenueCatSDKKey() {
        return revenueCatSDKKey;
    }

    public final String getRewardedAdUnitId() {
        return rewardedAdUnitId;
    }

    public final boolean getSkipSplashWhenDebug() {
        return skipSplashWhenDebug;
    }

    public final String getTermsOfUseLink() {
        return termsOfUseLink;
    }

    public final List getThemes() {
        return themes;
    }

    /**
     * The class-name qualifier is required because the parameter shadows the static field; a bare
     * appName = appName would only reassign the parameter. Each setter below follows the same
     * pattern.
     */
    public final void setAppName(String appName) {
        PelsaNexConfig.appName = appName;
    }

    public final void setAppOpenAdUnitId(String appOpenAdUnitId) {
        PelsaNexConfig.appOpenAdUnitId = appOpenAdUnitId;
    }

    public final void setAppScheme(String appScheme) {
        PelsaNexConfig.appScheme = appScheme;
    }

    public final void setBannerAdUnitId(String bannerAdUnitId) {
        PelsaNexConfig.bannerAdUnitId = bannerAdUnitId;
    }

    /**
     * Takes a raw Class, so any class is accepted with no type check.
     */
    public final void setFirstActivity(Class firstActivity) {
        PelsaNexConfig.firstActivity = firstActivity;
    }

    public final void setInterstitialAdUnitId(String interstitialAdUnitId) {
        PelsaNexConfig.interstitialAdUnitId = interstitialAdUnitId;
    }

    public final void setNativeAdUnitId(String nativeAdUnitId) {
        PelsaNexConfig.nativeAdUnitId = nativeAdUnitId;
    }

    public final void setPrivacyPolicyLink(String privacyPolicyLink) {
        PelsaNexConfig.privacyPolicyLink = privacyPolicyLink;
    }

    public final void setRevenueCatSDKKey(String revenueCatSDKKey) {
        PelsaNexConfig.revenueCatSDKKey = revenueCatSDKKey;
    }

    public final void setShowDebugAds(boolean showDebugAds) {
        PelsaNexConfig.showDebugAds = showDebugAds;
    }

    public final void setSkipSplashWhenDebug(boolean skipSplashWhenDebug) {
        PelsaNexConfig.skipSplashWhenDebug = skipSplashWhenDebug;
    }

    public final void setTermsOfUseLink(String termsOfUseLink) {
        PelsaNexConfig.termsOfUseLink = termsOfUseLink;
    }
}
