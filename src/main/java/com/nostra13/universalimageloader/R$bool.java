package com.nostra13.universalimageloader;

/**
 * Both booleans share type byte 0b, at entry indexes 0 and 1.
 */
public final class R$bool {
  public static int default_circle_indicator_centered = 0x7f0b0000;
  public static int default_circle_indicator_snap = 0x7f0b0001;
}
