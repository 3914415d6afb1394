package android.support.v7.cardview;

/**
 * Style resource ids for the base CardView style and its light and dark variants.
 */
public final class R$style {

    public static int CardView = 2131230720;
    public static int CardView_Dark = 2131230722;
    public static int CardView_Light = 2131230721;
}
