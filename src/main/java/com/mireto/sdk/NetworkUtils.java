package com.mireto.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network and SIM look-ups.
 */
public final class NetworkUtils {
  private NetworkUtils() {}

  /**
   * The active network, or null when there is none.
   */
  public static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return manager != null ? manager.getActiveNetworkInfo() : null;
  }

  /**
   * Mobile country code of the SIM (the first three digits of its five- or six-digit
   * operator code), 0 when unknown.
   */
  public static int getMcc(Context context) {
    String operator = getSimOperator(context);
    return operator.length() >= 5 ? parse(operator.substring(0, 3)) : 0;
  }

  /**
   * Mobile network code of the SIM (the digits after the country code), 0 when unknown.
   */
  public static int getMnc(Context context) {
    String operator = getSimOperator(context);
    return operator.length() >= 5 ? parse(operator.substring(3)) : 0;
  }

  private static String getSimOperator(Context context) {
    TelephonyManager manager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String operator = manager != null ? manager.getSimOperator() : null;
    return operator != null ? operator.trim() : "";
  }

  private static int parse(String digits) {
    try {
      return Integer.parseInt(digits);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
