/*
 * Holds public static arrays of integer ids, one array per named view or style, with lengths from
 * one to eleven entries. There are no methods or state beyond these constants. Code that indexes
 * into an array depends on where each id sits, so reordering or inserting entries shifts every
 * later index.
 */
package com.dalvinix.groupchat;

public final class StyleableAttrs {

    public static final int[] cardView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a };

    /**
     * The first two ids here lie outside the 0x7f01 block that every other entry in this class
     * uses.
     */
    public static final int[] circlePageIndicator = { 0x010100c4, 0x010100d4, 0x7f01002a, 0x7f01002c,
        0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
        0x7f010032 };

    public static final int[] cropImageView = { 0x7f010041, 0x7f010042, 0x7f010043 };

    public static final int[] datePicker = { 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
        0x7f01000f, 0x7f010010, 0x7f010011 };

    public static final int[] pullListView = { 0x7f01003e };

    public static final int[] roundProgressBar = { 0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039,
        0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d };

    public static final int[] switchView = { 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
        0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
        0x7f01001b };

    public static final int[] textAppearance = { 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
        0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023 };

    public static final int[] textClock = { 0x7f010033, 0x7f010034, 0x7f010035 };

    public static final int[] theme = { 0x7f010012 };

    public static final int[] validatorEditText = { 0x7f01003f };

    public static final int[] viewPagerIndicator = { 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
        0x7f010028, 0x7f010029 };

}
