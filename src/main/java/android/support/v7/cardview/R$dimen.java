package android.support.v7.cardview;

/**
 * Dimension resource ids for the CardView default radius, default elevation and compat shadow
 * inset.
 */
public final class R$dimen {

    public static int cardview_compat_inset_shadow = 2131165186;
    public static int cardview_default_elevation = 2131165185;
    public static int cardview_default_radius = 2131165184;
}
