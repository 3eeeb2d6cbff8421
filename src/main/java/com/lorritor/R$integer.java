package com.lorritor;

/**
 * Integer resource ids. Each value packs package 0x7f, type 0x09 and an entry index, so 0x7f090004
 * is entry 4 of this type.
 */
public final class R$integer {

  public static final int abc_config_activityDefaultDur = 0x7f090000;
  public static final int abc_config_activityShortDur = 0x7f090001;
  public static final int cancel_button_image_alpha = 0x7f090002;
  public static final int status_bar_notification_info_maxnum = 0x7f090004;

  /**
   * The private constructor blocks instantiation. The class only holds constants.
   */
  private R$integer() {}
}
