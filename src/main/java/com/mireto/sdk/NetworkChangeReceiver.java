/*
 * Reacts to connectivity broadcasts by checking the current active network rather than the
 * intent's contents. When a network is connected, it resumes the RoutingController and turns the
 * connection type, mobile subtype and SIM MCC/MNC into integer codes. It passes those codes and
 * the routing mode to CProxyJNI's static calls, then calls the ConnectionListener with a callback
 * that marks the ConnectivityHandler connected. Otherwise it tells the listener about the
 * disconnect and marks the handler disconnected. All four collaborators come from the constructor
 * and may be null, and each is checked before use.
 */
package com.mireto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mireto.cproxy.CProxyJNI;

/**
 * Receiver for connectivity change events.
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {
  public static final String TAG = SdkComponent.class.getSimpleName();
  private ConnectivityHandler connectivityHandler;
  private CProxyJNI cproxyJni;
  private RoutingController routingController;
  private ConnectionListener connectionListener;
  /**
   * The one and only constructor.
   * @param cproxyJni {@link CProxyJNI} used for communication with CPX.
   * @param routingController {@link RoutingController} resumed when the network connects.
   * @param connectionListener {@link ConnectionListener} notified of connects and disconnects.
   * @param connectivityHandler {@link ConnectivityHandler} for the SDK component.
   */
  public NetworkChangeReceiver(final CProxyJNI cproxyJni,
                               final RoutingController routingController,
                               final ConnectionListener connectionListener,
                               final ConnectivityHandler connectivityHandler) {
    this.cproxyJni = cproxyJni;
    this.routingController = routingController;
    this.connectionListener = connectionListener;
    this.connectivityHandler = connectivityHandler;
  }

  /**
   * Every broadcast re-evaluates the state from scratch, so repeated broadcasts for the same
   * network resume routing and resend the codes each time.
   */
  @Override
  public final void onReceive(final Context context, final Intent intent) {

    try {
      final NetworkInfo networkInfo = NetworkUtils.getActiveNetworkInfo(context);
      if (networkInfo != null && networkInfo.isConnected()) {
        if (routingController != null) {
          routingController.resume();
        }
        // Inform CPX about the new network connection parameters
        if (cproxyJni != null) {
          // Codes start at 0 and stay 0 for any connection type not matched below. SIM codes stay
          // 0 for non-mobile networks.
          int networkType = 0; // unknown
          int networkSubtype = 0; // unknown
          int simMCC = 0;
          int simMNC = 0;
          // Queried again rather than reusing networkInfo; if this second read reports no
          // connection, type 1 is sent with the other codes at 0.
          final NetworkInfo activeNetwork = NetworkUtils.getActiveNetworkInfo(context);
          if (activeNetwork != null) {
            if (activeNetwork.isConnected()) {
              // CPX network type codes
              if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = 2;
              } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = 3;
              } else if (activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                networkType = 9;
              } else if (activeNetwork.getType() == ConnectivityManager.TYPE_DUMMY) {
                networkType = 10;
              } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                networkType = 11;
              } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                networkType = 6;
              } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
                networkType = 8;
              }

              // From API 23, getActiveNetwork is available and an MMS or SUPL capability overrides
              // the type code with 4 or 5. For example, a mobile network (2) with MMS capability
              // is sent as 4. Older versions use the legacy HIPRI, MMS and SUPL connection types
              // instead.
              if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                ConnectivityManager manager = (ConnectivityManager)
                  context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(
                  manager.getActiveNetwork());
                // Null capabilities leave the type code chosen above unchanged.
                if (networkCapabilities != null) {
                  if (networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_MMS)) {
                    networkType = 4;
                  } else if (networkCapabilities.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_SUPL)) {
                    networkType = 5;
                  }
                }
              } else {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                  networkType = 7;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_MMS) {
                  networkType = 4;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                  networkType = 5;
                }
              }
              // Subtype and SIM codes are only sent for mobile networks
              if (networkType == 2 || networkType == 6 ||
                networkType == 7 || networkType == 4 ||
                networkType == 5) {
                // Subtypes not matched below stay 0.
                int androidSubtype = activeNetwork.getSubtype();
                // CPX subtype codes equal the TelephonyManager values
                if (androidSubtype ==TelephonyManager.NETWORK_TYPE_1xRTT) {
                  networkSubtype = 7;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_CDMA) {
                  networkSubtype = 4;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_EDGE) {
                  networkSubtype = 2;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_EVDO_0) {
                  networkSubtype = 5;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_EVDO_A) {
                  networkSubtype = 6;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_GPRS) {
                  networkSubtype = 1;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_GSM) {
                  networkSubtype = 16;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_HSDPA) {
                  networkSubtype = 8;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_HSPA) {
                  networkSubtype = 10;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_HSUPA) {
                  networkSubtype = 9;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_UMTS) {
                  networkSubtype = 3;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_EHRPD) {
                  networkSubtype = 14;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_EVDO_B) {
                  networkSubtype = 12;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_HSPAP) {
                  networkSubtype = 15;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_IDEN) {
                  networkSubtype = 11;
                } else if (androidSubtype ==TelephonyManager.NETWORK_TYPE_LTE) {
                  networkSubtype = 13;
                }
                simMCC = NetworkUtils.getMcc(context);
                simMNC = NetworkUtils.getMnc(context);
              }
            } else {
              networkType = 1; // disconnected
            }
          }
          // Called only after all four codes are settled. The routing mode is passed only when a
          // routing controller exists.
          CProxyJNI.a(networkType, networkSubtype, simMCC, simMNC);
          if (routingController != null) {
            CProxyJNI.a(routingController.routingMode);
          }
        }
        // Call the network connected listener
        if (connectionListener != null) {
          // The handler is marked connected only through this callback, so when that happens
          // depends on the listener's onConnected.
          connectionListener.onConnected(new Runnable() {
            @Override
            public void run() {
              if (connectivityHandler != null) {
                connectivityHandler.setConnected(true);
              }
            }
          });
        }

      } else {
        // Disconnect path: the listener is told first, then the handler is marked disconnected
        // directly, with no callback.
        if (connectionListener != null) {
          connectionListener.onDisconnected();
        }
        if (connectivityHandler != null) {
          connectivityHandler.setConnected(false);
        }

      }
    } catch (Exception e) {
      // A SecurityException, such as one from a missing permission for a network or SIM query, is
      // dropped silently. Any other exception is reported and flushed at once.
      if (e instanceof  SecurityException) {
        // Do nothing here
      } else {
        ErrorReporter.getInstance().report(this.getClass(), e);
        ErrorReporter.getInstance().flush();
      }
    }
  }

}
