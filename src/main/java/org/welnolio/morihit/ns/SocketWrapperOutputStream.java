/*
 * Adapts a SocketStub to OutputStream: every write, single bytes included, goes straight to
 * stub.send, and close calls stub.close(false).
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.io.OutputStream;

public class SocketWrapperOutputStream extends OutputStream {

	final private SocketStub stub;

	SocketWrapperOutputStream(SocketStub stub) {
		this.stub = stub;
	}

	/**
	 * A one-byte array kept for write(int), which sends through the array path without a new
	 * allocation per byte.
	 */
	private byte bb[] = new byte[1];

	public void write(int b) throws IOException {
		bb[0] = (byte) b;
		write(bb, 0, 1);
	}

	public void write(byte b[], int off, int len) throws IOException {
		stub.send(b, off, len);
	}

	public void close() throws IOException {
		stub.close(false);
	}
}
