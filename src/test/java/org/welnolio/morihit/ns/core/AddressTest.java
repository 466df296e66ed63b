/*
 * Unit tests of address and port bookkeeping that need no server. They cover loading a hosts file
 * into HostMap, which strings AddressManager takes as node addresses, the order in which addresses
 * are allocated and released, and when PortManager lets two bindings share a port.
 */
package org.welnolio.morihit.ns.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.UnknownHostException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddressTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aHostsFileMapsNamesAndSkipsBadLines() throws Exception {
		File hosts = folder.newFile("hosts.txt");
		FileWriter out = new FileWriter(hosts);
		// The lines are a good entry, a name alone, an address outside 192.168, an empty line and
		// another good entry; only alpha and gamma may resolve.
		out.write("192.168.1.10 alpha\nlonely\n10.0.0.1 beta\n\n"
				+ "192.168.2.20 gamma\n");
		out.close();
		HostMap map = new HostMap();
		map.load(hosts.getPath());

		assertEquals(AddressManager.stringToAddress("192.168.1.10"), map
				.hostToIntAddress("alpha"));
		assertEquals(AddressManager.stringToAddress("192.168.2.20"), map
				.hostToIntAddress("gamma"));
		// delta appears nowhere in the file.
		for (String name : new String[] { "beta", "lonely", "delta" }) {
			try {
				map.hostToIntAddress(name);
				fail(name + " was resolved");
			} catch (UnknownHostException e) {
				// expected
			}
		}
	}

	@Test
	public void onlyNodeAddressesAreValid() {
		assertTrue(AddressManager.isValidAddress("192.168.1.1"));
		assertTrue(AddressManager.isValidAddress("192.168.254.254"));
		// Rejected: 0 or 255 in either of the last two parts, another network, a part above 255,
		// three parts, and a non-digit.
		String[] invalid = { "192.168.0.1", "192.168.255.1", "10.0.0.1",
				"192.168.1.0", "192.168.1.255", "192.168.1.256", "192.168.1",
				"192.168.a.1" };
		for (String s : invalid) {
			try {
				AddressManager.stringToAddress(s);
				fail(s + " was taken");
			} catch (InvalidAddressException e) {
				// expected
			}
		}
	}

	@Test
	public void allocationSkipsAddressesEndingInZeroOr255() throws Exception {
		AddressManager manager = new AddressManager();
		assertEquals(AddressManager.stringToAddress("192.168.1.1"), manager
				.allocUnusedAddress());
		// i runs from 2 to 253, 252 calls that take .2 to .253. The next call gets .254, then .255
		// and 2.0 are skipped for 192.168.2.1.
		for (int i = 2; i < 254; i++) {
			manager.allocUnusedAddress();
		}
		assertEquals(AddressManager.stringToAddress("192.168.1.254"),
				manager.allocUnusedAddress());
		assertEquals(AddressManager.stringToAddress("192.168.2.1"), manager
				.allocUnusedAddress());
		// Release returns true for an address in use and false once it is already free.
		assertTrue(manager.releaseAddress(AddressManager
				.stringToAddress("192.168.1.1")));
		assertFalse(manager.releaseAddress(AddressManager
				.stringToAddress("192.168.1.1")));
	}

	@Test
	public void aBoundPortIsSharedOnlyWhenBothAskForReuse() {
		PortManager ports = new PortManager();
		// In a fresh manager the first unused port is 32800.
		assertEquals(32800, ports.bindUnusedPort(false));
		// Two reuse bindings share 5000, a binding without reuse is then refused, and a port held
		// without reuse refuses a reuse binding.
		assertTrue(ports.bindPort(5000, true));
		assertTrue(ports.bindPort(5000, true));
		assertFalse(ports.bindPort(5000, false));
		assertTrue(ports.bindPort(5001, false));
		assertFalse(ports.bindPort(5001, true));
		// the port stays bound until each binding has released it
		ports.releasePort(5000);
		assertFalse(ports.bindPort(5000, false));
		ports.releasePort(5000);
		assertTrue(ports.bindPort(5000, false));
	}
}
