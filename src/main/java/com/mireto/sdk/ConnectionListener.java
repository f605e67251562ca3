package com.mireto.sdk;

/**
 * Told when the network connects or disconnects.
 */
public interface ConnectionListener {
  /**
   * @param whenDone to be run once the listener has handled the connection
   */
  void onConnected(Runnable whenDone);

  void onDisconnected();
}
