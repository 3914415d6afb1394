package com.nostra13.universalimageloader;

/**
 * Dimension IDs use type byte 07. The 43 fields cover entry indexes 0x00 through 0x2a with no
 * gaps.
 */
public final class R$dimen {
  public static int action_bar_badge_padding = 0x7f070029;
  public static int actionbar_button_width = 0x7f070026;
  public static int actionbar_icon_width = 0x7f07000e;
  public static int actionbar_save_button_width = 0x7f070027;
  public static int activity_horizontal_margin = 0x7f07000c;
  public static int activity_vertical_margin = 0x7f07000d;
  public static int avatar_img_size = 0x7f07000f;
  public static int cardview_compat_inset_shadow = 0x7f070002;
  public static int cardview_default_elevation = 0x7f070001;
  /**
   * As in the color class, the cardview_ entries take the lowest indexes, 0x00 to 0x02.
   */
  public static int cardview_default_radius = 0x7f070000;
  public static int chat_plug_text_marginTop = 0x7f07001a;
  public static int chat_prompt_text_width = 0x7f070015;
  public static int chat_time_text_width = 0x7f070018;
  public static int custom_alert_btn_text_size = 0x7f070005;
  public static int custom_alert_msg_text_size = 0x7f070004;
  public static int custom_alert_title_text_size = 0x7f070003;
  public static int custom_numberpicker_internalMaxHeight = 0x7f070009;
  public static int custom_numberpicker_internalMinWidth = 0x7f070008;
  public static int custom_numberpicker_selectionDividerHeight = 0x7f070006;
  public static int custom_numberpicker_selectionDividersDistance = 0x7f070007;
  public static int default_circle_indicator_radius = 0x7f07000a;
  public static int default_circle_indicator_stroke_width = 0x7f07000b;
  public static int edit_info_line_min_height = 0x7f070023;
  public static int emotion_gridview_padding_left = 0x7f070012;
  public static int emotion_gridview_padding_top = 0x7f070011;
  public static int forum_info_avatar_width = 0x7f070010;
  public static int head_height = 0x7f070022;
  public static int head_progressbar_height = 0x7f070019;
  public static int im_image_mode_padding = 0x7f070028;
  public static int map_height = 0x7f070016;
  public static int map_width = 0x7f070017;
  public static int message_receive_item_arrow_height = 0x7f070014;
  public static int message_receive_item_arrow_width = 0x7f070013;
  public static int press_guide_layout_padding = 0x7f07002a;
  public static int push_invalid_text_size = 0x7f070025;
  public static int push_new_text_size = 0x7f070024;
  public static int suggest_lay_height = 0x7f07001f;
  public static int suggest_listview_item_height = 0x7f070021;
  public static int suggest_listview_tag_height = 0x7f070020;
  public static int user_set_layout_height = 0x7f07001b;
  /**
   * This is only the resource ID. The actual size is resolved from resources at run time and may
   * differ by screen density or configuration, so no pixel value can be read from this number.
   */
  public static int voice_amplitude_adjust_value = 0x7f07001d;
  public static int voice_anim_bg_width = 0x7f07001c;
  public static int voice_paint_width = 0x7f07001e;
}
