/*
 * Queued event that adds a node to a graphical window, passing its id, name and l2switch flag
 * unchanged to addNode.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

public class AddNodeEvent extends NSEvent {

	private String name;
	private int id;
	private boolean l2switch;

	public AddNodeEvent(String name, int id, boolean l2switch) {
		this.name = name;
		this.id = id;
		this.l2switch = l2switch;
	}
	
	@Override
	void draw(GraphicalOutputWindow window) {
		window.addNode(id, name, l2switch);
	}
}
