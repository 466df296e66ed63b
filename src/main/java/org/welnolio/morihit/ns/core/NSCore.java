/*
 * Singleton thread at the center of the simulator: init() starts the visualizer, loads
 * topology.txt and starts the connection listener. The first int on each accepted connection then
 * selects whether to create an NSNode or a UDP, TCP server or TCP socket attached to an existing
 * node. The package methods route traffic: they ask the TopologyManager for a path between
 * addresses before handing datagrams or connection requests to the node found in the shared node
 * list.
 */
package org.welnolio.morihit.ns.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

import org.welnolio.morihit.ns.NS;
import org.welnolio.morihit.ns.core.topology.TopologyManager;

/*
 * Usage:
 * $ NSCore [option]
 * 
 * [option]
 * -g {swing|jogl|none}
 *    specifies the graphical library to use.
 */
public class NSCore extends Thread {
	
	/**
	 * Built in the static initializer, so getInstance() and the static getters always refer to the
	 * same object.
	 */
	private static final NSCore instance;
	
	static {
		instance = new NSCore();
	}
	
	public static NSCore getInstance() {
		return instance;
	}
	
	private final TopologyManager topologyManager;
	private final AddressToNameMap addressToNameMap;
	private final Visualizer visualizer;
	private final NSNodeList nodeList;
	private final AcceptQueue acceptQueue;

	private NSCore() {
		nodeList = new NSNodeList();
		acceptQueue = new AcceptQueue(NS.PORT);
		topologyManager = new TopologyManager();
		addressToNameMap = new AddressToNameMap();
		visualizer = new Visualizer();
	}
	
	public static TopologyManager getTopologyManager() {
		return getInstance().topologyManager;
	}
	
	public static AddressToNameMap getAddressToNameMap() {
		return getInstance().addressToNameMap;
	}

	public static Visualizer getVisualizer() {
		return getInstance().visualizer;
	}
	
	private static class Env {
		String graphicsLibName = "swing";
		Env() { ; }
	}
	
	private final Env env = new Env();
	
	/**
	 * Only -g is read; any value other than none, swing or jogl throws IllegalArgumentException.
	 * This must run before start(), since init() reads the choice.
	 */
	public void parseCommandLine(String[] args) {
		CommandLineParser parser = new CommandLineParser(args);
		if (parser.isOptionDefined("-g")) {
			String value = parser.getOptionValue("-g");
			if (value.equals("none") || value.equals("swing") 
					|| value.equals("jogl")) {
				env.graphicsLibName = value;
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * The listener starts last, so no connection is handled before the visualizer and topology are
	 * ready; a missing topology.txt is ignored.
	 */
	private void init() {
		visualizer.start(env.graphicsLibName);
		try {
			topologyManager.load("topology.txt");
		} catch (FileNotFoundException e) { ; }
		acceptQueue.start();
	}
	
	@Override
	public void run() {
		init();
		while (true) {
			Socket sock = acceptQueue.take();
			try {
				DataStreamSocket dsock = new DataStreamSocket(sock);
				int cmd = dsock.in.readInt();
				switch (cmd) {
				case NSCommand.NEW_NODE:
					allocateNewNode(dsock);
					break;
				
				case NSCommand.NEW_UDP_SOCKET:
				case NSCommand.NEW_TCP_SERVER_SOCKET:
				case NSCommand.NEW_TCP_SOCKET:
					allocateNewSocket(dsock, cmd);
					break;
					
				default:
					throw new RuntimeException("unknown command (code=" + cmd + ")");
				}
			} catch (IOException e) {
				try {
					sock.close();
				} catch (IOException e0) { ; }
				Debug.connectionWarning(e);
			}
		}
	}
	
	private void allocateNewNode(DataStreamSocket dsock) 
		throws IOException {
		
		NSNode node = new NSNode(dsock);
		nodeList.add(node);
		node.start();
	}
	
	private void allocateNewSocket(DataStreamSocket dsock, int cmd) 
		throws IOException {
		
		// After the command, the stream carries the owning node's address; an unknown address
		// closes the stream without a reply.
		NSNode node = nodeList.searchByAddr(dsock.in.readInt());
		if (node == null) {
			dsock.close();
			return;
		}
		NSSocket nsock = null;
		switch (cmd) {
		case NSCommand.NEW_UDP_SOCKET:
			nsock = new NSUDPSocket(node, dsock);
			break;
			
		case NSCommand.NEW_TCP_SERVER_SOCKET:
			nsock = new NSTCPServerSocket(node, dsock);
			break;
			
		case NSCommand.NEW_TCP_SOCKET:
			nsock = new NSTCPSocket(node, dsock);
			break;
			
		default:
			throw new RuntimeException("unknown command (code=" + cmd + ")");
		}
		node.addSocket(nsock);
		nsock.start();
	}
	
	// allocates a new NSSocket on the given stream
	void renewSocket(DataStreamSocket dsock) {
		try {
			// A reused stream can only create a socket here, never a node, because the command
			// goes straight to allocateNewSocket.
			int cmd = dsock.in.readInt();
			allocateNewSocket(dsock, cmd);
		} catch (IOException e) {
			dsock.close();
		}
	}
	
	private void cleanup() {
		throw new RuntimeException("Not implemented yet");
	}
	
	void removeNode(NSNode node) {
		nodeList.remove(node);
	}
	
	/**
	 * Multicast goes to every listed node reachable from datagram.getAddr(), including the
	 * sender's own node when such a path exists. Unicast is dropped silently when there is no path
	 * or when no node holds the destination address.
	 */
	void sendDatagram(NSDatagram datagram, NSSocketAddress destAddr) {
		if (destAddr.isMulticastAddr()) {
			NSNode[] nodes = nodeList.toArray();
			for (int i = 0; i < nodes.length; i++) {
				if (topologyManager.existsPath(datagram.getAddr(), 
						nodes[i].getAddr())) {
					nodes[i].deliverDatagram(datagram, destAddr);
				}
			}
		} else {
			if (!topologyManager.existsPath(datagram.getAddr(), 
								            destAddr.getAddr())) {
				return;
			}			
			NSNode node = nodeList.searchByAddr(destAddr.getAddr());
			if (node != null) {
				node.deliverDatagram(datagram, destAddr);
			}
		}
	}
	
	boolean connect(NSTCPSocket sock, NSSocketAddress serverAddr) {
		if (!topologyManager.existsPath(sock.getAddr(), 
                serverAddr.getAddr())) {
			return false;
		}			
		NSNode node = nodeList.searchByAddr(serverAddr.getAddr());
		if (node != null) {
			return node.deliverConnectionRequest(sock, serverAddr.getPort());
		}
		return false;
	}
	
	/**
	 * Unlike connect(), this checks no topology path; the result comes from the client node's
	 * connectSocket for the given port.
	 */
	boolean acceptConnection(NSTCPSocket sock, NSSocketAddress clientAddr) {
		NSNode node = nodeList.searchByAddr(clientAddr.getAddr());
		if (node != null) { 
			return node.connectSocket(sock, clientAddr.getPort());
		}
		return false;
	}
}
