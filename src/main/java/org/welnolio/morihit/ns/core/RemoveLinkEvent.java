/*
 * An event that, when drawn on a graphical window, asks it to remove the link between two node
 * ids.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

public class RemoveLinkEvent extends NSEvent {
  private int id0;
  private int id1;

  /**
   * Both ids are passed to removeLink in the same order as given here.
   */
  public RemoveLinkEvent(int id0, int id1) {
    this.id0 = id0;
    this.id1 = id1;
  }

  @Override
  void draw(GraphicalOutputWindow window) {
    window.removeLink(this.id0, this.id1);
  }
}
