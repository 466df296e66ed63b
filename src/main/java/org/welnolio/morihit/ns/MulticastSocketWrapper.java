/*
 * Multicast variant of DatagramSocketWrapper whose constructors hand a node stub or bind address
 * to the parent, and whose group join goes through the inherited stub as an NSSocketAddress.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import org.welnolio.morihit.ns.core.NSSocketAddress;

public class MulticastSocketWrapper extends DatagramSocketWrapper {

    public MulticastSocketWrapper() throws IOException {
    }

    public MulticastSocketWrapper(NodeStub nodeStub) throws IOException {
        super(nodeStub);
    }

    public MulticastSocketWrapper(SocketAddress bindaddr) throws IOException {
        super(bindaddr);
    }

    public void setTimeToLive(int ttl) throws IOException {
        // TODO implement this method
    }

    public void joinGroup(SocketAddress mcastaddr, NetworkInterfaceWrapper netIf)
            throws IOException {
        // The cast requires an InetSocketAddress; any other SocketAddress type throws
        // ClassCastException before the stub is called.
        stub.joinGroup(new NSSocketAddress((InetSocketAddress) mcastaddr));
    }

    public void leaveGroup(SocketAddress mcastaddr, NetworkInterfaceWrapper netIf)
            throws IOException {
        // TODO implement this method
    }
}
