// Stand-in for Firebase Remote Config (not served here): one value, converted as the real SDK does.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigValue {
    // null when the key has no value; it then reads as false / 0 / 0.0 / "".
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value == null ? "" : value;
    }

    public long asLong() {
        return value == null ? 0L : Long.parseLong(value);
    }

    // Like the real SDK: 1/true/t/yes/y/on are true, 0/false/f/no/n/off and "" are false (any
    // case), anything else throws.
    public boolean asBoolean() {
        if (value == null) {
            return false;
        }
        String text = value.toLowerCase(java.util.Locale.ROOT);
        switch (text) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            case "0": case "false": case "f": case "no": case "n": case "off": case "":
                return false;
            default:
                throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }
    }
}
