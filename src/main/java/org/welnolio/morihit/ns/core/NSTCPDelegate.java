/*
 * Serves TCP requests for one NSTCPSocket, reading each request's arguments from stubSock's input
 * as ints or raw bytes and writing any reply to stubSock's output. Connect and accept pass through
 * NSCore, while send, recv and available work directly on the socket's piped streams. Each handler
 * catches IOException, logs it and closes the delegate.
 */
package org.welnolio.morihit.ns.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class NSTCPDelegate extends NSDelegate {
	private static final int CHUNK_SIZE = 8192;

	private final NSTCPSocket sock;
	private final DataStreamSocket stubSock;

	NSTCPDelegate(NSTCPSocket sock, DataStreamSocket stubSock) {
		super(sock, stubSock);
		this.sock = sock;
		this.stubSock = stubSock;
	}

	@Override
	void connect() {
		try {
			NSSocketAddress remoteAddr = new NSSocketAddress(
					stubSock.in.readInt(), stubSock.in.readInt());
			// Reply code 0 means connected, and only then is the local address written after it; 1
			// means NSCore refused or the wait ended FAILED.
			int result;
			if (NSCore.getInstance().connect(sock, remoteAddr)) {
				// Blocks while the socket's status is still INIT.
				if (!sock.waitForConnectionCompletion()) {
					result = 1;
				} else {
					result = 0;
				}
			} else {
				result = 1;
			}
			stubSock.out.writeInt(result);
			if (result == 0) {
				stubSock.out.writeInt(sock.getAddr());
			}
			stubSock.out.flush();
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}

	@Override
	void acceptConnection() {
		try {
			NSSocketAddress remoteAddr = new NSSocketAddress(
					stubSock.in.readInt(), stubSock.in.readInt());
			int localPort = stubSock.in.readInt();
			// Binds to this node's address with the port the requester sent.
			sock
					.setBindAddr(new NSSocketAddress(sock.getAddr(), localPort),
							false);
			if (!NSCore.getInstance().acceptConnection(sock, remoteAddr)) {
				close();
			}
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}

	@Override
	void send() {
		try {
			int len = stubSock.in.readInt();
			if (len < 0) {
				throw new IOException("invalid length: " + len);
			}
			// Copying in chunks of at most 8192 bytes lets the buffer grow with the bytes actually
			// read instead of preallocating the claimed length; len 20000 reads 8192, 8192 and
			// 3616. A len of 0 skips the loop and sends an empty array.
			ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(
					len, CHUNK_SIZE));
			byte[] chunk = new byte[Math.min(len, CHUNK_SIZE)];
			int remaining = len;
			while (remaining > 0) {
				int n = Math.min(remaining, chunk.length);
				stubSock.in.readFully(chunk, 0, n);
				buf.write(chunk, 0, n);
				remaining -= n;
			}
			byte[] b = buf.toByteArray();
			sock.send(b);
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}

	@Override
	void recv() {
		try {
			int len = stubSock.in.readInt();
			if (len < 0) {
				throw new IOException("invalid length: " + len);
			}
			// Size is len capped at max(available, 8192): len 100000 with 3000 available gives
			// 8192, with 20000 available gives 20000, and len 50 gives 50.
			byte[] b = new byte[Math.min(len, Math.max(sock.getAvailable(),
					CHUNK_SIZE))];
			int nread = sock.recv(b);
			stubSock.out.writeInt(nread);
			// A count of -1 marks end of stream and is sent with no bytes after it.
			if (nread != -1) {
				stubSock.out.write(b, 0, nread);
			}
			stubSock.out.flush();
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}

	@Override
	void available() {
		try {
			int avail = sock.getAvailable();
			stubSock.out.writeInt(avail);
			stubSock.out.flush();
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}
}
