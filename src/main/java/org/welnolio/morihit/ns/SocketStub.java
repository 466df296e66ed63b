/*
 * Runs socket operations on a remote server over one command connection per socket. Each operation
 * writes an int command code and its int arguments, flushes, and for some commands reads int
 * replies back. The constructor takes a pooled connection or opens a new TCP connection to the
 * server, then sends the command and the node's address. Shared state is the bound address, the
 * closed flag and whether close may return the connection to the shared pool. Blocking receive and
 * accept send their request under the instance monitor but wait for the reply holding only a
 * separate lock.
 */
package org.welnolio.morihit.ns;

import java.io.EOFException;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.welnolio.morihit.ns.core.DataStreamSocket;
import org.welnolio.morihit.ns.core.NSCommand;
import org.welnolio.morihit.ns.core.NSDatagram;
import org.welnolio.morihit.ns.core.NSSocketAddress;
import org.welnolio.morihit.ns.core.SocketPool;

class SocketStub {

	/**
	 * Shared by all stubs: the constructor takes a connection from here first, and a soft close
	 * puts one back.
	 */
	static private final SocketPool socketPool = new SocketPool();

	/**
	 * Null when the constructor's handshake failed; every method that sends a command then throws
	 * "ns command failed".
	 */
	final private DataStreamSocket dsock;
	final private NodeStub nodeStub;

	private boolean closed = false;
	private boolean reuseAddr = false;
	/**
	 * Null means unbound; isBound only tests this field.
	 */
	private NSSocketAddress bindAddr = null;
	/**
	 * Cleared once a blocking receive or accept has been sent; after that close sends CLOSE and
	 * closes the connection instead of pooling it.
	 */
	private boolean softClose = true;

	/**
	 * A null nodeStub means the default stub. The handshake writes the command code, then the
	 * node's int address. On IOException no exception escapes: the connection is closed and both
	 * fields stay null, so the object exists but every command fails.
	 */
	SocketStub(NodeStub nodeStub, int nsCommand) {
		DataStreamSocket dsock = null;
		Socket sock = null;
		try {
			if (nodeStub == null) {
				nodeStub = NodeStub.getDefaultStub();
			}

			// Null from the pool means none is free, so a new connection is opened below.
			dsock = socketPool.remove();

			if (dsock == null) {
				sock = new Socket();
				sock.setReuseAddress(true);
				sock.setTcpNoDelay(true);
				sock.connect(new InetSocketAddress(
						NodeStub.NS_SERVER_HOSTNAME, NS.PORT));

				dsock = new DataStreamSocket(sock);
			}

			dsock.out.writeInt(nsCommand);

			dsock.out.writeInt(nodeStub.getAddr());

			dsock.out.flush();
		} catch (IOException e0) {
			// A failure before the raw socket was wrapped is closed on the raw socket; any wrapped
			// connection, new or pooled, is closed through the wrapper.
			if (dsock == null && sock != null) {
				try {
					sock.close();
				} catch (IOException e1) {
					// Do nothing
				}
			} else if (dsock != null) {
				dsock.close();
			}

			dsock = null;
			nodeStub = null;
		}
		this.dsock = dsock;
		this.nodeStub = nodeStub;
	}

	SocketStub(int nsCommand) {
		this(null, nsCommand);
	}

	private synchronized void setBindAddr(NSSocketAddress bindAddr) {
		this.bindAddr = bindAddr;
	}

	private synchronized NSSocketAddress getBindAddr() {
		return bindAddr;
	}

	/**
	 * Turns the int-form bind address into a java address through its byte form; returns null when
	 * unbound or when InetAddress rejects the byte length.
	 */
	synchronized SocketAddress getLocalSocketAddress() {
		SocketAddress addr = null;
		try {
			if (isBound()) {
				addr = new InetSocketAddress(InetAddress.getByAddress(
						getBindAddr().getByteAddr()), getBindAddr().getPort());
			}
		} catch (UnknownHostException e) {
			// Do Nothing
		}
		return addr;
	}

	/**
	 * Returns -1 while unbound.
	 */
	synchronized int getLocalPort() {
		if (!isBound()) {
			return -1;
		}
		return getBindAddr().getPort();
	}

	synchronized InetAddress getLocalAddress() {
		if (!isBound()) {
			// Unbound gives the wildcard address of a port-0 InetSocketAddress.
			return new InetSocketAddress(0).getAddress();
		}
		return ((InetSocketAddress) getLocalSocketAddress()).getAddress();
	}

	/**
	 * Once bound the call returns silently and the stored flag is left as it was; the flag is
	 * stored only after the write succeeds.
	 */
	synchronized void setReuseAddress(boolean on) throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (isBound()) {
			return;
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		try {
			dsock.out.writeInt(NSCommand.SET_REUSE_ADDR);

			dsock.out.writeInt((on) ? 1 : 0);

			dsock.out.flush();

			reuseAddr = on;
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
	}

	synchronized boolean isBound() {
		return (getBindAddr() != null);
	}

	/**
	 * A null address binds to the default NSSocketAddress. Reply 0 is success and 1 means the
	 * address is in use. Example: bind to port 0, reply 0, then 5000, giving a bound address of
	 * (addr, 5000).
	 */
	synchronized void bind(NSSocketAddress sockAddr) throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (isBound()) {
			throw new SocketException("already bound");
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		if (sockAddr == null) {
			sockAddr = new NSSocketAddress();
		}

		int result = 0;
		int addr = sockAddr.getAddr();
		int port = sockAddr.getPort();
		try {
			dsock.out.writeInt(NSCommand.BIND);

			dsock.out.writeInt(addr);

			dsock.out.writeInt(port);

			dsock.out.flush();

			result = dsock.in.readInt();

			// port 0 asks the server to pick one
			if (result == 0 && port == 0) {
				port = dsock.in.readInt();
			}
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
		// Thrown after the try, so a refused bind leaves the connection open and the socket still
		// unbound.
		if (result == 1) {
			throw new BindException("address already in use");
		}

		setBindAddr(new NSSocketAddress(sockAddr.getAddr(), port));
	}

	synchronized boolean isClosed() {
		return closed;
	}

	/**
	 * isError drops the connection with no message. Otherwise it sends CLOSE and closes the
	 * connection, or sends SOFT_CLOSE and pools it; if that write fails the connection is closed
	 * instead.
	 */
	synchronized void close(boolean isError) {
		if (isClosed()) {
			return;
		}

		if (dsock == null) {
			return;
		}

		if (isError) {
			dsock.close();
		} else if (!softClose) {
			try {
				dsock.out.writeInt(NSCommand.CLOSE);
				dsock.out.flush();
			} catch (IOException e) {
				// Do nothing
			}
			dsock.close();
		} else {
			// the command connection is returned to the pool for reuse
			try {
				dsock.out.writeInt(NSCommand.SOFT_CLOSE);
				dsock.out.flush();
				socketPool.add(dsock);
			} catch (IOException e) {
				dsock.close();
			}
		}

		// Set on every path that reaches here, so later calls throw "socket is closed".
		closed = true;
	}

	/**
	 * No reply is read; sockAddr must not be null.
	 */
	synchronized void joinGroup(NSSocketAddress sockAddr)
			throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		try {
			dsock.out.writeInt(NSCommand.JOIN_GROUP);

			dsock.out.writeInt(sockAddr.getAddr());

			dsock.out.writeInt(sockAddr.getPort());

			dsock.out.flush();
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
	}

	synchronized void sendDatagram(NSDatagram datagram) throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		// An unbound socket is first bound to the default address, which also throws if the
		// connection is missing.
		if (!isBound()) {
			bind(new NSSocketAddress());
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		// Frame: command, destination address, port, length, then length bytes taken from the
		// datagram's offset.
		try {
			dsock.out.writeInt(NSCommand.SEND_DATAGRAM);

			dsock.out.writeInt(datagram.getAddr());

			dsock.out.writeInt(datagram.getPort());

			final int length = datagram.getLength();
			dsock.out.writeInt(length);
			dsock.out.write(datagram.getData(), datagram.getOffset(), length);

			dsock.out.flush();
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
	}

	private final Object receiveDatagramLock = new Object();

	/**
	 * Takes receiveDatagramLock, then this, so only one receive runs at a time. Only the request
	 * is sent under this; the reply is read after leaving it.
	 */
	void receiveDatagram(NSDatagram datagram) throws SocketException {
		synchronized (receiveDatagramLock) {
			synchronized (this) {
				if (isClosed()) {
					throw new SocketException("socket is closed");
				}

				if (!isBound()) {
					bind(new NSSocketAddress());
				}

				if (dsock == null) {
					throw new SocketException("ns command failed");
				}

				try {
					dsock.out.writeInt(NSCommand.RECV_DATAGRAM);

					dsock.out.flush();
				} catch (IOException e) {
					close(true);
					throw new SocketException("ns command failed");
				}

				softClose = false;
			}

			// Reply frame: source address, source port, length, payload.
			try {
				datagram.setAddr(dsock.in.readInt());
				datagram.setPort(dsock.in.readInt());

				final int srcLength = dsock.in.readInt();
				if (srcLength < 0) {
					throw new SocketException("ns command failed");
				}
				final int destLength = datagram.getLength();
				// Example: a 1500-byte datagram and a 1024-byte buffer copy 1024 bytes and set the
				// length to 1024. The other 476 bytes are read and thrown away, so the next reply
				// starts at its header.
				if (srcLength <= destLength) {
					dsock.in.readFully(datagram.getData(),
							datagram.getOffset(), srcLength);
					datagram.setLength(srcLength);
				} else {
					// the rest of an oversized datagram is dropped
					dsock.in.readFully(datagram.getData(),
							datagram.getOffset(), destLength);
					datagram.setLength(destLength);
					dsock.in.readFully(new byte[srcLength - destLength]);
				}
			} catch (EOFException e) {
				// End of stream is reported as closed without calling close.
				throw new SocketException("socket is closed");
			} catch (IOException e) {
				close(true);
				throw new SocketException("ns command failed");
			}
		}
	}

	/**
	 * Sent on the new stub that accept creates. It gives the server the client's address and port
	 * and the listening port, so the bind address must already be set.
	 */
	private synchronized void acceptConnection(NSSocketAddress clientAddr)
			throws SocketException {
		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		try {
			dsock.out.writeInt(NSCommand.ACCEPT_CONNECTION);

			dsock.out.writeInt(clientAddr.getAddr());

			dsock.out.writeInt(clientAddr.getPort());

			dsock.out.writeInt(getBindAddr().getPort());

			dsock.out.flush();
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
	}

	private final Object acceptLock = new Object();

	/**
	 * Sends ACCEPT and waits, outside this, for the client's address and port. It then opens a new
	 * stub with NEW_TCP_SOCKET for the same node, copies the listening bind address onto it and
	 * links it to the client.
	 */
	SocketWrapper accept() throws SocketException {
		SocketWrapper wrapper;
		synchronized (acceptLock) {
			synchronized (this) {
				if (isClosed()) {
					throw new SocketException("socket is closed");
				}

				if (!isBound()) {
					throw new SocketException("socket is not bound yet");
				}

				if (dsock == null) {
					throw new SocketException("ns command failed");
				}

				try {
					dsock.out.writeInt(NSCommand.ACCEPT);

					dsock.out.flush();
				} catch (IOException e) {
					close(true);
					throw new SocketException("ns command failed");
				}

				softClose = false;
			}

			NSSocketAddress clientAddr = null;

			try {
				clientAddr = new NSSocketAddress(dsock.in.readInt(),
						dsock.in.readInt());
			} catch (EOFException e) {
				throw new SocketException("socket is closed");
			} catch (IOException e) {
				close(true);
				throw new SocketException("ns command failed");
			}

			SocketStub clientStub = new SocketStub(nodeStub,
					NSCommand.NEW_TCP_SOCKET);

			clientStub.setBindAddr(getBindAddr());

			// If the new stub's handshake failed, this throws "ns command failed" and no wrapper
			// is returned.
			clientStub.acceptConnection(clientAddr);

			wrapper = new SocketWrapper(clientStub);
		}
		return wrapper;
	}

	/**
	 * Reply 0 is followed by the local address, which replaces the bound address and keeps its
	 * port, so the socket must be bound first. Reply 1 throws ConnectException after the try, so
	 * the connection stays open.
	 */
	synchronized void connect(NSSocketAddress addr) throws SocketException {
		if (addr == null) {
			throw new IllegalArgumentException("the address can't be null");
		}

		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		int result = 0;
		try {
			dsock.out.writeInt(NSCommand.CONNECT);

			dsock.out.writeInt(addr.getAddr());

			dsock.out.writeInt(addr.getPort());

			dsock.out.flush();

			result = dsock.in.readInt();

			if (result == 0) {
				int outputLocalAddr = dsock.in.readInt();
				setBindAddr(new NSSocketAddress(outputLocalAddr,
						getBindAddr().getPort()));
			}
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}

		if (result == 1) {
			throw new ConnectException("connect failed");
		}
	}

	synchronized void send(byte[] data, int off, int len)
			throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		// A len of 0 returns without sending; a negative len or a range past the array throws
		// ArrayIndexOutOfBoundsException.
		if (len <= 0 || off < 0 || off + len > data.length) {
			if (len == 0) {
				return;
			}
			throw new ArrayIndexOutOfBoundsException();
		}

		try {
			dsock.out.writeInt(NSCommand.SEND);

			dsock.out.writeInt(len);

			dsock.out.write(data, off, len);

			dsock.out.flush();
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
	}

	/**
	 * Asks for up to len bytes. The reply count must lie between -1 and len. Example: len 512 and
	 * reply 200 read 200 bytes into data from off and return 200.
	 */
	synchronized int recv(byte[] data, int off, int len) throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (len <= 0 || off < 0 || off + len > data.length) {
			if (len == 0) {
				return 0;
			}
			throw new ArrayIndexOutOfBoundsException();
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		try {
			dsock.out.writeInt(NSCommand.RECV);

			dsock.out.writeInt(len);

			dsock.out.flush();

			// -1 signals end of stream
			final int length = dsock.in.readInt();
			if (length < -1 || length > len) {
				throw new SocketException("ns command failed");
			}
			// For -1 no payload follows, and -1 is returned to the caller.
			if (length != -1) {
				dsock.in.readFully(data, off, length);
			}

			return length;
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}
	}

	/**
	 * Returns the server's count unchanged.
	 */
	synchronized int available() throws SocketException {
		if (isClosed()) {
			throw new SocketException("socket is closed");
		}

		if (dsock == null) {
			throw new SocketException("ns command failed");
		}

		int avail = 0;
		try {
			dsock.out.writeInt(NSCommand.AVAILABLE);

			dsock.out.flush();

			avail = dsock.in.readInt();
		} catch (IOException e) {
			close(true);
			throw new SocketException("ns command failed");
		}

		return avail;
	}

	static {
		// As a daemon thread the pool does not keep the JVM running.
		socketPool.setDaemon(true);
		socketPool.start();
	}
}
