/*
 * Queued event that, when drawn on a graphical window, adds a link between the two node ids it
 * holds.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

public class AddLinkEvent extends NSEvent {

	private int id0, id1;
	
	public AddLinkEvent(int id0, int id1) {
		this.id0 = id0;
		this.id1 = id1;
	}
	
	@Override
	void draw(GraphicalOutputWindow window) {
		window.addLink(id0, id1);
	}
}
