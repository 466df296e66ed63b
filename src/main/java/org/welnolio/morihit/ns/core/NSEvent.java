/*
 * Base for queued events drawn on console or graphical windows; both draw methods do nothing
 * unless overridden.
 */
package org.welnolio.morihit.ns.core;

import org.welnolio.morihit.ns.core.visualizer.ConsoleOutputWindow;
import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

abstract class NSEvent {
	
	NSEvent() { ; }
	
	void draw(ConsoleOutputWindow window) { ; }
	
	void draw(GraphicalOutputWindow window) { ; }
}
