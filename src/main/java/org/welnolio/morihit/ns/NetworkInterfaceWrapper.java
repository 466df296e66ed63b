/*
 * Stands in for java.net.NetworkInterface by reporting exactly one interface, whose only address
 * is a node's address taken from NodeStub.getByteAddr. A static initializer resolves the default
 * node's address once when the class loads, and wrappers built without an address share that
 * array. getNetworkInterfaces always yields one wrapper, and getByInetAddress searches its
 * addresses for an equal one. A main method prints each reported address with its loopback flag.
 */
package org.welnolio.morihit.ns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class NetworkInterfaceWrapper {
    /**
     * Holds the default node's address and is set only by the static block; it stays null if the
     * default stub or its address can't be obtained, and default wrappers then report no
     * addresses.
     */
    private static InetAddress[] default_addrs;

    static {
        NodeStub nodeStub = null;

        try {
            // A SocketException is caught so that loading the class never fails on it; nodeStub
            // then stays null and default_addrs is left unset.
            nodeStub = NodeStub.getDefaultStub();
        } catch (SocketException e) {
        }
        if (nodeStub != null) {
            try {
                default_addrs = new InetAddress[] { InetAddress
                        .getByAddress(nodeStub.getByteAddr()) };
            } catch (IOException e) {
            }
        }
    }

    /**
     * Prints every reported address with its loopback flag; if the default address is null, the
     * inner loop prints nothing.
     */
    public static void main(String[] args) {
        try {
            Enumeration<NetworkInterfaceWrapper> nis = getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterfaceWrapper ni = nis.nextElement();
                Enumeration<InetAddress> addrs = ni.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    System.out.println(addr);
                    System.out.println("isLoopbackAddress="
                            + addr.isLoopbackAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-instance addresses; null means getInetAddresses falls back to default_addrs.
     */
    private InetAddress[] addrs;

    NetworkInterfaceWrapper() {
    }

    /**
     * If getByAddress fails, addrs stays null and this wrapper reports the default node's address
     * instead.
     */
    NetworkInterfaceWrapper(NodeStub nodeStub) {
        try {
            addrs = new InetAddress[] { InetAddress.getByAddress(nodeStub
                    .getByteAddr()) };
        } catch (IOException e) {
        }
    }

    public static Enumeration<NetworkInterfaceWrapper> getNetworkInterfaces()
            throws SocketException {
        return getNetworkInterfaces(null);
    }

    public static Enumeration<NetworkInterfaceWrapper> getNetworkInterfaces(
            NodeStub nodeStub) throws SocketException {
        final NetworkInterfaceWrapper[] netifs;

        // Either way the array holds exactly one wrapper, bound to the given node or to the
        // default addresses.
        if (nodeStub != null) {
            netifs = new NetworkInterfaceWrapper[] { new NetworkInterfaceWrapper(
                    nodeStub) };
        } else {
            netifs = new NetworkInterfaceWrapper[] { new NetworkInterfaceWrapper() };
        }

        // Walks the fixed array with an index; calling nextElement past the end throws
        // NoSuchElementException, as the Enumeration contract requires.
        return new Enumeration<NetworkInterfaceWrapper>() {
            private int i = 0;

            public NetworkInterfaceWrapper nextElement() {
                if (i < netifs.length) {
                    return netifs[i++];
                }

                throw new NoSuchElementException();
            }

            public boolean hasMoreElements() {
                return (i < netifs.length);
            }
        };
    }

    public static NetworkInterfaceWrapper getByInetAddress(InetAddress addr)
            throws SocketException {
        return getByInetAddress(null, addr);
    }

    public static NetworkInterfaceWrapper getByInetAddress(NodeStub nodeStub,
            InetAddress addr) throws SocketException {
        Enumeration<NetworkInterfaceWrapper> nis = getNetworkInterfaces(nodeStub);
        while (nis.hasMoreElements()) {
            NetworkInterfaceWrapper ni = nis.nextElement();
            Enumeration<InetAddress> addrs = ni.getInetAddresses();
            while (addrs.hasMoreElements()) {
                // InetAddress.equals compares raw address bytes, so a match does not depend on
                // host names.
                if (addrs.nextElement().equals(addr)) {
                    return ni;
                }
            }
        }
        // Returns null when no address matches, as NetworkInterface.getByInetAddress does.
        return null;
    }

    public Enumeration<InetAddress> getInetAddresses() {
        final InetAddress[] addresses;

        if (addrs == null) {
            addresses = default_addrs;
        } else {
            addresses = addrs;
        }

        return new Enumeration<InetAddress>() {
            private int i = 0;

            public InetAddress nextElement() {
                // The addresses array is null when the default address could not be resolved, so
                // both methods treat null as an empty list.
                if (addresses != null && i < addresses.length) {
                    return addresses[i++];
                }

                throw new NoSuchElementException();
            }

            public boolean hasMoreElements() {
                return (addresses != null && i < addresses.length);
            }
        };
    }
}
