/*
 * Listening socket whose delegate runs over a data stream socket. Incoming connection sockets are
 * queued by pushAcceptQueue and taken one at a time by accept. close cancels queued and
 * in-progress requests, and dummy entries wake any waiter.
 */
package org.welnolio.morihit.ns.core;

import java.util.concurrent.LinkedBlockingQueue;

public class NSTCPServerSocket extends NSSocket {
	private final NSDelegate delegate;
	private final LinkedBlockingQueue<NSTCPSocket> acceptQueue;
	private NSSocketAddress acceptAddr = null;

	public NSTCPServerSocket(NSNode node, DataStreamSocket dsock) {
		super(node);
		this.delegate = new NSTCPServerDelegate(this, dsock);
		this.acceptQueue = new LinkedBlockingQueue<NSTCPSocket>();
	}

	public void start() {
		delegate.start();
	}

	@Override
	boolean bind(NSSocketAddress sockAddr) {
		boolean result = super.bind(sockAddr);
		if (result) {
			setAcceptAddr(getBindAddr());
		}
		return result;
	}

	synchronized void setAcceptAddr(NSSocketAddress sockAddr) {
		this.acceptAddr = sockAddr;
	}

	synchronized NSSocketAddress getAcceptAddr() {
		return acceptAddr;
	}

	/**
	 * Refuses and reports false once closed, so the caller knows the connection was not queued.
	 */
	synchronized boolean pushAcceptQueue(NSTCPSocket sock) {
		if (isClosed()) {
			return false;
		}
		return acceptQueue.offer(sock);
	}

	private NSTCPSocket acceptingSocket = null;
	private final Object acceptLock = new Object();

	/**
	 * Blocks until a socket is queued and keeps waiting after interrupts. The dummy marker gives
	 * null; otherwise it remembers the socket so close can cancel it, and gives its node address
	 * and bound port.
	 */
	NSSocketAddress accept() {
		synchronized (acceptLock) {
			NSTCPSocket sock = null;
			while (sock == null) {
				try {
					sock = acceptQueue.take();
				} catch (InterruptedException e) {
					Debug.warning(e);
				}
			}
			if (sock instanceof NSTCPDummySocket) {
				return null;
			}
			this.acceptingSocket = sock;
			return new NSSocketAddress(acceptingSocket.getAddr(),
					acceptingSocket.getBindAddr().getPort());
		}
	}

	@Override
	void close() {
		if (isClosed()) {
			return;
		}
		super.close();
		// This first dummy wakes a thread blocked in accept so that it frees acceptLock for the
		// drain below.
		acceptQueue.offer(new NSTCPDummySocket());
		synchronized (acceptLock) {
			if (acceptingSocket != null) {
				acceptingSocket.cancelConnectionRequest();
			}
			while (true) {
				NSTCPSocket sock = acceptQueue.poll();
				if (sock == null) {
					break;
				}
				sock.cancelConnectionRequest();
			}
		}
		// This second dummy stays queued, so a later accept call returns null instead of blocking.
		acceptQueue.offer(new NSTCPDummySocket());
	}
}
