/*
 * Synchronized list of UDP sockets, searched by listen port. The first match in insertion order is
 * returned, or null if there is none.
 */
package org.welnolio.morihit.ns.core;

import java.util.ArrayList;

class NSUDPSocketList {
	private final ArrayList<NSUDPSocket> list = new ArrayList<NSUDPSocket>();

	synchronized void add(NSUDPSocket nsock) {
		list.add(nsock);
	}

	/**
	 * Removing a socket not in the list throws IllegalStateException.
	 */
	synchronized void remove(NSUDPSocket nsock) {
		boolean b = list.remove(nsock);
		if (!b) {
			throw new IllegalStateException();
		}
	}

	synchronized NSUDPSocket[] toArray() {
		NSUDPSocket[] array = new NSUDPSocket[list.size()];
		return list.toArray(array);
	}

	synchronized NSUDPSocket searchByListenPort(int port) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			NSUDPSocket sock = list.get(i);
			NSSocketAddress sockAddr = sock.getListenAddr();
			if (sockAddr != null && sockAddr.getPort() == port) {
				return sock;
			}
		}
		return null;
	}
}
