package org.welnolio.morihit.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.welnolio.morihit.ns.core.NSCore;

/*
 * Runs over src/test/resources/topology.txt: a malformed line, topo-a and
 * topo-b linked directly, topo-c on [lan], [lan] linked to [hub0], and
 * topo-d named only in a comment.
 */
public class TopologyTest {

	// a datagram or connection that never comes fails the test
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	private static void sendFrom(String name, InetAddress addr, int port)
			throws Exception {
		DatagramSocketWrapper sock = new DatagramSocketWrapper(NodeStub
				.getInstance(name));
		TestServer.send(sock, name, addr, port);
		sock.close();
	}

	@Test
	public void datagramsPassOnlyWhereAPathExists() throws Exception {
		NodeStub alice = NodeStub.getInstance("alice");
		NodeStub topoB = NodeStub.getInstance("topo-b");
		NodeStub.getInstance("topo-a");
		NodeStub.getInstance("topo-c");
		NodeStub.getInstance("topo-d");
		// Auto-connect is off only while "loner" registers, so it gets no links; finally turns it
		// back on even if registration fails, so later nodes still get linked.
		NSCore.getTopologyManager().setAutoConnect(false);
		try {
			NodeStub.getInstance("loner");
		} finally {
			NSCore.getTopologyManager().setAutoConnect(true);
		}
		DatagramSocketWrapper atB = new DatagramSocketWrapper(topoB);
		// Both sockets bind 7300 without a clash because ports are counted per node.
		atB.bind(new InetSocketAddress(7300));
		DatagramSocketWrapper atAlice = new DatagramSocketWrapper(alice);
		atAlice.bind(new InetSocketAddress(7300));
		try {
			// a direct link
			sendFrom("topo-a", TestServer.address(topoB), 7300);
			assertEquals("topo-a", TestServer.text(TestServer.receive(atB)));

			// no path: topo-a is linked to topo-b only, and the loner
			// came while auto-connect was off
			sendFrom("topo-a", TestServer.address(alice), 7300);
			sendFrom("loner", TestServer.address(alice), 7300);
			// Gives any datagram that wrongly passed time to arrive, so it would be read ahead of
			// topo-c's or topo-d's.
			Thread.sleep(300);
			// through [lan] and [hub0], and through [hub0] alone
			sendFrom("topo-c", TestServer.address(alice), 7300);
			sendFrom("topo-d", TestServer.address(alice), 7300);
			HashSet<String> senders = new HashSet<String>();
			// Exactly two receives: a stray datagram from topo-a or the loner would take the place
			// of an expected one and change the set. The set ignores the order of arrival.
			for (int i = 0; i < 2; i++) {
				senders.add(TestServer.text(TestServer.receive(atAlice)));
			}
			assertEquals(new HashSet<String>(Arrays.asList("topo-c",
					"topo-d")), senders);
		} finally {
			atAlice.close();
			atB.close();
		}
	}

	@Test
	public void connectionsPassOnlyWhereAPathExists() throws Exception {
		NodeStub topoB = NodeStub.getInstance("topo-b");
		final ServerSocketWrapper server = new ServerSocketWrapper(topoB);
		server.bind(new InetSocketAddress(7310));
		// Accepts and closes one connection; the exception thrown when the server closes is
		// ignored.
		new Thread() {
			@Override
			public void run() {
				try {
					server.accept().close();
				} catch (Exception e) {
					// the server closed
				}
			}
		}.start();
		InetSocketAddress endpoint = new InetSocketAddress(TestServer
				.address(topoB), 7310);
		SocketWrapper fromC = new SocketWrapper(NodeStub
				.getInstance("topo-c"));
		SocketWrapper fromA = new SocketWrapper(NodeStub
				.getInstance("topo-a"));
		try {
			try {
				// topo-c reaches [hub0] but has no path to topo-b, so the connect must fail.
				fromC.connect(endpoint);
				fail("connected with no path");
			} catch (ConnectException e) {
				// expected
			}
			// topo-a is linked to topo-b directly, so this connect must succeed.
			fromA.connect(endpoint);
		} finally {
			fromA.close();
			fromC.close();
			server.close();
		}
	}
}
