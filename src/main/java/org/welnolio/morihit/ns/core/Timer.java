/*
 * A static stopwatch that prints the milliseconds elapsed since the last reset to standard error.
 */
package org.welnolio.morihit.ns.core;

class Timer {
  private static long start;

  static void reset() {
    start = System.currentTimeMillis();
  }

  /**
   * Before any reset, start is zero, so this prints time since the epoch.
   */
  static void current() {
    long current = System.currentTimeMillis();
    System.err.println("t=" + (current - start));
  }

  static void current(String msg) {
    // A null message prints just the time, with no prefix.
    if (msg != null) {
      System.err.print(msg + ":");
    }
    Timer.current();
  }
}
