// Stand-in for an opaque ad helper: does nothing, and reports that no ad was shown.
package com;

public final class PinkiePie {
    private PinkiePie() {
    }

    public static void DianePie() {
    }

    public static boolean DianePieNull() {
        return false;
    }
}
