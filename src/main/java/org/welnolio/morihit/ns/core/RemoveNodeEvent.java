/*
 * An event that, when drawn on a graphical window, removes the node with the stored id.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

public class RemoveNodeEvent extends NSEvent {
  private int id;

  public RemoveNodeEvent(int id) {
    this.id = id;
  }

  @Override
  void draw(GraphicalOutputWindow window) {
    window.removeNode(this.id);
  }
}
