/*
 * UDP socket whose delegate runs over a data stream socket. Received datagrams are queued by
 * pushDatagram and taken in arrival order by popDatagram. close uses a dummy datagram to end
 * waiting.
 */
package org.welnolio.morihit.ns.core;

import java.util.concurrent.LinkedBlockingQueue;

public class NSUDPSocket extends NSSocket {
	private final NSDelegate delegate;
	private final LinkedBlockingQueue<NSDatagram> datagramQueue;
	private NSSocketAddress listenAddr = null;

	public NSUDPSocket(NSNode node, DataStreamSocket dsock) {
		super(node);
		this.delegate = new NSUDPDelegate(this, dsock);
		this.datagramQueue = new LinkedBlockingQueue<NSDatagram>();
	}

	public void start() {
		delegate.start();
	}

	@Override
	boolean bind(NSSocketAddress sockAddr) {
		// A successful bind also makes the bound address the listen address used for lookups by
		// port.
		boolean result = super.bind(sockAddr);
		if (result) {
			setListenAddr(getBindAddr());
		}
		return result;
	}

	synchronized void setListenAddr(NSSocketAddress sockAddr) {
		this.listenAddr = sockAddr;
	}

	synchronized NSSocketAddress getListenAddr() {
		return listenAddr;
	}

	void pushDatagram(NSDatagram datagram) {
		datagramQueue.offer(datagram);
	}

	/**
	 * Blocks until a datagram arrives and keeps waiting after interrupts. It returns null when it
	 * takes the dummy marker queued by close.
	 */
	NSDatagram popDatagram() {
		NSDatagram datagram = null;
		while (datagram == null) {
			try {
				datagram = datagramQueue.take();
			} catch (InterruptedException e) {
				Debug.warning(e);
			}
		}
		if (datagram instanceof NSDummyDatagram) {
			return null;
		}
		return datagram;
	}

	@Override
	void close() {
		if (isClosed()) {
			return;
		}
		super.close();
		// The marker wakes a thread blocked in popDatagram, which then returns null.
		datagramQueue.offer(new NSDummyDatagram());
	}
}
