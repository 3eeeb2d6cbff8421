package com.lorritor;

/**
 * Raw resource ids. Each value is 0x7f0d plus an entry index and must match the packaged table.
 * These are read as streams rather than parsed as XML, so a wrong id fails only when the stream is
 * opened.
 */
public final class R$raw {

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
  private R$raw() {}
}
