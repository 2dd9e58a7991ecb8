package com.dorvezo.mailable_log;

/**
 * Auto-generated resource IDs.
 */
public final class R {

  public static final class xml {
    public static final int file_paths = 2131034112;
  }

  public static final class string {
    public static final int send_email_via = 2131100165;
  }
}
