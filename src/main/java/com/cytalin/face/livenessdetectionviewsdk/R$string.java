package com.cytalin.face.livenessdetectionviewsdk;

/**
 * Holds the integer IDs of the string resources this package can look up. Each value has to equal
 * the ID the packaged resource table gives that string. If an ID here and the table disagree, a
 * lookup returns a different string or fails.
 */
public final class R$string
{

    /**
     * The constructor is private and empty so the class works only as a holder of constants and is
     * never instantiated.
     */
    private R$string()
    {
    }

    /**
     * Android resource IDs have the form 0xPPTTEEEE. PP is the package (0x7f for the app's own
     * resources), TT is the resource type (0x0e here for strings), and EEEE is the entry index.
     * For example, 0x7f0e0000 is entry 0 of type 0x0e in package 0x7f. Because these fields are
     * static final int literals, the compiler copies the values into any code that reads them.
     * Changing a value here does not update classes that were already compiled against the old
     * value.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0000;
    public static final int abc_action_bar_up_description = 0x7f0e0001;
    public static final int abc_action_menu_overflow_description = 0x7f0e0002;
    public static final int abc_action_mode_done = 0x7f0e0003;
    public static final int abc_activity_chooser_view_see_all = 0x7f0e0004;
    public static final int abc_activitychooserview_choose_application = 0x7f0e0005;
    public static final int abc_capital_off = 0x7f0e0006;
    public static final int abc_capital_on = 0x7f0e0007;
    /**
     * The index jumps from 0x0007 to 0x0014 here. Entries 0x0008 through 0x0013 belong to strings
     * that this class does not list. Fields only need to match the table; they do not need
     * consecutive indices.
     */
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
     * 0x7f0e0020 is entry 32 of the string type.
     */
    public static final int app_name = 0x7f0e0020;
    /**
     * The cytalin_camera_ entries run from 0x7f0e0125 to 0x7f0e0174 in name order. That is a
     * range of 80 indices, and every index in it has a field, so these entries have no gaps
     * between them.
     */
    public static final int cytalin_camera_app_name = 0x7f0e0125;
    public static final int cytalin_camera_camera_disabled = 0x7f0e0126;
    public static final int cytalin_camera_camera_error_title = 0x7f0e0127;
    public static final int cytalin_camera_camera_menu_more_label = 0x7f0e0128;
    public static final int cytalin_camera_cannot_connect_camera = 0x7f0e0129;
    public static final int cytalin_camera_count_down_title_text = 0x7f0e012a;
    public static final int cytalin_camera_dialog_ok = 0x7f0e012b;
    public static final int cytalin_camera_effect_none = 0x7f0e012c;
    public static final int cytalin_camera_find_faces = 0x7f0e012d;
    public static final int cytalin_camera_find_no_faces = 0x7f0e012e;
    public static final int cytalin_camera_flash_off = 0x7f0e012f;
    public static final int cytalin_camera_flash_on = 0x7f0e0130;
    public static final int cytalin_camera_image_file_name_format = 0x7f0e0131;
    public static final int cytalin_camera_out_of_memory_warning = 0x7f0e0132;
    public static final int cytalin_camera_pref_camera_countdown_label_fifteen = 0x7f0e0133;
    public static final int cytalin_camera_pref_camera_countdown_label_off = 0x7f0e0134;
    public static final int cytalin_camera_pref_camera_countdown_label_one = 0x7f0e0135;
    public static final int cytalin_camera_pref_camera_countdown_label_ten = 0x7f0e0136;
    public static final int cytalin_camera_pref_camera_countdown_label_three = 0x7f0e0137;
    public static final int cytalin_camera_pref_camera_flashmode_default = 0x7f0e0138;
    public static final int cytalin_camera_pref_camera_flashmode_entry_auto = 0x7f0e0139;
    public static final int cytalin_camera_pref_camera_flashmode_entry_off = 0x7f0e013a;
    public static final int cytalin_camera_pref_camera_flashmode_entry_on = 0x7f0e013b;
    public static final int cytalin_camera_pref_camera_flashmode_label = 0x7f0e013c;
    public static final int cytalin_camera_pref_camera_flashmode_label_auto = 0x7f0e013d;
    public static final int cytalin_camera_pref_camera_flashmode_label_off = 0x7f0e013e;
    public static final int cytalin_camera_pref_camera_flashmode_label_on = 0x7f0e013f;
    public static final int cytalin_camera_pref_camera_flashmode_no_flash = 0x7f0e0140;
    public static final int cytalin_camera_pref_camera_flashmode_title = 0x7f0e0141;
    public static final int cytalin_camera_pref_camera_focusmode_entry_auto = 0x7f0e0142;
    public static final int cytalin_camera_pref_camera_focusmode_entry_infinity = 0x7f0e0143;
    public static final int cytalin_camera_pref_camera_focusmode_entry_macro = 0x7f0e0144;
    public static final int cytalin_camera_pref_camera_focusmode_label_auto = 0x7f0e0145;
    public static final int cytalin_camera_pref_camera_focusmode_label_infinity = 0x7f0e0146;
    public static final int cytalin_camera_pref_camera_focusmode_label_macro = 0x7f0e0147;
    public static final int cytalin_camera_pref_camera_focusmode_title = 0x7f0e0148;
    public static final int cytalin_camera_pref_camera_hdr_default = 0x7f0e0149;
    public static final int cytalin_camera_pref_camera_hdr_label = 0x7f0e014a;
    public static final int cytalin_camera_pref_camera_hdr_plus_default = 0x7f0e014b;
    public static final int cytalin_camera_pref_camera_id_default = 0x7f0e014c;
    public static final int cytalin_camera_pref_camera_id_entry_back = 0x7f0e014d;
    public static final int cytalin_camera_pref_camera_id_entry_front = 0x7f0e014e;
    public static final int cytalin_camera_pref_camera_id_label_back = 0x7f0e014f;
    public static final int cytalin_camera_pref_camera_id_label_front = 0x7f0e0150;
    public static final int cytalin_camera_pref_camera_id_title = 0x7f0e0151;
    /**
     * Entry names keep the suffixes as they stand, such as 13mp and 1_3mp. Each is a separate
     * resource with its own ID, and neither is derived from the other.
     */
    public static final int cytalin_camera_pref_camera_picturesize_entry_13mp = 0x7f0e0152;
    public static final int cytalin_camera_pref_camera_picturesize_entry_1_3mp = 0x7f0e0153;
    public static final int cytalin_camera_pref_camera_picturesize_entry_1_5mp = 0x7f0e0154;
    public static final int cytalin_camera_pref_camera_picturesize_entry_1mp = 0x7f0e0155;
    public static final int cytalin_camera_pref_camera_picturesize_entry_2mp = 0x7f0e0156;
    public static final int cytalin_camera_pref_camera_picturesize_entry_2mp_wide = 0x7f0e0157;
    public static final int cytalin_camera_pref_camera_picturesize_entry_3mp = 0x7f0e0158;
    public static final int cytalin_camera_pref_camera_picturesize_entry_4mp = 0x7f0e0159;
    public static final int cytalin_camera_pref_camera_picturesize_entry_5mp = 0x7f0e015a;
    public static final int cytalin_camera_pref_camera_picturesize_entry_8mp = 0x7f0e015b;
    public static final int cytalin_camera_pref_camera_picturesize_entry_qvga = 0x7f0e015c;
    public static final int cytalin_camera_pref_camera_picturesize_entry_vga = 0x7f0e015d;
    public static final int cytalin_camera_pref_camera_picturesize_title = 0x7f0e015e;
    public static final int cytalin_camera_pref_camera_scenemode_title = 0x7f0e015f;
    public static final int cytalin_camera_pref_camera_settings_category = 0x7f0e0160;
    public static final int cytalin_camera_pref_camera_timer_default = 0x7f0e0161;
    public static final int cytalin_camera_pref_camera_timer_sound_default = 0x7f0e0162;
    public static final int cytalin_camera_pref_camera_timer_sound_title = 0x7f0e0163;
    public static final int cytalin_camera_pref_camera_timer_title = 0x7f0e0164;
    public static final int cytalin_camera_pref_camera_video_flashmode_default = 0x7f0e0165;
    public static final int cytalin_camera_pref_camera_whitebalance_default = 0x7f0e0166;
    public static final int cytalin_camera_pref_exposure_default = 0x7f0e0167;
    public static final int cytalin_camera_pref_exposure_label = 0x7f0e0168;
    public static final int cytalin_camera_pref_exposure_title = 0x7f0e0169;
    public static final int cytalin_camera_sd_cannot_used = 0x7f0e016a;
    public static final int cytalin_camera_set_duration = 0x7f0e016b;
    public static final int cytalin_camera_setting_off = 0x7f0e016c;
    /**
     * setting_off and setting_off_value are separate entries with their own IDs. Code that wants
     * one cannot use the other's ID. The same holds for setting_on and setting_on_value below.
     */
    public static final int cytalin_camera_setting_off_value = 0x7f0e016d;
    public static final int cytalin_camera_setting_on = 0x7f0e016e;
    public static final int cytalin_camera_setting_on_value = 0x7f0e016f;
    public static final int cytalin_camera_tap_to_focus = 0x7f0e0170;
    public static final int cytalin_camera_time_lapse_hours = 0x7f0e0171;
    public static final int cytalin_camera_time_lapse_interval_set = 0x7f0e0172;
    public static final int cytalin_camera_time_lapse_minutes = 0x7f0e0173;
    public static final int cytalin_camera_time_lapse_seconds = 0x7f0e0174;
    /**
     * This is the highest ID listed, 0x7f0e01a4, which is entry 420. A new string field must use
     * the ID the resource table assigns to it and must not take the next free number by hand.
     */
    public static final int status_bar_notification_info_overflow = 0x7f0e01a4;
}
