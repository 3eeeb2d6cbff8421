package com.lorritor;

/**
 * Layout resource ids. Each one must equal the id recorded in the packaged resource table, or
 * inflating a layout by this constant loads the wrong file or fails. The values follow the pattern
 * 0x7f0a plus an entry index. The indexes have gaps, for example 0x7f0a0009 is followed by
 * 0x7f0a000b, so an id cannot be worked out by adding to a neighbour. Look up the named constant
 * instead.
 */
public final class R$layout {

  public static final int abc_action_bar_title_item = 0x7f0a0000;
  public static final int abc_action_bar_up_container = 0x7f0a0001;
  public static final int abc_action_menu_item_layout = 0x7f0a0002;
  public static final int abc_action_menu_layout = 0x7f0a0003;
  public static final int abc_action_mode_bar = 0x7f0a0004;
  public static final int abc_action_mode_close_item_material = 0x7f0a0005;
  public static final int abc_activity_chooser_view = 0x7f0a0006;
  public static final int abc_activity_chooser_view_list_item = 0x7f0a0007;
  public static final int abc_alert_dialog_button_bar_material = 0x7f0a0008;
  public static final int abc_alert_dialog_material = 0x7f0a0009;
  public static final int abc_dialog_title_material = 0x7f0a000b;
  public static final int abc_expanded_menu_layout = 0x7f0a000c;
  public static final int abc_list_menu_item_checkbox = 0x7f0a000d;
  public static final int abc_list_menu_item_icon = 0x7f0a000e;
  public static final int abc_list_menu_item_layout = 0x7f0a000f;
  public static final int abc_list_menu_item_radio = 0x7f0a0010;
  public static final int abc_popup_menu_header_item_layout = 0x7f0a0011;
  public static final int abc_popup_menu_item_layout = 0x7f0a0012;
  public static final int abc_screen_content_include = 0x7f0a0013;
  public static final int abc_screen_simple = 0x7f0a0014;
  public static final int abc_screen_simple_overlay_action_mode = 0x7f0a0015;
  public static final int abc_screen_toolbar = 0x7f0a0016;
  public static final int abc_search_dropdown_item_icons_2line = 0x7f0a0017;
  public static final int abc_search_view = 0x7f0a0018;
  public static final int abc_select_dialog_material = 0x7f0a0019;
  /**
   * This id sits at index 0x1d. It is not adjacent to the abc_ block, so entries between them
   * exist in the table without a constant here.
   */
  public static final int activity_camera_portrait = 0x7f0a001d;
  public static final int notification_media_action = 0x7f0a0050;
  public static final int notification_media_cancel_action = 0x7f0a0051;
  public static final int notification_template_big_media = 0x7f0a0052;
  public static final int notification_template_big_media_narrow = 0x7f0a0054;
  public static final int notification_template_media = 0x7f0a0059;
  public static final int notification_template_part_chronometer = 0x7f0a005b;
  public static final int notification_template_part_time = 0x7f0a005c;
  /**
   * The index jumps from 0x5c to 0x7d. Ordering of names does not give contiguous ids.
   */
  public static final int select_dialog_item_material = 0x7f0a007d;
  public static final int select_dialog_multichoice_material = 0x7f0a007e;
  public static final int select_dialog_singlechoice_material = 0x7f0a007f;
  public static final int super_activity_help = 0x7f0a0080;
  public static final int super_activity_super = 0x7f0a0081;
  public static final int super_camera_portrait = 0x7f0a0082;
  public static final int super_dialog_agree = 0x7f0a0083;
  public static final int super_dialog_input = 0x7f0a0084;
  public static final int super_fragment_agree = 0x7f0a0085;
  public static final int super_fragment_card_manual = 0x7f0a0086;
  public static final int super_fragment_confirm = 0x7f0a0087;
  public static final int super_fragment_idcard = 0x7f0a0088;
  public static final int super_fragment_live = 0x7f0a0089;
  public static final int super_fragment_video_proof = 0x7f0a008a;
  public static final int super_loading = 0x7f0a008b;
  public static final int super_web_error = 0x7f0a008c;
  public static final int support_simple_spinner_dropdown_item = 0x7f0a008d;

  /**
   * The private constructor blocks instantiation. The class only holds constants.
   */
  private R$layout() {}
}
