/*
 * Adapts a SocketStub to an InputStream: each read form funnels into the three-argument read,
 * which calls stub.recv and remembers end of stream once recv returns -1.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.io.InputStream;

public class SocketWrapperInputStream extends InputStream {

	final private SocketStub stub;

	SocketWrapperInputStream(SocketStub stub) {
		this.stub = stub;
	}

	/**
	 * One-byte scratch buffer reused by read(), so no array is allocated per call.
	 */
	private byte bb[] = new byte[1];

	public int read() throws IOException {
		int n = read(bb, 0, 1);
		if (n == -1) {
			return -1;
		}
		// Masking maps a signed byte to 0..255 (byte -1 becomes 255), so data never looks like end
		// of stream.
		return bb[0] & 0xff;
	}

	public int read(byte b[]) throws IOException {
		return read(b, 0, b.length);
	}

	private boolean eof = false;

	public int read(byte b[], int off, int len) throws IOException {
		// Once recv has reported -1, later reads return -1 without calling the stub again.
		if (eof) {
			return -1;
		}

		len = stub.recv(b, off, len);

		if (len == -1) {
			eof = true;
		}

		return len;
	}

	public long skip(long n) throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public int available() throws IOException {
		return stub.available();
	}

	public void close() throws IOException {
		stub.close(false);
	}

	public void mark(int readlimit) {
		throw new RuntimeException("Not implemented yet");
	}

	public void reset() throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean markSupported() {
		throw new RuntimeException("Not implemented yet");
	}
}
