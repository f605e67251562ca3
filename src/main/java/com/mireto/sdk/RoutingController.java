package com.mireto.sdk;

/**
 * Routing state of the SDK: the CPX routing mode, and whether routing runs. It starts paused and
 * is resumed when a network connects.
 */
public class RoutingController {
  public int routingMode;
  private volatile boolean running;

  public RoutingController(int routingMode) {
    this.routingMode = routingMode;
  }

  public void resume() {
    running = true;
  }

  public boolean isRunning() {
    return running;
  }
}
