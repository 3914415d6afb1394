package com.nostra13.universalimageloader;

/**
 * Only two array entries exist here, at indexes 0 and 1 under type byte 0a.
 */
public final class R$array {
  public static int emotion_hint = 0x7f0a0000;
  public static int emotion_name = 0x7f0a0001;
}
