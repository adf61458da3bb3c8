/*
 * Holds one integer resource identifier as a constant, in a class that cannot be instantiated.
 */
package androidx.databinding.ktx;

public final class R$integer {
  public static final int status_bar_notification_info_maxnum = 0x7f0b002f;

  private R$integer() {}
}
