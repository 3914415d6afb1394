package android.support.v7.cardview;

/**
 * Color resource ids for the CardView light and dark backgrounds and the shadow start and end
 * colors.
 */
public final class R$color {

    public static int cardview_dark_background = 2131099649;
    public static int cardview_light_background = 2131099648;
    public static int cardview_shadow_end_color = 2131099651;
    public static int cardview_shadow_start_color = 2131099650;
}
