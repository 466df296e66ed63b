/*
 * Simulated TCP endpoint on a node whose bytes travel through in-memory pipes. connect links this
 * socket with a remote one by installing crossed pipe pairs on both sides and moving their status
 * from INIT to CONNECTED. waitForConnectionCompletion blocks until the status leaves INIT, which
 * connect or cancelConnectionRequest signal through notify. send, recv and getAvailable use the
 * installed streams, so they need a completed connection, and close shuts the streams.
 */
package org.welnolio.morihit.ns.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class NSTCPSocket extends NSSocket {
	/**
	 * The status goes from INIT to CONNECTED in setupConnection, from INIT to FAILED on cancel,
	 * and from CONNECTED to DISCONNECTED on close.
	 */
	private static final int INIT = 0;
	private static final int FAILED = 1;
	private static final int CONNECTED = 2;
	private static final int DISCONNECTED = 3;

	private final NSDelegate delegate;
	private InputStream tcpInput = null;
	private OutputStream tcpOutput = null;
	private int connectionStatus = INIT;
	private NSSocketAddress remoteAddr;

	public NSTCPSocket(NSNode node, DataStreamSocket dsock) {
		super(node);
		this.delegate = new NSTCPDelegate(this, dsock);
	}

	public void start() {
		delegate.start();
	}

	synchronized boolean waitForConnectionCompletion() {
		// The loop rechecks the status after each wakeup, and an interrupt is only logged before
		// waiting again.
		while (connectionStatus == INIT) {
			try {
				wait();
			} catch (InterruptedException e) {
				Debug.warning(e);
			}
		}
		if (connectionStatus == FAILED) {
			return false;
		}
		return true;
	}

	synchronized void cancelConnectionRequest() {
		// Only an INIT request can be cancelled, so a completed connection stays, and a later
		// connect on this socket returns false.
		if (connectionStatus == INIT) {
			connectionStatus = FAILED;
			notify();
		}
	}

	private void setupConnection(InputStream in, OutputStream out,
			NSSocketAddress remoteAddr) {
		// Throws if the socket has already left INIT, so each side can be set up only once.
		if (connectionStatus != INIT) {
			throw new IllegalStateException();
		}
		tcpInput = in;
		tcpOutput = out;
		this.remoteAddr = remoteAddr;
		connectionStatus = CONNECTED;
	}

	synchronized boolean connect(NSTCPSocket remoteSock) {
		if (isClosed()) {
			return false;
		}
		if (connectionStatus == FAILED) {
			return false;
		}
		PipedInputStream localIn = null;
		PipedInputStream remoteIn = null;
		PipedOutputStream localOut = null;
		PipedOutputStream remoteOut = null;
		try {
			localIn = new PipedInputStream();
			remoteIn = new PipedInputStream();
			// Crossed wiring: localOut feeds remoteIn and remoteOut feeds localIn, so what one
			// side writes the other side reads.
			localOut = new PipedOutputStream(remoteIn);
			remoteOut = new PipedOutputStream(localIn);
		} catch (IOException e) {
			// do nothing
		}
		// Rebinds to this node's address, keeping the currently bound port.
		setBindAddr(new NSSocketAddress(getAddr(), getBindAddr().getPort()),
				true);
		setupConnection(new BufferedInputStream(localIn),
				new BufferedOutputStream(localOut), remoteSock.getBindAddr());
		remoteSock.setupConnection(new BufferedInputStream(remoteIn),
				new BufferedOutputStream(remoteOut), getBindAddr());
		// Wakes a thread blocked in waitForConnectionCompletion on this socket.
		notify();
		return true;
	}

	int getAvailable() throws IOException {
		return tcpInput.available();
	}

	void send(byte[] b) throws IOException {
		tcpOutput.write(b);
		tcpOutput.flush();
		// Each send is reported to the visualizer with its byte count after the flush.
		NSCore.getVisualizer().offerEvent(
				new TCPSendEvent(getBindAddr(), remoteAddr, b.length));
	}

	int recv(byte[] b) throws IOException {
		// May return fewer than b.length bytes, or -1 at end of stream.
		return tcpInput.read(b, 0, b.length);
	}

	@Override
	void close() {
		// A second close returns here; streams exist only in CONNECTED, so only that state closes
		// them.
		if (isClosed()) {
			return;
		}
		super.close();
		synchronized (this) {
			if (connectionStatus == CONNECTED) {
				try {
					tcpInput.close();
					tcpOutput.close();
				} catch (IOException e) {
					// do nothing
				}
				connectionStatus = DISCONNECTED;
			}
		}
	}
}
