/*
 * Offers part of the java.net.DatagramSocket API on top of one SocketStub created with the
 * NEW_UDP_SOCKET command, for either the default node or a given NodeStub. Binding, local address
 * queries, reuse-address, close, send and receive all delegate to that stub. Outgoing packets
 * become NSDatagram objects that carry the destination address and port. Incoming datagrams are
 * read into the caller's packet buffer, and the sender address, port and length are then copied
 * back into the packet.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocketImplFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.DatagramChannel;

import org.welnolio.morihit.ns.core.NSCommand;
import org.welnolio.morihit.ns.core.NSDatagram;
import org.welnolio.morihit.ns.core.NSSocketAddress;

public class DatagramSocketWrapper {
    /**
     * The single SocketStub that holds this socket's state; package-private, so other classes in
     * this package can reach it.
     */
    final SocketStub stub;

    public DatagramSocketWrapper() throws SocketException {
        stub = new SocketStub(NSCommand.NEW_UDP_SOCKET);
    }

    /**
     * Passes the given NodeStub to SocketStub so that the socket belongs to that node.
     */
    public DatagramSocketWrapper(NodeStub nodeStub) throws SocketException {
        stub = new SocketStub(nodeStub, NSCommand.NEW_UDP_SOCKET);
    }

    public DatagramSocketWrapper(SocketAddress bindaddr)
            throws SocketException {
        stub = new SocketStub(NSCommand.NEW_UDP_SOCKET);
        try {
            // A null address leaves the socket unbound so that bind can still be called later; a
            // non-null address is bound at once.
            if (bindaddr != null) {
                bind(bindaddr);
            }
        } catch (SocketException e) {
            // If binding fails, the stub that was already created is closed before rethrowing, so
            // a failed constructor does not leave an open socket behind.
            close();
            throw e;
        }
    }

    public void bind(SocketAddress addr) throws SocketException {
        // Only InetSocketAddress is accepted; any other SocketAddress subtype throws
        // ClassCastException at this cast.
        stub.bind(new NSSocketAddress((InetSocketAddress) addr));
    }

    public InetAddress getLocalAddress() {
        return stub.getLocalAddress();
    }

    public int getLocalPort() {
        return stub.getLocalPort();
    }

    public SocketAddress getLocalSocketAddress() {
        return stub.getLocalSocketAddress();
    }

    public void setReuseAddress(boolean on) throws SocketException {
        stub.setReuseAddress(on);
    }

    public void close() {
        stub.close(false);
    }

    public void send(DatagramPacket p) throws IOException {
        // The packet's target must be an InetSocketAddress; converting it to NSSocketAddress
        // supplies the addr and port that the datagram carries.
        NSSocketAddress sockAddr = new NSSocketAddress(
                (InetSocketAddress) p.getSocketAddress());
        // Only the packet's slice is handed over. For example, offset 4 and length 10 send bytes 4
        // to 13 of the buffer.
        NSDatagram datagram = new NSDatagram(p.getData(), p.getOffset(), p
                .getLength(), sockAddr.getAddr(), sockAddr.getPort());
        stub.sendDatagram(datagram);
    }

    public void receive(DatagramPacket p) throws IOException {
        // Built from the caller's buffer, offset and length but with no address; after
        // receiveDatagram returns, the sender details are read back from this same object.
        NSDatagram datagram = new NSDatagram(p.getData(), p.getOffset(), p
                .getLength());
        stub.receiveDatagram(datagram);
        // InetAddress.getByAddress accepts only 4- or 16-byte arrays; any other length throws
        // UnknownHostException, which reaches the caller as an IOException.
        p.setAddress(InetAddress.getByAddress(datagram.getByteAddr()));
        p.setPort(datagram.getPort());
        // Shrinks the packet's length to the bytes actually received, as DatagramPacket.receive
        // does for ordinary sockets.
        p.setLength(datagram.getLength());
    }

    public void connect(InetAddress address, int port) {
        throw new RuntimeException("Not implemented yet");
    }

    public void connect(SocketAddress addr) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public void disconnect() {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean isBound() {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean isConnected() {
        throw new RuntimeException("Not implemented yet");
    }

    public InetAddress getInetAddress() {
        throw new RuntimeException("Not implemented yet");
    }

    public int getPort() {
        throw new RuntimeException("Not implemented yet");
    }

    public SocketAddress getRemoteSocketAddress() {
        throw new RuntimeException("Not implemented yet");
    }

    public void setSoTimeout(int timeout) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public int getSoTimeout() throws SocketException {
        throw new RuntimeException("Not implemented yet");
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

    public boolean getReuseAddress() throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public void setBroadcast(boolean on) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean getBroadcast() throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public void setTrafficClass(int tc) throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public int getTrafficClass() throws SocketException {
        throw new RuntimeException("Not implemented yet");
    }

    public boolean isClosed() {
        throw new RuntimeException("Not implemented yet");
    }

    public DatagramChannel getChannel() {
        throw new RuntimeException("Not implemented yet");
    }

    public static void setDatagramSocketImplFactory(DatagramSocketImplFactory fac)
            throws IOException {
        throw new RuntimeException("Not implemented yet");
    }
}
