package com.pelsanex.framework.ui.dialogs.ratedialog;

/**
 * Thresholds for the rate prompt: it qualifies once any one of them is reached. The defaults keep
 * it from showing on the first starts.
 */
public class Settings {
    public enum StoreType {
        GOOGLEPLAY,
        AMAZON
    }

    /**
     * The store the rate prompt targets; GOOGLEPLAY unless set.
     */
    private StoreType storeType = StoreType.GOOGLEPLAY;
    /**
     * Each threshold defaults to 10.
     */
    private int launchTimes = 10;
    private int installDays = 10;
    private int eventsTimes = 10;

    public StoreType getStoreType() {
        return storeType;
    }

    public void setStoreType(StoreType storeType) {
        this.storeType = storeType;
    }

    public int getLaunchTimes() {
        return launchTimes;
    }

    /**
     * Setters accept any int and do no range check.
     */
    public void setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
    }

    public int getInstallDays() {
        return installDays;
    }

    public void setInstallDays(int installDays) {
        this.installDays = installDays;
    }

    public int getEventsTimes() {
        return eventsTimes;
    }

    public void setEventsTimes(int eventsTimes) {
        this.eventsTimes = eventsTimes;
    }
}
