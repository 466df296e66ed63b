/*
 * Records one TCP send, with its source and destination socket addresses and a byte count. It
 * renders either as a console text line or as a packet sent on the graphical window.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.ConsoleOutputWindow;
import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

public class TCPSendEvent extends NSEvent {
  private NSSocketAddress src;
  private NSSocketAddress dest;
  private int bytes;

  TCPSendEvent(NSSocketAddress src, NSSocketAddress dest, int bytes) {
    this.src = src;
    this.dest = dest;
    this.bytes = bytes;
  }

  @Override
  void draw(ConsoleOutputWindow window) {
    window.display("TCP send: " + this.src + " => " + this.dest + " (" + this.bytes + " bytes)\n");
  }

  @Override
  void draw(GraphicalOutputWindow window) {
    window.sendPacket(this.src.getAddr(), this.dest.getAddr(), this.bytes);
  }
}
