/*
 * Forwards topology events to a graphical display when one is started. With "none" the queue stays
 * null and offerEvent drops every event, "swing" or "jogl" create an unbounded queue shared with
 * the display, and any other name throws IllegalArgumentException.
 */
package org.welnolio.morihit.ns.core;

import java.util.concurrent.LinkedBlockingQueue;

public class Visualizer {
  private LinkedBlockingQueue<NSEvent> eventQueue = null;

  void start(String libName) {
    if (libName.equals("none")) {
      return;
    } else if (libName.equals("swing") || libName.equals("jogl")) {
      eventQueue = new LinkedBlockingQueue<NSEvent>();
      GraphicalVisualizer graphicalVisualizer = new GraphicalVisualizer(libName, eventQueue);
      graphicalVisualizer.start();
    } else {
      throw new IllegalArgumentException();
    }
  }

  public void offerEvent(NSEvent event) {
    if (eventQueue != null) {
      this.eventQueue.offer(event);
    }
  }
}
