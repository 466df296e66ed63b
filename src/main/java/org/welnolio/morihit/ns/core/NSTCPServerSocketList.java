/*
 * Synchronized list of server sockets, searched by accept port. The first match in insertion order
 * is returned; sockets without an accept address are skipped.
 */
package org.welnolio.morihit.ns.core;

import java.util.ArrayList;

class NSTCPServerSocketList {
	private final ArrayList<NSTCPServerSocket> list = new ArrayList<NSTCPServerSocket>();

	synchronized void add(NSTCPServerSocket nsock) {
		list.add(nsock);
	}

	/**
	 * Removing a socket that is not present throws IllegalStateException.
	 */
	synchronized void remove(NSTCPServerSocket nsock) {
		boolean b = list.remove(nsock);
		if (!b) {
			throw new IllegalStateException();
		}
	}

	synchronized NSTCPServerSocket[] toArray() {
		NSTCPServerSocket[] array = new NSTCPServerSocket[list.size()];
		return list.toArray(array);
	}

	synchronized NSTCPServerSocket searchByAcceptPort(int port) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			NSTCPServerSocket sock = list.get(i);
			NSSocketAddress sockAddr = sock.getAcceptAddr();
			if (sockAddr != null && sockAddr.getPort() == port) {
				return sock;
			}
		}
		return null;
	}
}
