package com.cytalin.liblivenesscommon;

public final class R$string {
  /**
   * Generated resource id; the value is assigned at build time and must not be edited by hand.
   */
  public static final int app_name = 2131623968;

  private R$string() {}
}
