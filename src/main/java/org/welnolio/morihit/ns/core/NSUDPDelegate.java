/*
 * Serves UDP requests for one NSUDPSocket over stubSock. joinGroup reads an address and port pair
 * and sets it as the socket's listen address. sendDatagram reads a destination, then a
 * length-prefixed payload, and hands NSCore a datagram stamped with this socket's address and
 * bound port. recvDatagram starts a thread that waits for the next datagram and writes its source,
 * length and bytes back.
 */
package org.welnolio.morihit.ns.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class NSUDPDelegate extends NSDelegate {
	private static final int CHUNK_SIZE = 8192;

	private final NSUDPSocket sock;
	private final DataStreamSocket stubSock;

	NSUDPDelegate(NSUDPSocket sock, DataStreamSocket dsock) {
		super(sock, dsock);
		this.sock = sock;
		this.stubSock = dsock;
	}

	@Override
	void joinGroup() {
		try {
			NSSocketAddress sockAddr = new NSSocketAddress(
					stubSock.in.readInt(), stubSock.in.readInt());
			sock.setListenAddr(sockAddr);
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}

	@Override
	void sendDatagram() {
		try {
			NSSocketAddress destAddr = new NSSocketAddress(
					stubSock.in.readInt(), stubSock.in.readInt());
			int length = stubSock.in.readInt();
			if (length < 0) {
				throw new IOException("invalid length: " + length);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(
					length, CHUNK_SIZE));
			// Same chunked copy as the TCP send: a length of 10000 reads 8192 bytes, then 1808.
			byte[] chunk = new byte[Math.min(length, CHUNK_SIZE)];
			int remaining = length;
			while (remaining > 0) {
				int n = Math.min(remaining, chunk.length);
				stubSock.in.readFully(chunk, 0, n);
				buf.write(chunk, 0, n);
				remaining -= n;
			}
			byte[] data = buf.toByteArray();

			NSDatagram datagram = new NSDatagram(data, 0, data.length,
					sock.getAddr(), sock.getBindAddr().getPort());
			NSCore.getInstance().sendDatagram(datagram, destAddr);
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}

	@Override
	void recvDatagram() {
		new Thread() {
			@Override
			public void run() {
				NSDatagram datagram = sock.popDatagram();
				// A null datagram writes nothing, and a write failure closes only stubSock.
				if (datagram != null) {
					try {
						stubSock.out.writeInt(datagram.getAddr());
						stubSock.out.writeInt(datagram.getPort());
						int length = datagram.getLength();
						assert (length == datagram.getData().length);
						stubSock.out.writeInt(length);
						stubSock.out.write(datagram.getData(), 0, length);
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
