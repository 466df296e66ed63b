package org.welnolio.morihit.ns.core;

import java.io.IOException;

/**
 * One thread per connected node. Its control stream carries only the assigned address, and its end
 * marks the node's disconnection.
 */
public class NSNode extends Thread {
	
	//----------------------------------
	//        private (static)
	//----------------------------------
	// manage assignable IP address for endpoints in this NS link layer
	private static final AddressManager addrManager;
	
	static {
		// Shared by all nodes, so no two connected nodes hold the same address.
		addrManager = new AddressManager();
	}
	
	//----------------------------------
	//            private
	//----------------------------------
	// IP address of this NSNode instance
	private final int addr;
	// manage assignable ports for this node
	private final PortManager portManager;
	// pipeline with NSS
	private final DataStreamSocket dsock;
	// list of NS[UDP|TCP]Socket instances
	private final NSUDPSocketList udpSocketList;
	private final NSTCPSocketList tcpSocketList;
	private final NSTCPServerSocketList tcpServerSocketList;
	
	//----------------------------------
	//           constructor
	//----------------------------------
	public NSNode(DataStreamSocket dsock) throws IOException {
		String name = null;
		// read a name id for this node if exists
		int size = dsock.in.readInt();
		// A size of 0 means no name is sent. The bytes are decoded with the platform default
		// charset.
		if (size != 0) {
			byte[] bytes = new byte[size];
			dsock.in.readFully(bytes);
			name = new String(bytes);
		}
		// allocate IP address for this node
		int addr = addrManager.allocUnusedAddress();
		// With no name, or a name already registered, the dotted address string is used instead,
		// keeping names unique.
		if (name == null || NSCore.getAddressToNameMap().resolve(name) != null) {
			name = NSSocketAddress.addrToString(addr);
		}
		// register mapping between the IP address and name label
		NSCore.getAddressToNameMap().register(addr, name);
		// register an end node to the topology manager
		NSCore.getTopologyManager().addEndNode(addr);
		this.addr = addr;
		this.dsock = dsock;
		this.portManager = new PortManager();
		this.udpSocketList = new NSUDPSocketList();
		this.tcpSocketList = new NSTCPSocketList();
		this.tcpServerSocketList = new NSTCPServerSocketList();
		// report event
		Debug.report("node connected (addr=" + NSSocketAddress.addrToString(addr) + ")");
	}
	
	//----------------------------------
	//            run()
	//----------------------------------
	@Override
	public void run() {
		// this node receives no messages
		try {
			// the address is sent once the node is registered and listed
			dsock.out.writeInt(addr);
			dsock.out.flush();
			// Blocks until the node sends data or the stream fails. Only the IOException path
			// reaches the cleanup below; any received int throws IllegalStateException instead.
			dsock.in.readInt();
			// throw IOException
			throw new IllegalStateException();
		} catch (IOException e) { ; }
		// clean up and report event
		dsock.close(); 
		// Removing the node from the list first stops further deliveries before its address is
		// unregistered and released.
		NSCore.getInstance().removeNode(this);
		NSCore.getTopologyManager().removeEndNode(addr);
		NSCore.getAddressToNameMap().unregister(addr);
		// Released last, so the address cannot be handed to a new node while still registered
		// elsewhere.
		addrManager.releaseAddress(addr);
		Debug.report("node disconnected (addr=" + NSSocketAddress.addrToString(addr) + ")");
	}
	
	//----------------------------------
	//           getter-methods
	//----------------------------------
	int getAddr() {
		return addr;
	}
	
	//----------------------------------
	//        port utilty methods
	//----------------------------------
	
	int bindUnusedPort(boolean reuse) {
		return portManager.bindUnusedPort(reuse);
	}
	
	boolean bindPort(int port, boolean reuse) {
		return portManager.bindPort(port, reuse);
	}
	
	void releasePort(int port) {
		portManager.releasePort(port);
	}
	
	//----------------------------------
	//        socket list methods
	//----------------------------------
	
	void addSocket(NSSocket nsock) {
		// Sockets of any other type are silently ignored.
		if (nsock instanceof NSUDPSocket) {
			udpSocketList.add((NSUDPSocket)nsock);
		} else if (nsock instanceof NSTCPServerSocket) {
			tcpServerSocketList.add((NSTCPServerSocket)nsock);
		} else if (nsock instanceof NSTCPSocket) {
			tcpSocketList.add((NSTCPSocket)nsock);
		}
	}
	
	void removeSocket(NSSocket nsock) {
		if (nsock instanceof NSUDPSocket) {
			udpSocketList.remove((NSUDPSocket)nsock);
		} else if (nsock instanceof NSTCPServerSocket) {
			tcpServerSocketList.remove((NSTCPServerSocket)nsock);
		} else if (nsock instanceof NSTCPSocket) {
			tcpSocketList.remove((NSTCPSocket)nsock);
		}
	}
	
	//--------------------------------------------------
	//              deliver-methods
	//              (invoked by NSCore)
	//--------------------------------------------------
	
	void deliverDatagram(NSDatagram datagram, NSSocketAddress destAddr) {
		if (destAddr.isMulticastAddr()) {
			NSUDPSocket[] socks = udpSocketList.toArray();
			for (int i = 0; i < socks.length; i++) {
				// Multicast reaches every UDP socket whose listen address equals the group
				// address. Unicast reaches only the socket on the destination port.
				if (destAddr.equals(socks[i].getListenAddr())) {
					socks[i].pushDatagram(datagram);
				}
			}
		} else {
			NSUDPSocket nsock = udpSocketList.searchByListenPort(destAddr.getPort());
			if (nsock != null) {
				nsock.pushDatagram(datagram);
			}
		}
	}
	
	boolean deliverConnectionRequest(NSTCPSocket sock, int port) {
		NSTCPServerSocket nsock = tcpServerSocketList.searchByAcceptPort(port);
		if (nsock != null) {
			return nsock.pushAcceptQueue(sock);
		}
		return false;
	}
	
	boolean connectSocket(NSTCPSocket sock, int port) {
		NSTCPSocket nsock = tcpSocketList.searchByBindPort(port);
		if (nsock != null) {
			return nsock.connect(sock);
		}
		return false;
	}
}
