/*
 * Pairs a data stream socket with a start time given by its creator.
 */
package org.welnolio.morihit.ns.core;

class PooledSocket {
	private final DataStreamSocket dsock;
	private final long startTime;

	PooledSocket(DataStreamSocket dsock, long startTime) {
		this.dsock = dsock;
		this.startTime = startTime;
	}

	long getStartTime() {
		return startTime;
	}

	DataStreamSocket getSocket() {
		return dsock;
	}
}
