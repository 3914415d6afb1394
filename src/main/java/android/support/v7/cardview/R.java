package android.support.v7.cardview;

public final class R {
    /**
     * Attribute resource ids used by CardView. Each id is the entry at the matching CardView_* index
     * of R.styleable.CardView. For example, cardUseCompatPadding is 2130771972, or 0x7f010004, at
     * index 4, so the ids here do not follow declaration order.
     */
    public static final class attr {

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

    /**
     * Color resource ids for the CardView light and dark backgrounds and the shadow start and end
     * colors.
     */
    public static final class color {

        public static int cardview_dark_background = 2131099649;
        public static int cardview_light_background = 2131099648;
        public static int cardview_shadow_end_color = 2131099651;
        public static int cardview_shadow_start_color = 2131099650;
    }

    /**
     * Dimension resource ids for the CardView default radius, default elevation and compat shadow
     * inset.
     */
    public static final class dimen {

        public static int cardview_compat_inset_shadow = 2131165186;
        public static int cardview_default_elevation = 2131165185;
        public static int cardview_default_radius = 2131165184;
    }

    /**
     * Style resource ids for the base CardView style and its light and dark variants.
     */
    public static final class style {

        public static int CardView = 2131230720;
        public static int CardView_Dark = 2131230722;
        public static int CardView_Light = 2131230721;
    }

    /**
     * Indices into the CardView id array, used to read the values resolved for that array. Each index
     * must point at the id of the same-named R.attr field. cardUseCompatPadding is 4 and
     * cardPreventCornerOverlap is 5, matching 0x7f010004 and 0x7f010005, so reordering either side
     * breaks lookups.
     */
    public static final class styleable {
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
}
