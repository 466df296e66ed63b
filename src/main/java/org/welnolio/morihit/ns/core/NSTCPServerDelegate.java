/*
 * On each accept call, a new thread blocks in sock.accept so the caller can return at once. If an
 * address comes back, the thread writes its address and port to stubSock as two ints. A null
 * result writes nothing, and a write failure closes only stubSock.
 */
package org.welnolio.morihit.ns.core;

import java.io.IOException;

class NSTCPServerDelegate extends NSDelegate {
	private final NSTCPServerSocket sock;
	private final DataStreamSocket stubSock;

	NSTCPServerDelegate(NSTCPServerSocket sock, DataStreamSocket stubSock) {
		super(sock, stubSock);
		this.sock = sock;
		this.stubSock = stubSock;
	}

	@Override
	void accept() {
		new Thread() {
			@Override
			public void run() {
				NSSocketAddress clientAddr = sock.accept();
				if (clientAddr != null) {
					try {
						stubSock.out.writeInt(clientAddr.getAddr());
						stubSock.out.writeInt(clientAddr.getPort());
						stubSock.out.flush();
					} catch (IOException e) {
						Debug.connectionWarning(e);
						stubSock.close();
					}
				}
			}
		}.start();
	}
}
