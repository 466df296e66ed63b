/*
 * Represents one node. Creating one opens a TCP connection to the ns server at NS_SERVER_HOSTNAME
 * and NS.PORT, sends a NEW_NODE request with a host name, and stores the integer address the
 * server sends back. Stubs come three ways: a lazily created shared default with an empty name, a
 * cache keyed by host name, and getInstance(), which opens a fresh connection on every call. The
 * synchronized static methods guard the shared fields, and a failed default creation is remembered
 * so later calls fail fast.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;

import org.welnolio.morihit.ns.core.DataStreamSocket;
import org.welnolio.morihit.ns.core.NSCommand;
import org.welnolio.morihit.ns.core.NSSocketAddress;

public class NodeStub {
    public static final String NS_SERVER_HOSTNAME;
    public static final boolean useDefaultStub = false;
    private static NodeStub defaultStub = null;
    /**
     * Once true, getDefaultStub never retries and throws at once.
     */
    private static boolean isInitFailed = false;
    /**
     * Caches stubs per host name, so repeated getInstance(hostname) calls share a single
     * connection.
     */
    private static HashMap<String, NodeStub> map = new HashMap<String, NodeStub>();

    static {
        SystemPropertyInitializer.initialize();
        String ENV_NAME = "NS_SERVER_HOSTNAME";
        String hostname = System.getenv(ENV_NAME);
        // Falls back to localhost only when the variable is absent; an empty value is used as it
        // is.
        if (hostname == null)
            hostname = "localhost";
        NS_SERVER_HOSTNAME = hostname;
    }

    private final int addr;
    private final DataStreamSocket dsock;

    public static synchronized NodeStub getDefaultStub() throws SocketException {
        if (isInitFailed) {
            throw new SocketException("couldn't connect to ns server");
        }
        if (defaultStub == null) {
            try {
                defaultStub = new NodeStub("");
            } catch (SocketException e) {
                isInitFailed = true;
                throw e;
            }
        }
        return defaultStub;
    }

    public static synchronized NodeStub getInstance(String hostname)
            throws SocketException {
        if (hostname == null) {
            throw new NullPointerException();
        }
        NodeStub nodeStub = map.get(hostname);
        if (nodeStub == null) {
            nodeStub = new NodeStub(hostname);
            map.put(hostname, nodeStub);
        }
        return nodeStub;
    }

    public static NodeStub getInstance() throws SocketException {
        // Not cached, unlike getInstance(String): each call opens a new connection and registers a
        // new node.
        return new NodeStub("");
    }

    private NodeStub(String hostname) throws SocketException {
        Socket sock = new Socket();
        try {
            sock.setReuseAddress(true);
            sock.setTcpNoDelay(true);
            // Waits at most 5000 ms for the TCP connect.
            sock.connect(new InetSocketAddress(NS_SERVER_HOSTNAME, NS.PORT),
                    5000);
            dsock = new DataStreamSocket(sock);
            dsock.out.writeInt(NSCommand.NEW_NODE);
            // The request is the NEW_NODE int, then the byte length as an int, then the bytes, so
            // an empty name sends only a zero length; getBytes uses the platform default charset.
            byte[] bytes = hostname.getBytes();
            dsock.out.writeInt(bytes.length);
            if (bytes.length != 0) {
                dsock.out.write(bytes, 0, bytes.length);
            }
            // Flushes before reading so the request is not held in the output buffer while this
            // side waits for the reply.
            dsock.out.flush();

            // The reply is one int; readInt blocks until four bytes arrive, and a closed stream
            // throws EOFException, which the catch below handles as an IOException.
            addr = dsock.in.readInt();
        } catch (IOException e) {
            try {
                sock.close();
            } catch (IOException e0) {
            }

            String msg = "couldn't connect to ns server";
            // Appends the cause's message only when it is non-empty, giving for example "couldn't
            // connect to ns server: Connection refused".
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                msg += ": " + e.getMessage();
            }
            throw new SocketException(msg);
        }
    }

    int getAddr() {
        return addr;
    }

    public byte[] getByteAddr() {
        // Builds the address with port 0 only to reuse NSSocketAddress's conversion to bytes.
        return new NSSocketAddress(addr, 0).getByteAddr();
    }

    public String getHostAddress() {
        return NSSocketAddress.addrToString(getAddr());
    }
}
