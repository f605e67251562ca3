package com.mireto.sdk;

/**
 * Names the SDK component; its simple name is the receiver's log tag.
 */
public final class SdkComponent {
  private SdkComponent() {}
}
