package com.nostra13.universalimageloader;

/**
 * Fields are sorted by name, not by ID, so the values jump around. For example,
 * cardUseCompatPadding (0x7f010004) comes before cardPreventCornerOverlap (0x7f010005) in ID
 * order, though it is listed after it. The 68 entries cover indexes 0x00 through 0x43.
 */
public final class R$attr {
  public static int barTextColor = 0x7f010039;
  public static int barTextSize = 0x7f01003a;
  public static int calendarViewShown = 0x7f01000e;
  /**
   * These fields are static but not final, so javac cannot inline them as compile-time constants.
   * Callers read the value at run time, and the fields cannot serve as switch case labels.
   */
  public static int cardBackgroundColor = 0x7f010000;
  public static int cardCornerRadius = 0x7f010001;
  public static int cardElevation = 0x7f010002;
  public static int cardMaxElevation = 0x7f010003;
  public static int cardPreventCornerOverlap = 0x7f010005;
  public static int cardUseCompatPadding = 0x7f010004;
  public static int centered = 0x7f01002a;
  public static int contentPadding = 0x7f010006;
  public static int contentPaddingBottom = 0x7f01000a;
  public static int contentPaddingLeft = 0x7f010007;
  public static int contentPaddingRight = 0x7f010008;
  public static int contentPaddingTop = 0x7f010009;
  public static int cropImageStyle = 0x7f010040;
  /**
   * Deprecated only produces compiler warnings where the field is used. The ID itself stays valid
   * and must keep its value as long as layouts or styles still refer to this attribute.
   */
  @Deprecated
  public static int endYear = 0x7f01000c;
  public static int fillColor = 0x7f01002e;
  public static int format12Hour = 0x7f010033;
  public static int format24Hour = 0x7f010034;
  public static int highlightColor = 0x7f010041;
  public static int internalLayout = 0x7f010011;
  public static int max = 0x7f01003b;
  public static int maxDate = 0x7f010010;
  public static int minDate = 0x7f01000f;
  public static int normal = 0x7f01003e;
  public static int pageColor = 0x7f01002f;
  public static int radius = 0x7f010030;
  public static int roundColor = 0x7f010036;
  public static int roundProgressColor = 0x7f010037;
  public static int roundWidth = 0x7f010038;
  public static int selectedColor = 0x7f01002b;
  public static int shadow = 0x7f010015;
  public static int showHandles = 0x7f010043;
  public static int showThirds = 0x7f010042;
  public static int snap = 0x7f010031;
  public static int spinnersShown = 0x7f01000d;
  @Deprecated
  public static int startYear = 0x7f01000b;
  public static int strokeColor = 0x7f010032;
  public static int strokeWidth = 0x7f01002c;
  public static int style = 0x7f01003d;
  public static int switchMinWidth = 0x7f01001a;
  public static int switchPadding = 0x7f01001b;
  public static int switchStyle = 0x7f010012;
  public static int switchTextAppearance = 0x7f010019;
  public static int textAllCaps = 0x7f010023;
  public static int textColor = 0x7f01001c;
  public static int textColorHighlight = 0x7f010020;
  public static int textColorHint = 0x7f010021;
  public static int textColorLink = 0x7f010022;
  public static int textIsDisplayable = 0x7f01003c;
  public static int textOff = 0x7f010017;
  public static int textOn = 0x7f010016;
  public static int textSize = 0x7f01001d;
  public static int textStyle = 0x7f01001e;
  public static int textType = 0x7f01003f;
  public static int thumb = 0x7f010013;
  public static int thumbTextPadding = 0x7f010018;
  public static int timeZone = 0x7f010035;
  public static int track = 0x7f010014;
  public static int typeface = 0x7f01001f;
  public static int unselectedColor = 0x7f01002d;
  public static int vpiCirclePageIndicatorStyle = 0x7f010024;
  public static int vpiIconPageIndicatorStyle = 0x7f010025;
  public static int vpiLinePageIndicatorStyle = 0x7f010026;
  public static int vpiTabPageIndicatorStyle = 0x7f010028;
  public static int vpiTitlePageIndicatorStyle = 0x7f010027;
  public static int vpiUnderlinePageIndicatorStyle = 0x7f010029;
}
