package android.support.v7.cardview;

/**
 * Indices into the CardView id array, used to read the values resolved for that array. Each index
 * must point at the id of the same-named R$attr field. cardUseCompatPadding is 4 and
 * cardPreventCornerOverlap is 5, matching 0x7f010004 and 0x7f010005, so reordering either side
 * breaks lookups.
 */
public final class R$styleable {
    /**
     * <p>Background color for CardView.
     *
     */
    public static int CardView_cardBackgroundColor = 0;
    /**
     * <p>Corner radius for CardView.
     *
     */
    public static int CardView_cardCornerRadius = 1;
    /**
     * <p>Default CardView elevation.
     *
     */
    public static int CardView_cardElevation = 2;
    /**
     * <p>Default CardView max elevation.
     *
     */
    public static int CardView_cardMaxElevation = 3;
    /**
     * <p>Add padding to CardView to prevent intersections between the
     * Card content and rounded corners.
     *
     */
    public static int CardView_cardPreventCornerOverlap = 5;
    /**
     * <p>Use compat padding for CardView.
     *
     */
    public static int CardView_cardUseCompatPadding = 4;
    /**
     * <p>Sets inset amount for all sides.
     *
     */
    public static int CardView_contentPadding = 6;
    /**
     * <p>Sets inset amount for bottom side.
     *
     */
    public static int CardView_contentPaddingBottom = 10;
    /**
     * <p>Sets inset amount for left side.
     *
     */
    public static int CardView_contentPaddingLeft = 7;
    /**
     * <p>Sets inset amount for right side.
     *
     */
    public static int CardView_contentPaddingRight = 8;
    /**
     * <p>Sets inset amount for top side.
     *
     */
    public static int CardView_contentPaddingTop = 9;
    // Attribute ids of the CardView styleable, in the order of the CardView_* indices.
    public static final int[] CardView = new int[] {
        0x7f010000,
        0x7f010001,
        0x7f010002,
        0x7f010003,
        0x7f010004,
        0x7f010005,
        0x7f010006,
        0x7f010007,
        0x7f010008,
        0x7f010009,
        0x7f01000a
    };
}
