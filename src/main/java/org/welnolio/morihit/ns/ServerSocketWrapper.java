/*
 * Offers part of the java.net.ServerSocket API on top of one SocketStub created with the
 * NEW_TCP_SERVER_SOCKET command, for the default node or a given NodeStub. bind converts the
 * endpoint to an NSSocketAddress and passes it to the stub. accept returns the SocketWrapper the
 * stub produces, so connections flow from bind through accept to the returned wrapper. The
 * port-based constructors bind at once and close the stub if binding fails.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImplFactory;
import java.nio.channels.ServerSocketChannel;

import org.welnolio.morihit.ns.core.NSCommand;
import org.welnolio.morihit.ns.core.NSSocketAddress;

public class ServerSocketWrapper {

    private final SocketStub stub;

    /**
     * Creates the server socket on the given node and, unlike the port-based constructors, does
     * not call bind.
     */
    public ServerSocketWrapper(NodeStub nodeStub) throws IOException {
        stub = new SocketStub(nodeStub, NSCommand.NEW_TCP_SERVER_SOCKET);
    }

    public ServerSocketWrapper(int port, int backlog, InetAddress bindAddr)
            throws IOException {
        stub = new SocketStub(NSCommand.NEW_TCP_SERVER_SOCKET);
        try {
            // A null bindAddr gives the wildcard address, as InetSocketAddress defines it; a port
            // outside 0 to 65535 throws IllegalArgumentException here.
            bind(new InetSocketAddress(bindAddr, port));
        } catch (SocketException e) {
            // Closes the newly created stub before rethrowing so a failed constructor does not
            // leave a socket behind.
            close();
            throw e;
        }
    }

    public ServerSocketWrapper(int port, int backlog) throws IOException {
        // Passes a null address, so the three-argument constructor binds to the wildcard address.
        this(port, backlog, null);
    }

    public void bind(SocketAddress endpoint) throws IOException {
        // The endpoint must be an InetSocketAddress; other SocketAddress types fail this cast with
        // ClassCastException.
        stub.bind(new NSSocketAddress((InetSocketAddress) endpoint));
    }

    public void bind(SocketAddress endpoint, int backlog) throws IOException {
        // backlog is ignored
        stub.bind(new NSSocketAddress((InetSocketAddress) endpoint));
    }

    public SocketWrapper accept() throws IOException {
        // SocketStub itself builds the SocketWrapper for each accepted connection.
        return stub.accept();
    }

    public void close() throws IOException {
        stub.close(false);
    }

    @Override
    public String toString() {
        // Uses the same form as Object.toString, the class name plus the hash code in hex, without
        // any address or port.
        return getClass().getName() + "@"
                + Integer.toHexString(hashCode());
    }

    public InetAddress getInetAddress() {
        throw new RuntimeException("Not implemented yet");
    }

    public int getLocalPort() {
        throw new RuntimeException("Not implemented yet");
    }

    public SocketAddress getLocalSocketAddress() {
        throw new RuntimeException("Not implemented yet");
    }

    public ServerSocketChannel getChannel() {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean isBound() {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean isClosed() {
        throw new RuntimeException("Not implemented yet");
    }

    public void setSoTimeout(int timeout) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public int getSoTimeout() throws IOException {
        throw new RuntimeException("Not implemented yet");
    }

    public void setReuseAddress(boolean on) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean getReuseAddress() throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public static void setSocketFactory(SocketImplFactory fac) throws IOException {
        throw new RuntimeException("Not implemented yet");
    }

    public void setReceiveBufferSize(int size) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public int getReceiveBufferSize() throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public void setPerformancePreferences(int connectionTime,
                                          int latency, int bandwidth) {
        throw new RuntimeException("Not implemented yet");
    }

}
