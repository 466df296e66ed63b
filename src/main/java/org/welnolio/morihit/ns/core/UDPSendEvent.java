/*
 * Records one UDP send, with its source and destination socket addresses and a byte count, and
 * renders it as a line of console text.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.ConsoleOutputWindow;

public class UDPSendEvent extends NSEvent {
  private NSSocketAddress src;
  private NSSocketAddress dest;
  private int bytes;

  UDPSendEvent(NSSocketAddress src, NSSocketAddress dest, int bytes) {
    this.src = src;
    this.dest = dest;
    this.bytes = bytes;
  }

  @Override
  void draw(ConsoleOutputWindow window) {
    window.display("UDP send: " + this.src + " => " + this.dest + " (" + this.bytes + " bytes)\n");
  }
}
