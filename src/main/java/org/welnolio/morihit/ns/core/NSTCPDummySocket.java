/*
 * Placeholder without node or delegate, queued to wake blocked accept calls.
 */
package org.welnolio.morihit.ns.core;

class NSTCPDummySocket extends NSTCPSocket {
	NSTCPDummySocket() {
		super(null, null);
	}
}
