/*
 * Starts the shared server at most once per JVM for every test class that calls start from
 * @BeforeClass; the synchronized flag makes later calls return at once. The other methods send and
 * receive short text datagrams.
 */
package org.welnolio.morihit.ns;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/*
 * Starts the server once per test JVM, as NS.main does, with no window.
 */
public class TestServer {
	private static boolean started = false;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		NS.main(new String[] { "-g", "none" });
		// The flag is set before the wait, so a failed wait is not retried by a later call.
		started = true;
		// the first node that registers tells that the server listens
		for (int i = 0;; i++) {
			try {
				NodeStub.getInstance("alice");
				return;
			} catch (SocketException e) {
				// Tries 101 times, 100 ms apart, about 10 seconds, then rethrows the last error.
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public static InetAddress address(NodeStub node)
			throws UnknownHostException {
		return InetAddress.getByName(node.getHostAddress());
	}

	public static DatagramPacket receive(DatagramSocketWrapper sock)
			throws Exception {
		// Datagrams longer than 100 bytes are cut to fit.
		DatagramPacket p = new DatagramPacket(new byte[100], 100);
		sock.receive(p);
		return p;
	}

	public static String text(DatagramPacket p) {
		// Only getLength bytes are decoded, not the whole buffer.
		return new String(p.getData(), 0, p.getLength());
	}

	public static void send(DatagramSocketWrapper sock, String text,
			InetAddress addr, int port) throws Exception {
		byte[] b = text.getBytes();
		sock.send(new DatagramPacket(b, b.length, addr, port));
	}
}
