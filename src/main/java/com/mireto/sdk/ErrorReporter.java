package com.mireto.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the SDK's error reports. Reports are kept as pending until {@link #flush()} logs them;
 * {@link #getReports()} returns every report made so far, flushed or not.
 */
public final class ErrorReporter {
  private static final String TAG = ErrorReporter.class.getSimpleName();
  private static ErrorReporter instance;

  private final List<Report> pending = new ArrayList<>();
  private final List<Report> reports = new ArrayList<>();

  /**
   * One report: where it came from, its code, its message and the exception (null for a report
   * made with a message only).
   */
  public static final class Report {
    public final String source;
    public final ErrorType.Code code;
    public final String message;
    public final Throwable error;

    Report(String source, ErrorType.Code code, String message, Throwable error) {
      this.source = source;
      this.code = code;
      this.message = message;
      this.error = error;
    }

    @Override
    public String toString() {
      return code + (source != null ? " in " + source : "") + ": " + message;
    }
  }

  private ErrorReporter() {}

  public static synchronized ErrorReporter getInstance() {
    if (instance == null) {
      instance = new ErrorReporter();
    }
    return instance;
  }

  public synchronized void report(Class<?> source, Exception e) {
    add(new Report(source.getSimpleName(), ErrorType.Code.EXCEPTION, String.valueOf(e), e));
  }

  public synchronized void report(String message, ErrorType.Code code) {
    add(new Report(null, code, message, null));
  }

  private void add(Report report) {
    pending.add(report);
    reports.add(report);
  }

  /**
   * Logs the pending reports and empties the pending list.
   */
  public synchronized void flush() {
    for (Report report : pending) {
      AppLogger.error(TAG, report.toString(), report.error);
    }
    pending.clear();
  }

  /**
   * Every report made since the start or the last {@link #clear()}, oldest first.
   */
  public synchronized List<Report> getReports() {
    return Collections.unmodifiableList(new ArrayList<>(reports));
  }

  /**
   * Forgets all reports, pending ones included.
   */
  public synchronized void clear() {
    pending.clear();
    reports.clear();
  }
}
