package com.nostra13.universalimageloader;

/**
 * Resource IDs follow the 0x7fTTEEEE layout. 0x7f is the app package, 04 is the type byte shared
 * by every animation here, and the low 16 bits are the entry index. For example, zoom_exit
 * 0x7f04001a is entry 26 of 27.
 */
public final class R$anim {
  public static int alpha_in = 0x7f040000;
  public static int alpha_out = 0x7f040001;
  public static int card_close_in = 0x7f040002;
  public static int card_close_out = 0x7f040003;
  public static int custom_dialog_enter = 0x7f040004;
  public static int custom_dialog_exit = 0x7f040005;
  public static int custom_dialog_out_range = 0x7f040006;
  public static int cycle = 0x7f040007;
  public static int in_from_alpha = 0x7f040008;
  public static int in_from_right = 0x7f040009;
  public static int in_to_alpha = 0x7f04000a;
  public static int in_to_left = 0x7f04000b;
  public static int location_finish = 0x7f04000c;
  public static int long_alpha_out = 0x7f04000d;
  public static int out_from_alpha = 0x7f04000e;
  public static int out_from_right = 0x7f04000f;
  public static int out_to_alpha = 0x7f040010;
  public static int out_to_left = 0x7f040011;
  public static int pop_category_hide = 0x7f040012;
  public static int pop_category_show = 0x7f040013;
  public static int pop_menu_hide = 0x7f040014;
  public static int pop_menu_show = 0x7f040015;
  public static int push_up_in = 0x7f040016;
  public static int push_up_out = 0x7f040017;
  public static int shake = 0x7f040018;
  public static int zoom_enter = 0x7f040019;
  public static int zoom_exit = 0x7f04001a;
}
