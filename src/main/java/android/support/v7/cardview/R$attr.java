package android.support.v7.cardview;

/**
 * Attribute resource ids used by CardView. Each id is the entry at the matching CardView_* index
 * of R$styleable.CardView. For example, cardUseCompatPadding is 2130771972, or 0x7f010004, at
 * index 4, so the ids here do not follow declaration order.
 */
public final class R$attr {

    /**
     * <p>Background color for CardView.
     *
     */
    public static int cardBackgroundColor = 2130771968;
    
    /**
     * <p>Corner radius for CardView.
     *
     */
    public static int cardCornerRadius = 2130771969;
    
    /**
     * <p>Default CardView elevation.
     *
     */
    public static int cardElevation = 2130771970;
    
    /**
     * <p>Default CardView max elevation.
     *
     */
    public static int cardMaxElevation = 2130771971;
    
    /**
     * <p>Add padding to CardView to prevent intersections between the
     * Card content and rounded corners.
     *
     */
    public static int cardPreventCornerOverlap = 2130771973;
    
    /**
     * <p>Use compat padding for CardView.
     *
     */
    public static int cardUseCompatPadding = 2130771972;
    
    /**
     * <p>Sets inset amount for all sides.
     *
     */
    public static int contentPadding = 2130771974;
    
    /**
     * <p>Sets inset amount for bottom side.
     *
     */
    public static int contentPaddingBottom = 2130771978;
    
    /**
     * <p>Sets inset amount for left side.
     *
     */
    public static int contentPaddingLeft = 2130771975;
    
    /**
     * <p>Sets inset amount for right side.
     *
     */
    public static int contentPaddingRight = 2130771976;
    
    /**
     * <p>Sets inset amount for top side.
     *
     */
    public static int contentPaddingTop = 2130771977;
}
