/*
 * Checks datagram and multicast socket wrappers between nodes: the sender's address and port as
 * the receiver sees them, bind conflicts, binding to port zero, cutting a datagram to the buffer,
 * and delivery to group members only. The tests bind separate ports, 7200 to 7230, on the one
 * shared server.
 */
package org.welnolio.morihit.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class UdpTest {

	// a datagram or connection that never comes fails the test
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	@Test
	public void aDatagramArrivesWithItsSendersAddress() throws Exception {
		NodeStub alice = NodeStub.getInstance("alice");
		NodeStub bob = NodeStub.getInstance("bob");
		DatagramSocketWrapper receiver = new DatagramSocketWrapper(bob);
		receiver.bind(new InetSocketAddress(7200));
		DatagramSocketWrapper sender = new DatagramSocketWrapper(alice);
		// A second socket on bob, used only for the bind conflict.
		DatagramSocketWrapper second = new DatagramSocketWrapper(bob);
		try {
			TestServer.send(sender, "ping", TestServer.address(bob), 7200);
			DatagramPacket p = TestServer.receive(receiver);
			assertEquals("ping", TestServer.text(p));
			// The source is alice's node address, not the machine's.
			assertEquals(TestServer.address(alice), p.getAddress());

			// receiver already holds 7200 on bob, so this must throw BindException. The catch
			// makes that the passing path, and fail's AssertionError is not caught by it.
			second.bind(new InetSocketAddress(7200));
			fail("bound a port that is in use");
		} catch (BindException e) {
			// expected
		} finally {
			second.close();
			sender.close();
			receiver.close();
		}
	}

	@Test
	public void aSocketBoundToPortZeroReportsThePortItSendsFrom()
			throws Exception {
		NodeStub bob = NodeStub.getInstance("bob");
		DatagramSocketWrapper receiver = new DatagramSocketWrapper(bob);
		receiver.bind(new InetSocketAddress(7210));
		DatagramSocketWrapper sender = new DatagramSocketWrapper(NodeStub
				.getInstance("alice"));
		try {
			sender.bind(new InetSocketAddress(0));
			// After binding zero the socket reports the real port it got.
			assertNotEquals(0, sender.getLocalPort());
			TestServer.send(sender, "port", TestServer.address(bob), 7210);
			// The port the receiver sees must match the one the sender reports.
			assertEquals(sender.getLocalPort(), TestServer.receive(receiver)
					.getPort());
		} finally {
			sender.close();
			receiver.close();
		}
	}

	@Test
	public void aBindToPortZeroFindsAPortWhenTheHighestIsInUse()
			throws Exception {
		// Both sockets share one node, so their ports compete.
		NodeStub node = NodeStub.getInstance();
		DatagramSocketWrapper high = new DatagramSocketWrapper(node);
		DatagramSocketWrapper any = new DatagramSocketWrapper(node);
		try {
			high.bind(new InetSocketAddress(65535));
			any.bind(new InetSocketAddress(0));
			// With 65535 taken, binding zero must still succeed, on another port.
			assertNotEquals(65535, any.getLocalPort());
		} finally {
			any.close();
			high.close();
		}
	}

	@Test
	public void aDatagramCutToTheBufferLeavesTheNextOneWhole()
			throws Exception {
		NodeStub bob = NodeStub.getInstance("bob");
		DatagramSocketWrapper receiver = new DatagramSocketWrapper(bob);
		receiver.bind(new InetSocketAddress(7220));
		DatagramSocketWrapper sender = new DatagramSocketWrapper(NodeStub
				.getInstance("alice"));
		try {
			byte[] big = new byte[60000];
			Arrays.fill(big, (byte) 'x');
			sender.send(new DatagramPacket(big, big.length, TestServer
					.address(bob), 7220));
			// Sent in order: 60000 bytes of 'x', then "whole".
			TestServer.send(sender, "whole", TestServer.address(bob), 7220);

			DatagramPacket p = new DatagramPacket(new byte[10], 10);
			// The 10-byte buffer keeps the first 10 bytes of the big datagram. The next receive
			// must start at "whole", so the other 59990 bytes are dropped rather than left for it.
			receiver.receive(p);
			assertEquals("xxxxxxxxxx", TestServer.text(p));
			assertEquals("whole", TestServer.text(TestServer.receive(receiver)));
		} finally {
			sender.close();
			receiver.close();
		}
	}

	@Test
	public void onlySocketsThatJoinedAGroupGetItsDatagrams()
			throws Exception {
		NodeStub alice = NodeStub.getInstance("alice");
		InetSocketAddress group = new InetSocketAddress(InetAddress
				.getByName("239.1.2.3"), 7230);
		MulticastSocketWrapper bobMember = new MulticastSocketWrapper(
				NodeStub.getInstance("bob"));
		MulticastSocketWrapper eveMember = new MulticastSocketWrapper(
				NodeStub.getInstance("eve"));
		MulticastSocketWrapper outsider = new MulticastSocketWrapper(alice);
		DatagramSocketWrapper sender = new DatagramSocketWrapper(alice);
		try {
			bobMember.bind(new InetSocketAddress(7230));
			eveMember.bind(new InetSocketAddress(7230));
			// The outsider binds the same port on alice but joins no group.
			outsider.bind(new InetSocketAddress(7230));
			bobMember.joinGroup(group, null);
			eveMember.joinGroup(group, null);
			// JOIN_GROUP has no reply
			Thread.sleep(300);

			// 3 is the length of "all".
			sender.send(new DatagramPacket("all".getBytes(), 3, group));
			assertEquals("all", TestServer.text(TestServer.receive(bobMember)));
			assertEquals("all", TestServer.text(TestServer.receive(eveMember)));

			// the outsider's first datagram is one sent to it directly
			TestServer.send(sender, "direct", TestServer.address(alice), 7230);
			// Had the group datagram reached the outsider, this receive would return "all" first.
			assertEquals("direct", TestServer.text(TestServer.receive(outsider)));
		} finally {
			sender.close();
			outsider.close();
			eveMember.close();
			bobMember.close();
		}
	}
}
