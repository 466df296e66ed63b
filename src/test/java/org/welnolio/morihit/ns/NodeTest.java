/*
 * Checks node stubs against the running server. Named nodes get distinct addresses that the
 * server's name map resolves. A brand-new node's first socket can bind. Sockets made without a
 * node reach each other through one shared address. A client program in a child JVM ends on its
 * own and then frees its name. The child reruns this class's main, so its node registers with the
 * server started by TestServer.start in the test JVM.
 */
package org.welnolio.morihit.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.welnolio.morihit.ns.core.NSCore;

public class NodeTest {

	// a datagram or connection that never comes fails the test
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	// a client program: one named node sends one datagram and returns
	public static void main(String[] args) throws Exception {
		// args[0] is the name runClientProgram passes, "dave" or "carol" in these tests.
		NodeStub node = NodeStub.getInstance(args[0]);
		DatagramSocketWrapper sock = new DatagramSocketWrapper(node);
		// The program's exit status, not delivery of this datagram, is what runClientProgram
		// checks.
		TestServer.send(sock, "bye", TestServer.address(node), 9);
		sock.close();
	}

	// runs the client program; tells whether it ended by itself, and well
	private static boolean runClientProgram(String name) throws Exception {
		// The child uses the java binary and class path of the running JVM, so it runs the same
		// classes.
		String java = System.getProperty("java.home") + File.separator
				+ "bin" + File.separator + "java";
		Process program = new ProcessBuilder(java, "-cp", System
				.getProperty("java.class.path"), NodeTest.class.getName(),
				name).inheritIO().start();
		try {
			// waitFor returns false if the child is still running after 20 seconds, which stays
			// under the 30 second rule. Because && short-circuits, exitValue is read only once the
			// process has ended.
			return program.waitFor(20, TimeUnit.SECONDS)
					&& program.exitValue() == 0;
		} finally {
			// Killing in finally stops a child that hung, so it cannot outlive the test.
			program.destroyForcibly();
		}
	}

	@Test
	public void namedNodesGetAddressesThatTheServerResolves()
			throws Exception {
		NodeStub alice = NodeStub.getInstance("alice");
		NodeStub bob = NodeStub.getInstance("bob");
		assertTrue(alice.getHostAddress().startsWith("192.168."));
		assertTrue(bob.getHostAddress().startsWith("192.168."));
		assertNotEquals(alice.getHostAddress(), bob.getHostAddress());
		// resolve gives a boxed value, null for an unknown name as the last test shows, hence the
		// int cast.
		assertEquals(alice.getAddr(), (int) NSCore.getAddressToNameMap()
				.resolve("alice"));
		assertEquals(bob.getAddr(), (int) NSCore.getAddressToNameMap()
				.resolve("bob"));
	}

	@Test
	public void aNewNodesFirstSocketWorksAtOnce() throws Exception {
		// Each round closes a socket on a known node before the first socket of a node never seen,
		// fresh0 to fresh9, must bind.
		for (int i = 0; i < 10; i++) {
			// a closed socket leaves its command connection in the pool
			new DatagramSocketWrapper(NodeStub.getInstance("alice")).close();
			DatagramSocketWrapper sock = new DatagramSocketWrapper(NodeStub
					.getInstance("fresh" + i));
			sock.bind(new InetSocketAddress(0));
			sock.close();
		}
	}

	@Test
	public void socketsWithoutANodeShareTheDefaultNode() throws Exception {
		// The first address of the first interface the wrapper reports is taken as the address of
		// the node that sockets without a node share.
		InetAddress addr = NetworkInterfaceWrapper.getNetworkInterfaces()
				.nextElement().getInetAddresses().nextElement();
		DatagramSocketWrapper receiver = new DatagramSocketWrapper(
				new InetSocketAddress(7000));
		DatagramSocketWrapper sender = new DatagramSocketWrapper();
		try {
			TestServer.send(sender, "to myself", addr, 7000);
			DatagramPacket p = TestServer.receive(receiver);
			assertEquals("to myself", TestServer.text(p));
			// The packet's source equals that interface address, so sender and receiver sit on one
			// node.
			assertEquals(addr, p.getAddress());
		} finally {
			sender.close();
			receiver.close();
		}
	}

	@Test
	public void aClientProgramEndsWhenMainReturns() throws Exception {
		assertTrue("the program is still running", runClientProgram("dave"));
	}

	@Test
	public void aNodeThatGoesAwayIsRemovedAndItsNameFreed()
			throws Exception {
		assertTrue(runClientProgram("carol"));
		// Polls up to 50 times 100 ms, about 5 seconds, for the server to notice that carol's
		// program has ended.
		for (int i = 0; i < 50
				&& NSCore.getAddressToNameMap().resolve("carol") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(NSCore.getAddressToNameMap().resolve("carol"));

		// A freed name can be registered again and resolves to the new node's address.
		NodeStub carol = NodeStub.getInstance("carol");
		assertEquals(carol.getAddr(), (int) NSCore.getAddressToNameMap()
				.resolve("carol"));
	}
}
