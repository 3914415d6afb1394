package com.nostra13.universalimageloader;

public final class R {
    /**
     * Resource IDs follow the 0x7fTTEEEE layout. 0x7f is the app package, 04 is the type byte shared
     * by every animation here, and the low 16 bits are the entry index. For example, zoom_exit
     * 0x7f04001a is entry 26 of 27.
     */
    public static final class anim {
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

    /**
     * Only two array entries exist here, at indexes 0 and 1 under type byte 0a.
     */
    public static final class array {
        public static int emotion_hint = 0x7f0a0000;
        public static int emotion_name = 0x7f0a0001;
    }

    /**
     * Fields are sorted by name, not by ID, so the values jump around. For example,
     * cardUseCompatPadding (0x7f010004) comes before cardPreventCornerOverlap (0x7f010005) in ID
     * order, though it is listed after it. The 68 entries cover indexes 0x00 through 0x43.
     */
    public static final class attr {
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

    /**
     * Both booleans share type byte 0b, at entry indexes 0 and 1.
     */
    public static final class bool {
        public static int default_circle_indicator_centered = 0x7f0b0000;
        public static int default_circle_indicator_snap = 0x7f0b0001;
    }

    /**
     * Color IDs use type byte 06. The 104 fields cover entry indexes 0x00 through 0x67, so each index
     * appears exactly once and none is skipped.
     */
    public static final class color {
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

    /**
     * Dimension IDs use type byte 07. The 43 fields cover entry indexes 0x00 through 0x2a with no
     * gaps.
     */
    public static final class dimen {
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

    public static final class layout {
        public static int actionbar_custom_title_layout = 0x7f030000;
        public static int actionbar_home_layout = 0x7f030001;
        public static int actionbar_title_layout = 0x7f030002;
        public static int activity_imagebrowser = 0x7f030003;
        public static int activity_main = 0x7f030004;
        public static int applicant_frame_layout = 0x7f030005;
        public static int applicant_page_layout = 0x7f030006;
        public static int apply_overlay_layout = 0x7f030007;
        public static int choose_location_layout = 0x7f030008;
        public static int crop_activity_crop = 0x7f030009;
        public static int custom_alert_date_picker_dialog = 0x7f03000a;
        public static int custom_alert_dialog = 0x7f03000b;
        public static int custom_alert_dialog_progress = 0x7f03000c;
        public static int custom_alert_edit_dialog = 0x7f03000d;
        public static int custom_alert_future_time_picker_dialog = 0x7f03000e;
        public static int custom_alert_future_time_title = 0x7f03000f;
        public static int custom_alert_item = 0x7f030010;
        public static int custom_alert_list = 0x7f030011;
        public static int custom_alert_multichoice_item = 0x7f030012;
        public static int custom_alert_number_input_dialog = 0x7f030013;
        public static int custom_alert_number_picker_dialog = 0x7f030014;
        public static int custom_alert_progress_dialog = 0x7f030015;
        public static int custom_alert_singlechoice_item = 0x7f030016;
        public static int custom_date_picker = 0x7f030017;
        public static int custom_day_time_picker = 0x7f030018;
        public static int custom_number_picker = 0x7f030019;
        public static int diffusion_anim_layout = 0x7f03001a;
        public static int display_location_layout = 0x7f03001b;
        public static int div_bar_bg = 0x7f03001c;
        public static int douban_category_item_layout = 0x7f03001d;
        public static int douban_event_category_popup_layout = 0x7f03001e;
        public static int douban_event_info_layout = 0x7f03001f;
        public static int douban_event_item_details_layout = 0x7f030020;
        public static int douban_event_list_layout = 0x7f030021;
        public static int drag_hint_layout = 0x7f030022;
        public static int enter_captcha_layout = 0x7f030023;
        public static int exit_frame_layout = 0x7f030024;
        public static int forum_info_layout = 0x7f030025;
        public static int forum_label_grid_item_layout = 0x7f030026;
        public static int forum_text_input_layout = 0x7f030027;
        public static int forum_toast_popup_layout = 0x7f030028;
        public static int fourm_response_layout = 0x7f030029;
        public static int frame_window_layout = 0x7f03002a;
        public static int group_head_layout = 0x7f03002b;
        public static int guide_view_layout = 0x7f03002c;
        public static int help_item_detail_layout = 0x7f03002d;
        public static int help_item_title_layout = 0x7f03002e;
        public static int help_layout = 0x7f03002f;
        public static int hint_text_layout = 0x7f030030;
        public static int im_chat_main_layout = 0x7f030031;
        public static int im_common_emotionbar = 0x7f030032;
        public static int im_listitem_emote = 0x7f030033;
        public static int im_message_group_prompt_template = 0x7f030034;
        public static int im_message_group_receiver_template = 0x7f030035;
        public static int im_message_group_send_template = 0x7f030036;
        public static int im_message_image = 0x7f030037;
        public static int im_message_map = 0x7f030038;
        public static int im_message_plus = 0x7f030039;
        public static int im_message_plus_adapter_item = 0x7f03003a;
        public static int im_message_prompt = 0x7f03003b;
        public static int im_message_text = 0x7f03003c;
        public static int im_message_timestamp = 0x7f03003d;
        public static int im_message_voice = 0x7f03003e;
        public static int im_voice_recorder_hint_window = 0x7f03003f;
        public static int include_forum_choose_sex_layout = 0x7f030040;
        public static int include_message_textditor = 0x7f030041;
        public static int info_edit_layout = 0x7f030042;
        public static int item_forum_layout = 0x7f030043;
        public static int item_grid_forum_user_layout = 0x7f030044;
        public static int item_grid_push_layout = 0x7f030045;
        public static int item_legal_layout = 0x7f030046;
        public static int item_pager_image = 0x7f030047;
        public static int item_team_content_layout = 0x7f030048;
        public static int item_team_tag_layout = 0x7f030049;
        public static int legal_read_layout = 0x7f03004a;
        public static int loading_screen_layout = 0x7f03004b;
        public static int main_overlay_layout = 0x7f03004c;
        public static int map_custom_info_window = 0x7f03004d;
        public static int members_frame_layout = 0x7f03004e;
        public static int members_item_layout = 0x7f03004f;
        public static int members_page_layout = 0x7f030050;
        public static int menu_badge = 0x7f030051;
        public static int menu_large = 0x7f030052;
        public static int menu_progress = 0x7f030053;
        public static int menu_text = 0x7f030054;
        public static int message_frame_layout = 0x7f030055;
        public static int no_message_frame_layout = 0x7f030056;
        public static int notifica_seeting_layout = 0x7f030057;
        public static int operate_line_view = 0x7f030058;
        public static int operate_popup_layout = 0x7f030059;
        public static int operate_text_view = 0x7f03005a;
        public static int parallax_page_layout = 0x7f03005b;
        public static int parent_frame_layout = 0x7f03005c;
        public static int perfect_layout = 0x7f03005d;
        public static int press_pull_guide_layout = 0x7f03005e;
        public static int privacy_seeting_layout = 0x7f03005f;
        public static int pull_footer_layout = 0x7f030060;
        public static int pull_has_power_layout = 0x7f030061;
        public static int pull_header_layout = 0x7f030062;
        public static int round_photo_layout = 0x7f030063;
        public static int round_progressbar_view = 0x7f030064;
        public static int rule_frame_layout = 0x7f030065;
        public static int share_window_layout = 0x7f030066;
        public static int sound_recorder_diffusion_state_layout = 0x7f030067;
        public static int sound_recorder_douban_state_layout = 0x7f030068;
        public static int sound_recorder_layout = 0x7f030069;
        public static int sound_recorder_publish_layout = 0x7f03006a;
        public static int user_frame_layout = 0x7f03006b;
        public static int user_input_phone_layout = 0x7f03006c;
        public static int user_login_layout = 0x7f03006d;
        public static int user_reset_pwd = 0x7f03006e;
        public static int user_set_layout = 0x7f03006f;
        public static int user_suggest_layout = 0x7f030070;
        public static int wait_slide_view = 0x7f030071;
        public static int wish_view_layout = 0x7f030072;
    }

    public static final class menu {
        public static int main_menu = 0x7f0d0000;
        public static int other_menu = 0x7f0d0001;
        public static int text_menu = 0x7f0d0002;
    }

    public static final class raw {
        public static int auto_play = 0x7f050000;
        public static int join_forum = 0x7f050001;
        public static int map_loading = 0x7f050002;
        public static int new_apply = 0x7f050003;
        public static int ref_success = 0x7f050004;
    }

    public static final class string {
        public static int action_settings = 0x7f090001;
        public static int all_friend = 0x7f09008a;
        public static int all_friend_line = 0x7f090087;
        public static int all_male_friend = 0x7f09008d;
        public static int app_name = 0x7f090000;
        public static int back = 0x7f090032;
        public static int btn_forum_close = 0x7f090052;
        public static int btn_forum_exit = 0x7f090051;
        public static int btn_login_again = 0x7f090079;
        public static int btn_settings = 0x7f09002a;
        public static int btn_sys_exit = 0x7f090050;
        public static int cancel = 0x7f09002d;
        public static int chat_audio_button_title = 0x7f09001b;
        public static int check_connection = 0x7f090029;
        public static int check_upgrade = 0x7f090054;
        public static int close = 0x7f09002b;
        public static int code_tip = 0x7f090022;
        public static int commit = 0x7f09005f;
        public static int complete = 0x7f090033;
        public static int confirm = 0x7f09002c;
        public static int crop__cancel = 0x7f090081;
        public static int crop__done = 0x7f090080;
        public static int crop__pick_error = 0x7f09007f;
        public static int crop__saving = 0x7f09007d;
        public static int crop__wait = 0x7f09007e;
        public static int edit_info_nick = 0x7f090063;
        public static int fail_describe = 0x7f09001c;
        public static int female_friend = 0x7f09008b;
        public static int female_friends = 0x7f09008e;
        public static int female_line = 0x7f090088;
        public static int find_pwd = 0x7f090024;
        public static int footer_click_to_load_more = 0x7f09000a;
        public static int footer_loading = 0x7f090009;
        public static int footer_no_more = 0x7f09000b;
        public static int forget_pwd = 0x7f090021;
        public static int get_location_info = 0x7f09006a;
        public static int get_location_info_fail = 0x7f090069;
        public static int header_drag_down_to_refresh = 0x7f090005;
        public static int header_last_refresh_time = 0x7f090008;
        public static int header_refreshing = 0x7f090006;
        public static int header_release_to_refresh = 0x7f090007;
        public static int hello_world = 0x7f090002;
        public static int help_first_row_disable = 0x7f09006e;
        public static int help_first_row_title = 0x7f09006d;
        public static int help_five_row_disable = 0x7f090076;
        public static int help_five_row_title = 0x7f090075;
        public static int help_fourthly_row_disable = 0x7f090074;
        public static int help_fourthly_row_title = 0x7f090073;
        public static int help_second_row_disable = 0x7f090070;
        public static int help_second_row_title = 0x7f09006f;
        public static int help_three_row_disable = 0x7f090072;
        public static int help_three_row_title = 0x7f090071;
        public static int hint_age_error = 0x7f090045;
        public static int hint_apply_switch_describe = 0x7f090056;
        public static int hint_bind_mobile_success = 0x7f090040;
        public static int hint_birthday = 0x7f090039;
        public static int hint_clear_cache = 0x7f09005a;
        public static int hint_clear_success = 0x7f09005b;
        public static int hint_code = 0x7f090037;
        public static int hint_code_error = 0x7f090046;
        public static int hint_code_success = 0x7f090041;
        public static int hint_edit_success = 0x7f090064;
        public static int hint_input_valid_age = 0x7f090044;
        public static int hint_load = 0x7f09003c;
        public static int hint_login_success = 0x7f090065;
        public static int hint_message_switch_describe = 0x7f090057;
        public static int hint_new_pwd = 0x7f090047;
        public static int hint_nick = 0x7f090038;
        public static int hint_number_null = 0x7f09003b;
        public static int hint_offline = 0x7f090078;
        public static int hint_phone_error = 0x7f09003a;
        public static int hint_phone_input = 0x7f090020;
        public static int hint_publish_receiver_describe = 0x7f090068;
        public static int hint_pwd = 0x7f090048;
        public static int hint_pwd_long = 0x7f09004a;
        public static int hint_pwd_short = 0x7f090049;
        public static int hint_read_and_accept = 0x7f09004b;
        public static int hint_register_success = 0x7f09003f;
        public static int hint_reset_pwd_success = 0x7f090027;
        public static int hint_send_code = 0x7f09003d;
        public static int hint_send_code_describe1 = 0x7f090042;
        public static int hint_send_code_describe2 = 0x7f090043;
        public static int hint_suggest = 0x7f09005c;
        public static int hint_suggest_to = 0x7f09005d;
        public static int hint_upload_head_fail = 0x7f09004d;
        public static int hint_uploading = 0x7f090062;
        public static int ihandle_service_agreement = 0x7f09004c;
        public static int imageLoader_io_error = 0x7f09000e;
        public static int login = 0x7f09002e;
        public static int login_again = 0x7f090030;
        public static int login_fail = 0x7f090085;
        public static int login_loading_text = 0x7f09007a;
        public static int login_succeed = 0x7f090083;
        public static int logining = 0x7f090086;
        public static int male_friend = 0x7f09008c;
        public static int male_friends = 0x7f09008f;
        public static int male_line = 0x7f090089;
        public static int meeting_delete = 0x7f090077;
        public static int message_send = 0x7f090061;
        public static int message_type_card = 0x7f090019;
        public static int message_type_image = 0x7f090014;
        public static int message_type_invite = 0x7f090017;
        public static int message_type_map = 0x7f090016;
        public static int message_type_remind = 0x7f090018;
        public static int message_type_voice = 0x7f090015;
        public static int message_voice_touch_loosen_title = 0x7f09001e;
        public static int msg_verify = 0x7f09003e;
        public static int net_none = 0x7f09000d;
        public static int next = 0x7f090031;
        public static int not_available = 0x7f090003;
        public static int openfire_not_connected = 0x7f09007c;
        public static int operate_fail_describe = 0x7f090082;
        public static int operate_pending_describe = 0x7f090066;
        public static int phone_country = 0x7f090036;
        public static int plug_photo_title = 0x7f09001a;
        public static int plus_camera = 0x7f090010;
        public static int plus_heart = 0x7f090012;
        public static int plus_invitation = 0x7f090013;
        public static int plus_location = 0x7f090011;
        public static int plus_picture = 0x7f09000f;
        public static int prefix_phone = 0x7f090035;
        public static int prompt = 0x7f090028;
        public static int publish_forum_disable = 0x7f09006c;
        public static int publish_forum_enable = 0x7f09006b;
        public static int pull_load_no_data = 0x7f09000c;
        public static int receive_message_loading_text = 0x7f09007b;
        public static int recorder_time_short = 0x7f09001f;
        public static int register = 0x7f090023;
        public static int relogin = 0x7f090084;
        public static int reset_pwd = 0x7f090025;
        public static int save = 0x7f09002f;
        public static int second = 0x7f090034;
        public static int send_message_loading = 0x7f090067;
        public static int set_new_pwd = 0x7f090026;
        public static int switch_off = 0x7f090059;
        public static int switch_on = 0x7f090058;
        public static int sys_cache = 0x7f090053;
        public static int sys_cache_explain = 0x7f090055;
        public static int time_unknown = 0x7f090004;
        public static int touch_upglide_title = 0x7f09001d;
        public static int tv_user_suggest = 0x7f09005e;
        public static int user_info_edit_sign = 0x7f090060;
        public static int user_suggest = 0x7f09004e;
        public static int user_suggest_explain = 0x7f09004f;
    }

    public static final class style {
        public static int ActionBar = 0x7f080010;
        public static int ActionBar_Inverse = 0x7f08000f;
        public static int AppBaseTheme = 0x7f080006;
        public static int AppStartWindow = 0x7f080009;
        public static int AppTheme = 0x7f08000b;
        public static int BlackTheme = 0x7f080007;
        public static int CardView = 0x7f080000;
        public static int CardView_Dark = 0x7f080002;
        public static int CardView_Light = 0x7f080001;
        public static int Crop = 0x7f080011;
        public static int Crop_ActionButton = 0x7f080012;
        public static int Crop_ActionButtonText = 0x7f080013;
        public static int Crop_ActionButtonText_Cancel = 0x7f080015;
        public static int Crop_ActionButtonText_Done = 0x7f080014;
        public static int Custom_Alert_Dialog = 0x7f080003;
        public static int GuideText = 0x7f080016;
        public static int Holo_SwitchStyle = 0x7f08000c;
        public static int NoActionBar = 0x7f080008;
        public static int Translucent = 0x7f08000a;
        public static int custom_dialog_anim = 0x7f080004;
        public static int custom_progressbar_horizontal = 0x7f080005;
        public static int douban_category_anim_style = 0x7f08000e;
        public static int popwin_anim_style = 0x7f08000d;
    }

    public static final class styleable {
        public static final int[] CardView = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static int CardView_cardBackgroundColor = 0x00000000;
        public static int CardView_cardCornerRadius = 0x00000001;
        public static int CardView_cardElevation = 0x00000002;
        public static int CardView_cardMaxElevation = 0x00000003;
        public static int CardView_cardPreventCornerOverlap = 0x00000005;
        public static int CardView_cardUseCompatPadding = 0x00000004;
        public static int CardView_contentPadding = 0x00000006;
        public static int CardView_contentPaddingBottom = 0x0000000a;
        public static int CardView_contentPaddingLeft = 0x00000007;
        public static int CardView_contentPaddingRight = 0x00000008;
        public static int CardView_contentPaddingTop = 0x00000009;
        public static final int[] CirclePageIndicator = {
                0x010100c4, 0x010100d4, 0x7f01002a, 0x7f01002c, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
                0x7f010032
        };
        public static int CirclePageIndicator_android_background = 0x00000001;
        public static int CirclePageIndicator_android_orientation = 0x00000000;
        public static int CirclePageIndicator_centered = 0x00000002;
        public static int CirclePageIndicator_fillColor = 0x00000004;
        public static int CirclePageIndicator_pageColor = 0x00000005;
        public static int CirclePageIndicator_radius = 0x00000006;
        public static int CirclePageIndicator_snap = 0x00000007;
        public static int CirclePageIndicator_strokeColor = 0x00000008;
        public static int CirclePageIndicator_strokeWidth = 0x00000003;
        public static final int[] CropImageView = {
                0x7f010041, 0x7f010042, 0x7f010043
        };
        public static int CropImageView_highlightColor = 0x00000000;
        public static int CropImageView_showHandles = 0x00000002;
        public static int CropImageView_showThirds = 0x00000001;
        public static final int[] DatePicker = {
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        public static int DatePicker_calendarViewShown = 0x00000003;
        @Deprecated
        public static int DatePicker_endYear = 0x00000001;
        public static int DatePicker_internalLayout = 0x00000006;
        public static int DatePicker_maxDate = 0x00000005;
        public static int DatePicker_minDate = 0x00000004;
        public static int DatePicker_spinnersShown = 0x00000002;
        @Deprecated
        public static int DatePicker_startYear = 0x00000000;
        public static final int[] PullListView = {
                0x7f01003e
        };
        public static int PullListView_normal = 0x00000000;
        public static final int[] RoundProgressBar = {
                0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d
        };
        public static int RoundProgressBar_barTextColor = 0x00000003;
        public static int RoundProgressBar_barTextSize = 0x00000004;
        public static int RoundProgressBar_max = 0x00000005;
        public static int RoundProgressBar_roundColor = 0x00000000;
        public static int RoundProgressBar_roundProgressColor = 0x00000001;
        public static int RoundProgressBar_roundWidth = 0x00000002;
        public static int RoundProgressBar_style = 0x00000007;
        public static int RoundProgressBar_textIsDisplayable = 0x00000006;
        public static final int[] Switch = {
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b
        };
        public static int Switch_shadow = 0x00000002;
        public static int Switch_switchMinWidth = 0x00000007;
        public static int Switch_switchPadding = 0x00000008;
        public static int Switch_switchTextAppearance = 0x00000006;
        public static int Switch_textOff = 0x00000004;
        public static int Switch_textOn = 0x00000003;
        public static int Switch_thumb = 0x00000000;
        public static int Switch_thumbTextPadding = 0x00000005;
        public static int Switch_track = 0x00000001;
        public static final int[] TextAppearance = {
                0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023
        };
        public static int TextAppearance_textAllCaps = 0x00000007;
        public static int TextAppearance_textColor = 0x00000000;
        public static int TextAppearance_textColorHighlight = 0x00000004;
        public static int TextAppearance_textColorHint = 0x00000005;
        public static int TextAppearance_textColorLink = 0x00000006;
        public static int TextAppearance_textSize = 0x00000001;
        public static int TextAppearance_textStyle = 0x00000002;
        public static int TextAppearance_typeface = 0x00000003;
        public static final int[] TextClock = {
                0x7f010033, 0x7f010034, 0x7f010035
        };
        public static int TextClock_format12Hour = 0x00000000;
        public static int TextClock_format24Hour = 0x00000001;
        public static int TextClock_timeZone = 0x00000002;
        public static final int[] Theme = {
                0x7f010012
        };
        public static int Theme_switchStyle = 0x00000000;
        public static final int[] ValidatorEditText = {
                0x7f01003f
        };
        public static int ValidatorEditText_textType = 0x00000000;
        public static final int[] ViewPagerIndicator = {
                0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028, 0x7f010029
        };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x00000000;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x00000001;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x00000002;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x00000004;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x00000003;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x00000005;
    }
}
