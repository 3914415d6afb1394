package com.nostra13.universalimageloader;

/**
 * Color IDs use type byte 06. The 104 fields cover entry indexes 0x00 through 0x67, so each index
 * appears exactly once and none is skipped.
 */
public final class R$color {
  /**
   * Each value must match the compiled resource table. If a number is edited by hand without
   * rebuilding resources, lookups resolve to a different color or fail because no resource has
   * that ID.
   */
  public static int action_color = 0x7f060010;
  public static int actionbar_default_color = 0x7f060041;
  /**
   * The field holds only an ID. The color itself is read from the resource table at run time, so
   * the hex-like parts of names such as this one do not fix the color that is returned.
   */
  public static int alpha_4C_color_33 = 0x7f060016;
  public static int alpha_60_default_color = 0x7f06000e;
  public static int alpha_60_white = 0x7f060013;
  public static int alpha_80_default_color = 0x7f060014;
  public static int app_start_color = 0x7f06000f;
  public static int apply_number_color = 0x7f06003e;
  public static int avatar_circle_color = 0x7f06004d;
  public static int background = 0x7f06001c;
  public static int bind_color = 0x7f060044;
  public static int black = 0x7f06003f;
  public static int border_wait_slide_normal_color = 0x7f060052;
  public static int border_wait_slide_press_color = 0x7f060051;
  /**
   * The cardview_ entries take the lowest indexes, 0x00 to 0x03, and come before every other color
   * in ID order even though they are listed by name further down.
   */
  public static int cardview_dark_background = 0x7f060001;
  public static int cardview_light_background = 0x7f060000;
  public static int cardview_shadow_end_color = 0x7f060003;
  public static int cardview_shadow_start_color = 0x7f060002;
  public static int category_pop_bg = 0x7f06005e;
  public static int chat_bg_color = 0x7f060059;
  public static int chat_send_button_normal_color = 0x7f060056;
  public static int chat_send_button_press_color = 0x7f060057;
  public static int color_11 = 0x7f06001e;
  public static int color_33 = 0x7f060015;
  public static int color_4d = 0x7f060035;
  public static int color_80 = 0x7f060017;
  public static int color_88 = 0x7f06001a;
  public static int color_ac = 0x7f060024;
  public static int color_b2 = 0x7f060025;
  public static int color_bf = 0x7f060026;
  public static int color_c9 = 0x7f060028;
  public static int color_d3 = 0x7f060033;
  public static int color_d5 = 0x7f060032;
  public static int color_df = 0x7f060027;
  public static int color_f4 = 0x7f06001b;
  public static int color_f8 = 0x7f060011;
  public static int color_level = 0x7f060037;
  public static int color_service_agreement = 0x7f060043;
  public static int custom_alert_bg_color = 0x7f06000a;
  public static int custom_alert_check_text_color = 0x7f060063;
  public static int custom_alert_default_color = 0x7f060004;
  public static int custom_alert_divider_color = 0x7f060009;
  public static int custom_alert_msg_text_color = 0x7f060005;
  public static int custom_alert_text_color = 0x7f060064;
  public static int custom_alert_text_disenable_color = 0x7f06000c;
  public static int custom_alert_text_normal_color = 0x7f060007;
  public static int custom_alert_text_pressed_color = 0x7f060008;
  public static int custom_alert_title_text_color = 0x7f060006;
  public static int custom_alert_transparency_color = 0x7f06000b;
  public static int default_circle_indicator_fill_color = 0x7f060060;
  public static int default_circle_indicator_page_color = 0x7f060061;
  public static int default_circle_indicator_stroke_color = 0x7f060062;
  public static int default_color = 0x7f06000d;
  public static int diffusion_voice_view_disable_color = 0x7f060046;
  public static int diffusion_voice_view_normal_color = 0x7f060045;
  public static int div_bar_color = 0x7f060036;
  public static int div_bar_list = 0x7f060021;
  public static int douban_event_item_bg = 0x7f06005f;
  public static int font_value = 0x7f06003d;
  public static int forget_pwd_font_click = 0x7f060038;
  public static int forum_accept_press_color = 0x7f06005c;
  public static int forum_item_wait_state_text_color = 0x7f060058;
  public static int forum_lebel_font_color = 0x7f060065;
  public static int forum_record_normal_color = 0x7f06005a;
  public static int forum_record_press_color = 0x7f06005b;
  public static int gray = 0x7f060031;
  public static int guide_mask_color = 0x7f06001f;
  public static int item_selected_color = 0x7f060042;
  public static int mask_pop_color = 0x7f060020;
  public static int message_event_color = 0x7f060066;
  public static int message_plug_bg = 0x7f060039;
  public static int message_receive_text_color = 0x7f06003b;
  public static int message_send_text_color = 0x7f06003a;
  public static int msg_editor_backgroud = 0x7f06003c;
  public static int operate_div_bg_color = 0x7f060054;
  public static int operate_normal_bg_color = 0x7f060053;
  public static int operate_press_bg_color = 0x7f060055;
  public static int push_layout_bg_color = 0x7f06004f;
  public static int push_new_text_color = 0x7f06004a;
  public static int push_peopl_text_color = 0x7f060048;
  public static int push_peopl_text_read_color = 0x7f060049;
  public static int push_user_item_press_color = 0x7f060050;
  public static int push_user_layout_bg_color = 0x7f06004b;
  public static int receive_layout_press_color = 0x7f06004e;
  public static int recoder_del_hint_text_color = 0x7f060047;
  public static int record_div_normal_color = 0x7f060019;
  public static int record_div_press_color = 0x7f060018;
  public static int record_press_layout_bg_color = 0x7f06004c;
  public static int register_background = 0x7f06001d;
  public static int text_link_color = 0x7f06005d;
  public static int title_color = 0x7f060034;
  public static int transparent = 0x7f060040;
  public static int white = 0x7f060012;
  public static int window_hint_color = 0x7f060067;
  public static int wish_interest_no = 0x7f06002d;
  public static int wish_other_no = 0x7f06002e;
  public static int wish_page_alpha_color = 0x7f060022;
  public static int wish_page_color = 0x7f060023;
  public static int wish_play_no = 0x7f060030;
  public static int wish_public_no = 0x7f06002f;
  public static int wish_relax_no = 0x7f06002b;
  public static int wish_sport_no = 0x7f060029;
  public static int wish_study_no = 0x7f06002c;
  public static int wish_travel_no = 0x7f06002a;
}
