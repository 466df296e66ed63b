/*
 * Datagram with no array, length 0, and address and port 0.
 */
package org.welnolio.morihit.ns.core;

class NSDummyDatagram extends NSDatagram {
	
	NSDummyDatagram() {
		super(null);
	}
}
