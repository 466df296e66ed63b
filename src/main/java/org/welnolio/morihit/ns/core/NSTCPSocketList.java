/*
 * Synchronized list of TCP sockets, searched by bound port. The first match in insertion order is
 * returned, or null; unbound sockets are skipped.
 */
package org.welnolio.morihit.ns.core;

import java.util.ArrayList;

class NSTCPSocketList {
	private final ArrayList<NSTCPSocket> list = new ArrayList<NSTCPSocket>();

	synchronized void add(NSTCPSocket nsock) {
		list.add(nsock);
	}

	/**
	 * Removing a socket not in the list throws IllegalStateException.
	 */
	synchronized void remove(NSTCPSocket nsock) {
		boolean b = list.remove(nsock);
		if (!b) {
			throw new IllegalStateException();
		}
	}

	synchronized NSTCPSocket[] toArray() {
		NSTCPSocket[] array = new NSTCPSocket[list.size()];
		return list.toArray(array);
	}

	synchronized NSTCPSocket searchByBindPort(int port) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			NSTCPSocket sock = list.get(i);
			NSSocketAddress sockAddr = sock.getBindAddr();
			if (sockAddr != null && sockAddr.getPort() == port) {
				return sock;
			}
		}
		return null;
	}
}
