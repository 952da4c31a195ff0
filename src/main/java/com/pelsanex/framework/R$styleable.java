package com.pelsanex.framework;

/**
 * Attribute indices for the RatingBarAttributes styleable.
 */
public abstract class R$styleable {
    /**
     * Each index below is a position in the RatingBarAttributes array, so the two must stay
     * aligned. For example, index 3 (numStars) reads the fourth attribute ID from a TypedArray
     * obtained with that array.
     */
    public static int RatingBarAttributes_clearRatingEnabled = 0;
    public static int RatingBarAttributes_drawableEmpty = 1;
    public static int RatingBarAttributes_drawableFilled = 2;
    public static int RatingBarAttributes_numStars = 3;
    public static int RatingBarAttributes_rating = 4;
    public static int RatingBarAttributes_starHeight = 5;
    public static int RatingBarAttributes_starPadding = 6;
    public static int RatingBarAttributes_starWidth = 7;
    public static int RatingBarAttributes_touchable = 8;
    /**
     * Attribute resource IDs in the same order as the indices above, passed to
     * obtainStyledAttributes.
     */
    public static int[] RatingBarAttributes = {2130968835, 2130969012, 2130969014, 2130969459, 2130969535, 2130969639, 2130969640, 2130969641, 2130969827};
}
