/*
 * Checks TCP socket wrappers between nodes. An echo thread accepts on bob's port 7100, returns
 * five bytes and closes, and alice's client must read them and then end of stream. A connection to
 * a port where nobody listens must throw ConnectException.
 */
package org.welnolio.morihit.ns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class TcpTest {

	// a datagram or connection that never comes fails the test
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	@BeforeClass
	public static void startServer() throws Exception {
		TestServer.start();
	}

	/**
	 * One read may return fewer bytes than asked, so it loops. Reading stops early at end of
	 * stream: for length 5 and a stream of "hel" then end, it returns "hel".
	 */
	static String readFully(InputStream in, int length) throws Exception {
		byte[] b = new byte[length];
		int n = 0;
		while (n < length) {
			int r = in.read(b, n, length - n);
			if (r == -1) {
				break;
			}
			n += r;
		}
		return new String(b, 0, n);
	}

	@Test
	public void anAcceptedConnectionEchoesAndThenEnds() throws Exception {
		NodeStub alice = NodeStub.getInstance("alice");
		NodeStub bob = NodeStub.getInstance("bob");
		final ServerSocketWrapper server = new ServerSocketWrapper(bob);
		server.bind(new InetSocketAddress(7100));
		Thread echo = new Thread() {
			@Override
			public void run() {
				try {
					// The thread blocks in accept until the client connects. It only prints its
					// errors, so a failure here shows up as the client's assertion failing or the
					// timeout.
					SocketWrapper peer = server.accept();
					String text = readFully(peer.getInputStream(), 5);
					peer.getOutputStream().write(text.getBytes());
					peer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		echo.start();

		SocketWrapper client = new SocketWrapper(alice);
		try {
			client.connect(new InetSocketAddress(TestServer.address(bob),
					7100));
			client.getOutputStream().write("hello".getBytes());
			InputStream in = client.getInputStream();
			assertEquals("hello", readFully(in, 5));
			// -1 shows that the peer's close reached the client as end of stream.
			assertEquals(-1, in.read());
		} finally {
			client.close();
			server.close();
		}
	}

	@Test
	public void connectingWhereNobodyListensFails() throws Exception {
		SocketWrapper client = new SocketWrapper(NodeStub
				.getInstance("alice"));
		try {
			// No test binds a server socket on port 7199.
			client.connect(new InetSocketAddress(TestServer
					.address(NodeStub.getInstance("bob")), 7199));
			fail("connected where nobody listens");
		} catch (ConnectException e) {
			// expected
		} finally {
			client.close();
		}
	}
}
