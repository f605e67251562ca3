package com.mireto.sdk;

/**
 * Kinds of error the SDK reports through {@link ErrorReporter}.
 */
public final class ErrorType {
  private ErrorType() {}

  public enum Code {
    /** An exception caught inside the SDK. */
    EXCEPTION,
    /** A configuration that could not be parsed. */
    INVALID_CONFIGURATION
  }
}
