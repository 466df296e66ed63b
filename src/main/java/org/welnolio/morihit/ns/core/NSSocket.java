/*
 * Base socket tied to one node. bind reserves a port on that node and records the bound address.
 * close runs only once: it removes the socket from the node and returns the port when this socket
 * owns it.
 */
package org.welnolio.morihit.ns.core;

public class NSSocket {
	private final NSNode node;

	private boolean closed = false;
	private boolean reuseAddr = false;
	private NSSocketAddress bindAddr = null;
	private boolean releasePortOnClose = true;

	NSSocket(NSNode node) {
		this.node = node;
	}

	public void start() {
		// do nothing
	}

	public int getAddr() {
		return node.getAddr();
	}

	void setReuseAddr(boolean on) {
		reuseAddr = on;
	}

	private boolean getReuseAddr() {
		return reuseAddr;
	}

	/**
	 * Port 0 asks the node for an unused port and always succeeds here. Any other port goes to the
	 * node, and the address is recorded only if the node accepts it.
	 */
	boolean bind(NSSocketAddress sockAddr) {
		if (sockAddr.getPort() == 0) {
			int port = node.bindUnusedPort(getReuseAddr());
			setBindAddr(new NSSocketAddress(sockAddr.getAddr(), port), true);
			return true;
		} else {
			boolean result = node.bindPort(sockAddr.getPort(), getReuseAddr());
			if (result) {
				setBindAddr(sockAddr, true);
			}
			return result;
		}
	}

	synchronized NSSocketAddress getBindAddr() {
		return bindAddr;
	}

	private synchronized void setBindAddr(NSSocketAddress sockAddr) {
		this.bindAddr = sockAddr;
	}

	/**
	 * The flag decides whether close gives the port back to the node; bind always passes true.
	 */
	void setBindAddr(NSSocketAddress sockAddr, boolean releasePortOnClose) {
		setBindAddr(sockAddr);
		this.releasePortOnClose = releasePortOnClose;
	}

	private void releasePort() {
		NSSocketAddress bindAddr = getBindAddr();
		if (bindAddr != null && releasePortOnClose) {
			node.releasePort(bindAddr.getPort());
		}
	}

	synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * The check and the set share one lock, so only the first caller gets past it. Node removal
	 * and port release run outside that lock.
	 */
	void close() {
		synchronized (this) {
			if (isClosed()) {
				return;
			}
			closed = true;
		}
		node.removeSocket(this);
		releasePort();
	}
}
