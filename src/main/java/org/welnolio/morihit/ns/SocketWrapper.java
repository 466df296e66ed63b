/*
 * Gives a java.net.Socket-like API on top of SocketStub; each wrapper owns one stub, made with
 * NEW_TCP_SOCKET or handed over by SocketStub.accept. Binding, connecting, local-address queries
 * and close pass straight to the stub. The input and output streams wrap the same stub, so their
 * data travels over its command connection. The connecting constructors bind to the default
 * address before connecting and close the stub if either step throws SocketException.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImplFactory;
import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;

import org.welnolio.morihit.ns.core.NSCommand;
import org.welnolio.morihit.ns.core.NSSocketAddress;

public class SocketWrapper {

	final private SocketStub stub;

	/**
	 * Uses the default node stub.
	 */
	public SocketWrapper() {
		stub = new SocketStub(NSCommand.NEW_TCP_SOCKET);
	}

	public SocketWrapper(NodeStub nodeStub) {
		stub = new SocketStub(nodeStub, NSCommand.NEW_TCP_SOCKET);
	}

	/**
	 * The bind comes first because the stub's connect keeps the bound port. A refused connect
	 * surfaces as ConnectException, which is a SocketException, so it also takes the close path.
	 */
	public SocketWrapper(InetAddress address, int port) throws IOException {
		stub = new SocketStub(NSCommand.NEW_TCP_SOCKET);
		try {
			stub.bind(null);
			stub.connect(new NSSocketAddress(address.getAddress(), port));
		} catch (SocketException e) {
			close();
			throw e;
		}
	}

	/**
	 * The name lookup runs before any stub exists, so an UnknownHostException leaves nothing to
	 * close.
	 */
	public SocketWrapper(String host, int port) throws UnknownHostException,
			IOException {
		this(InetAddress.getByName(host), port);
	}

	/**
	 * Used by SocketStub.accept to wrap a stub that is already linked to a client.
	 */
	SocketWrapper(SocketStub stub) {
		this.stub = stub;
	}

	public void bind(SocketAddress bindpoint) throws IOException {
		// The bindpoint must be an InetSocketAddress, or the cast throws ClassCastException.
		stub.bind(new NSSocketAddress((InetSocketAddress) bindpoint));
	}

	public void connect(SocketAddress endpoint) throws IOException {
		// An unbound socket is bound to the default address first, since the stub's connect reuses
		// the bound port.
		if (!stub.isBound()) {
			stub.bind(null);
		}

		stub.connect(new NSSocketAddress((InetSocketAddress) endpoint));
	}

	public void connect(SocketAddress endpoint, int timeout) throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public InetAddress getInetAddress() {
		throw new RuntimeException("Not implemented yet");
	}

	public int getPort() {
		throw new RuntimeException("Not implemented yet");
	}

	public InetAddress getLocalAddress() {
		return stub.getLocalAddress();
	}

	public SocketChannel getChannel() {
		throw new RuntimeException("Not implemented yet");
	}

	public int getLocalPort() {
		return stub.getLocalPort();
	}

	public SocketAddress getLocalSocketAddress() {
		return stub.getLocalSocketAddress();
	}

	public SocketAddress getRemoteSocketAddress() {
		return null;
	}

	public void setTcpNoDelay(boolean on) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean getTcpNoDelay() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setSoLinger(boolean on, int linger) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public int getSoLinger() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void sendUrgentData(int data) throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setOOBInline(boolean on) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean getOOBInline() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public int getSoTimeout() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setSoTimeout(int timeout) throws SocketException {
		// timeouts are ignored
	}

	public void setSendBufferSize(int size) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public int getSendBufferSize() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setReceiveBufferSize(int size) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public int getReceiveBufferSize() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setKeepAlive(boolean on) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean getKeepAlive() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setTrafficClass(int tc) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public int getTrafficClass() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setReuseAddress(boolean on) throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean getReuseAddress() throws SocketException {
		throw new RuntimeException("Not implemented yet");
	}

	public void close() throws IOException {
		// A normal close: the connection is pooled unless a blocking receive or accept was sent on
		// this stub, in which case CLOSE is sent and the connection closed.
		stub.close(false);
	}

	public void shutdownInput() throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public void shutdownOutput() throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public SocketWrapperInputStream getInputStream() throws IOException {
		// Each call returns a new stream over the same stub.
		return new SocketWrapperInputStream(stub);
	}

	public SocketWrapperOutputStream getOutputStream() throws IOException {
		return new SocketWrapperOutputStream(stub);
	}

	public String toString() {
		return getClass().getName() + "@" + Integer.toHexString(hashCode());
	}

	public boolean isConnected() {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean isBound() {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean isClosed() {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean isInputShutdown() {
		throw new RuntimeException("Not implemented yet");
	}

	public boolean isOutputShutdown() {
		throw new RuntimeException("Not implemented yet");
	}

	public static void setSocketImplFactory(SocketImplFactory fac)
			throws IOException {
		throw new RuntimeException("Not implemented yet");
	}

	public void setPerformancePreferences(int connectionTime, int latency,
			int bandwidth) {
		throw new RuntimeException("Not implemented yet");
	}
}
