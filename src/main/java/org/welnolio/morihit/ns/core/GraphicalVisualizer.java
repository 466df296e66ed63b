/*
 * Runs a thread that takes events from a shared blocking queue one at a time and draws each on the
 * graphical window it creates.
 */
package org.welnolio.morihit.ns.core;

import java.util.concurrent.LinkedBlockingQueue;

import org.welnolio.morihit.ns.core.visualizer.GraphicalOutputWindow;

class GraphicalVisualizer extends Thread {

	private final LinkedBlockingQueue<NSEvent> eventQueue;
	private final GraphicalOutputWindow win;
	
	GraphicalVisualizer(String libName, 
					    LinkedBlockingQueue<NSEvent> eventQueue) {
		this.eventQueue = eventQueue;
		this.win = new GraphicalOutputWindow(libName);
	}

	@Override
	public void run() {
		// Loops forever: an interrupt is logged and the wait resumes instead of ending the thread.
		while (true) {
			NSEvent event;
			try {
				event = eventQueue.take();
			} catch (InterruptedException e) {
				Debug.warning(e);
				continue;
			}
			event.draw(win);
		}
	}
}
