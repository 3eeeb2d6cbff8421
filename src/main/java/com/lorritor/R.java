package com.lorritor;

/**
 * Resource ids of this SDK, one nested class per resource type. Each id is pinned to the same number
 * in res/values/lorritor_public.xml.
 */
public final class R {

/**
 * Integer resource ids. Each value packs package 0x7f, type 0x09 and an entry index, so 0x7f090004
 * is entry 4 of this type.
 */
public static final class integer {

  public static final int abc_config_activityDefaultDur = 0x7f090000;
  public static final int abc_config_activityShortDur = 0x7f090001;
  public static final int cancel_button_image_alpha = 0x7f090002;
  public static final int status_bar_notification_info_maxnum = 0x7f090004;

  /**
   * The private constructor blocks instantiation. The class only holds constants.
   */
  private integer() {}
}

/**
 * Layout resource ids. Each one must equal the id recorded in the packaged resource table, or
 * inflating a layout by this constant loads the wrong file or fails. The values follow the pattern
 * 0x7f0a plus an entry index. The indexes have gaps, for example 0x7f0a0009 is followed by
 * 0x7f0a000b, so an id cannot be worked out by adding to a neighbour. Look up the named constant
 * instead.
 */
public static final class layout {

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
  private layout() {}
}

/**
 * Raw resource ids. Each value is 0x7f0d plus an entry index and must match the packaged table.
 * These are read as streams rather than parsed as XML, so a wrong id fails only when the stream is
 * opened.
 */
public static final class raw {

  public static final int angle_super_v1 = 0x7f0d0000;
  public static final int eye_close = 0x7f0d0015;
  public static final int eye_open = 0x7f0d0016;
  public static final int eye_svm = 0x7f0d0017;
  public static final int face_mp3_good = 0x7f0d0019;
  public static final int face_mp3_last = 0x7f0d001a;
  public static final int face_mp3_restart = 0x7f0d001b;
  public static final int face_mp3_start = 0x7f0d001c;
  public static final int face_mp3_success = 0x7f0d001d;
  public static final int face_mp3_weixiao = 0x7f0d001e;
  public static final int face_mp3_yaoyaotou = 0x7f0d001f;
  public static final int face_mp3_youzhuantou = 0x7f0d0020;
  public static final int face_mp3_zhayan = 0x7f0d0021;
  public static final int face_mp3_zuozhuantou = 0x7f0d0022;
  /**
   * The index skips from 0x22 to 0x26, and later from 0x28 to 0x35. Do not compute neighbouring
   * ids.
   */
  public static final int haarcascade_frontalface_alt2 = 0x7f0d0026;
  public static final int lab = 0x7f0d0027;
  public static final int lbpcascade_frontalface = 0x7f0d0028;
  public static final int ll_md = 0x7f0d0035;
  public static final int ll_ss = 0x7f0d0036;

  /**
   * The private constructor blocks instantiation. The class only holds constants.
   */
  private raw() {}
}

/**
 * String resource ids. Each value is 0x7f0e plus an entry index, for example 0x7f0e01a8 is entry
 * 424 of the string type. Constants are compile-time int literals, so code that uses them holds
 * copies of the numbers. If the resource table changes, every class referring to these must be
 * rebuilt together with it, or lookups return whichever string now has that index. Ids are
 * assigned in name order within the type but are not contiguous across prefixes: the abc_ entries
 * end at 0x1c and search_menu_title jumps to 0x1a0.
 */
public static final class string {

  public static final int abc_action_bar_home_description = 0x7f0e0000;
  public static final int abc_action_bar_up_description = 0x7f0e0001;
  public static final int abc_action_menu_overflow_description = 0x7f0e0002;
  public static final int abc_action_mode_done = 0x7f0e0003;
  public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;
  public static final int abc_activitychooserview_choose_application = 0x7f0e0005;
  public static final int abc_capital_off = 0x7f0e0006;
  public static final int abc_capital_on = 0x7f0e0007;
  public static final int abc_font_family_body_1_material = 0x7f0e0008;
  public static final int abc_font_family_body_2_material = 0x7f0e0009;
  public static final int abc_font_family_button_material = 0x7f0e000a;
  public static final int abc_font_family_caption_material = 0x7f0e000b;
  public static final int abc_font_family_display_1_material = 0x7f0e000c;
  public static final int abc_font_family_display_2_material = 0x7f0e000d;
  public static final int abc_font_family_display_3_material = 0x7f0e000e;
  public static final int abc_font_family_display_4_material = 0x7f0e000f;
  public static final int abc_font_family_headline_material = 0x7f0e0010;
  public static final int abc_font_family_menu_material = 0x7f0e0011;
  public static final int abc_font_family_subhead_material = 0x7f0e0012;
  public static final int abc_font_family_title_material = 0x7f0e0013;
  public static final int abc_search_hint = 0x7f0e0014;
  public static final int abc_searchview_description_clear = 0x7f0e0015;
  public static final int abc_searchview_description_query = 0x7f0e0016;
  public static final int abc_searchview_description_search = 0x7f0e0017;
  public static final int abc_searchview_description_submit = 0x7f0e0018;
  public static final int abc_searchview_description_voice = 0x7f0e0019;
  public static final int abc_shareactionprovider_share_with = 0x7f0e001a;
  public static final int abc_shareactionprovider_share_with_application = 0x7f0e001b;
  public static final int abc_toolbar_collapse_description = 0x7f0e001c;
  /**
   * The gap from 0x1c to 0x1a0 means many string entries exist in the table without a constant in
   * this class. Ids here must not be treated as a dense range.
   */
  public static final int search_menu_title = 0x7f0e01a0;
  public static final int status_bar_notification_info_overflow = 0x7f0e01a4;
  /**
   * From here the super_ entries run contiguously from 0x1a8 to 0x210 in name order. Adding or
   * renaming one shifts every later id in this block.
   */
  public static final int super_agreement = 0x7f0e01a8;
  public static final int super_app_title = 0x7f0e01a9;
  public static final int super_back = 0x7f0e01aa;
  public static final int super_back_camera_not_found = 0x7f0e01ab;
  public static final int super_bank_card = 0x7f0e01ac;
  public static final int super_bank_card_recognition = 0x7f0e01ad;
  public static final int super_camera_permission_grant_denied = 0x7f0e01ae;
  public static final int super_can_not_detect_face = 0x7f0e01af;
  public static final int super_cancel = 0x7f0e01b0;
  public static final int super_card_manual = 0x7f0e01b1;
  public static final int super_click_upload = 0x7f0e01b2;
  public static final int super_confirmed = 0x7f0e01b3;
  public static final int super_date_setting = 0x7f0e01b4;
  public static final int super_demo = 0x7f0e01b5;
  public static final int super_detect_failed = 0x7f0e01b6;
  public static final int super_detecting = 0x7f0e01b7;
  public static final int super_do_next_time = 0x7f0e01b8;
  public static final int super_error_camera = 0x7f0e01b9;
  public static final int super_exit = 0x7f0e01ba;
  public static final int super_face_attack = 0x7f0e01bb;
  public static final int super_face_auth_pass = 0x7f0e01bc;
  public static final int super_face_blink = 0x7f0e01bd;
  public static final int super_face_fail = 0x7f0e01be;
  public static final int super_face_init_fail = 0x7f0e01bf;
  public static final int super_face_left = 0x7f0e01c0;
  public static final int super_face_match_fail = 0x7f0e01c1;
  public static final int super_face_right = 0x7f0e01c2;
  public static final int super_face_smile = 0x7f0e01c3;
  public static final int super_focus_on_card = 0x7f0e01c4;
  public static final int super_front = 0x7f0e01c5;
  public static final int super_front_camera_not_found = 0x7f0e01c6;
  public static final int super_hint_id_name = 0x7f0e01c7;
  public static final int super_hint_id_no = 0x7f0e01c8;
  public static final int super_id_back = 0x7f0e01c9;
  public static final int super_id_card = 0x7f0e01ca;
  public static final int super_id_front = 0x7f0e01cb;
  public static final int super_id_scan_back = 0x7f0e01cc;
  public static final int super_id_scan_front = 0x7f0e01cd;
  public static final int super_id_useless = 0x7f0e01ce;
  public static final int super_invalid_id_name_input = 0x7f0e01cf;
  public static final int super_invalid_id_name_params = 0x7f0e01d0;
  public static final int super_invalid_id_no_input = 0x7f0e01d1;
  public static final int super_invalid_id_no_params = 0x7f0e01d2;
  public static final int super_invalid_id_no_scan = 0x7f0e01d3;
  public static final int super_invalid_input = 0x7f0e01d4;
  public static final int super_label_back = 0x7f0e01d5;
  public static final int super_label_front = 0x7f0e01d6;
  public static final int super_loading_compare = 0x7f0e01d7;
  public static final int super_loading_verify = 0x7f0e01d8;
  public static final int super_long_time_tip = 0x7f0e01d9;
  public static final int super_net_error = 0x7f0e01da;
  public static final int super_next = 0x7f0e01db;
  public static final int super_no_agree = 0x7f0e01dc;
  public static final int super_ok = 0x7f0e01dd;
  public static final int super_phone_permission_grant_denied = 0x7f0e01de;
  /**
   * The names spell "ptoto". Code refers to these exact identifiers, so correcting the spelling
   * means renaming the resource and all its users together.
   */
  public static final int super_ptoto_back = 0x7f0e01df;
  public static final int super_ptoto_front = 0x7f0e01e0;
  public static final int super_record_again = 0x7f0e01e1;
  public static final int super_record_permission_grant_denied = 0x7f0e01e2;
  public static final int super_rescan = 0x7f0e01e3;
  public static final int super_retry = 0x7f0e01e4;
  public static final int super_scan_back_pls = 0x7f0e01e5;
  public static final int super_scan_bank_card_tip = 0x7f0e01e6;
  public static final int super_scan_front_pls = 0x7f0e01e7;
  public static final int super_scanning = 0x7f0e01e8;
  public static final int super_setting = 0x7f0e01e9;
  public static final int super_shake = 0x7f0e01ea;
  public static final int super_start = 0x7f0e01eb;
  /**
   * The step strings are separate ids, 0x1ec to 0x1ef. An index can map to them only through an
   * explicit table, never by adding the step number to super_step_0, unless the contiguous order
   * is kept.
   */
  public static final int super_step_0 = 0x7f0e01ec;
  public static final int super_step_1 = 0x7f0e01ed;
  public static final int super_step_2 = 0x7f0e01ee;
  public static final int super_step_3 = 0x7f0e01ef;
  public static final int super_take_back = 0x7f0e01f0;
  public static final int super_take_card = 0x7f0e01f1;
  public static final int super_take_front = 0x7f0e01f2;
  public static final int super_text_for_video_proof_error = 0x7f0e01f3;
  public static final int super_tip_back = 0x7f0e01f4;
  public static final int super_tip_blink = 0x7f0e01f5;
  public static final int super_tip_focus = 0x7f0e01f6;
  public static final int super_tip_front = 0x7f0e01f7;
  public static final int super_tip_live = 0x7f0e01f8;
  public static final int super_tip_long_time = 0x7f0e01f9;
  public static final int super_tip_network = 0x7f0e01fa;
  /**
   * Only process_0 has a constant. No further process entries appear in this block.
   */
  public static final int super_tip_process_0 = 0x7f0e01fb;
  public static final int super_tip_smile = 0x7f0e01fc;
  /**
   * Failed and succeed tips for steps 1 to 3 alternate here, 0x1fd to 0x202, because names sort
   * "failed" before "succeed".
   */
  public static final int super_tip_step_1_failed = 0x7f0e01fd;
  public static final int super_tip_step_1_succeed = 0x7f0e01fe;
  public static final int super_tip_step_2_failed = 0x7f0e01ff;
  public static final int super_tip_step_2_succeed = 0x7f0e0200;
  public static final int super_tip_step_3_failed = 0x7f0e0201;
  public static final int super_tip_step_3_succeed = 0x7f0e0202;
  public static final int super_tip_timeout = 0x7f0e0203;
  public static final int super_tip_unmatched_id_no = 0x7f0e0204;
  public static final int super_title_input = 0x7f0e0205;
  public static final int super_to_dark = 0x7f0e0206;
  public static final int super_ud_agreement = 0x7f0e0207;
  public static final int super_upload = 0x7f0e0208;
  public static final int super_upload_failed = 0x7f0e0209;
  public static final int super_upload_timeout = 0x7f0e020a;
  public static final int super_video_pass_percent_low = 0x7f0e020b;
  public static final int super_video_permission_grant_denied = 0x7f0e020c;
  public static final int super_video_proof = 0x7f0e020d;
  public static final int super_video_read_tip = 0x7f0e020e;
  public static final int super_video_record_later = 0x7f0e020f;
  public static final int super_write_permission_grant_denied = 0x7f0e0210;

  /**
   * The private constructor blocks instantiation. The class only holds constants.
   */
  private string() {}
}

  private R() {}
}
