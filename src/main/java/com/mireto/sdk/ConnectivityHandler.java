package com.mireto.sdk;

/**
 * Holds whether the SDK currently has a network connection.
 */
public class ConnectivityHandler {
  private volatile boolean connected;

  public void setConnected(boolean connected) {
    this.connected = connected;
  }

  public boolean isConnected() {
    return connected;
  }
}
