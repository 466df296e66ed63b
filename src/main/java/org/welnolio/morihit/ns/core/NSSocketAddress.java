/*
 * Holds an immutable IPv4 address as a big-endian int, plus a port. It converts from four-byte
 * arrays and InetSocketAddress, back to bytes, and to dotted text.
 */
package org.welnolio.morihit.ns.core;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public final class NSSocketAddress {
	private final int addr;
	private final int port;

	public NSSocketAddress() {
		this(0, 0);
	}

	public NSSocketAddress(int addr, int port) {
		this.addr = addr;
		this.port = port;
	}

	public NSSocketAddress(byte[] addr, int port) {
		if (addr.length != 4) {
			throw new IllegalArgumentException();
		}
		// Each byte is shifted into place and masked to drop sign extension; bytes {192,168,0,1}
		// give 0xC0A80001.
		this.addr = ((addr[3] << 0) & 0xFF) | ((addr[2] << 8) & 0xFF00)
				| ((addr[1] << 16) & 0xFF0000) | ((addr[0] << 24) & 0xFF000000);
		this.port = port;
	}

	/**
	 * A null argument gives address 0 and port 0. A non-four-byte address, such as sixteen IPv6
	 * bytes, throws IllegalArgumentException.
	 */
	public NSSocketAddress(InetSocketAddress sockAddr) {
		if (sockAddr == null) {
			this.addr = 0;
			this.port = 0;
		} else {
			byte[] byteAddr = sockAddr.getAddress().getAddress();
			if (byteAddr.length != 4) {
				throw new IllegalArgumentException();
			}
			this.addr = ((byteAddr[3] << 0) & 0xFF)
					| ((byteAddr[2] << 8) & 0xFF00)
					| ((byteAddr[1] << 16) & 0xFF0000)
					| ((byteAddr[0] << 24) & 0xFF000000);
			this.port = sockAddr.getPort();
		}
	}

	/**
	 * Gives null if InetAddress rejects the bytes; otherwise gives dotted text such as
	 * 192.168.0.1.
	 */
	public static String addrToString(int addr) {
		String str = null;
		try {
			str = InetAddress.getByAddress(
					new NSSocketAddress(addr, 0).getByteAddr())
					.getHostAddress();
		} catch (UnknownHostException e) {
			// do nothing
		}
		return str;
	}

	/**
	 * Each cast keeps the low eight bits of its shift, most significant byte first, so 0xC0A80001
	 * becomes {192,168,0,1}.
	 */
	public static byte[] addrToByteAddr(int addr) {
		return new byte[] { (byte) (addr >> 24), (byte) (addr >> 16),
				(byte) (addr >> 8), (byte) addr };
	}

	@Override
	public boolean equals(Object otherObject) {
		if (this == otherObject) {
			return true;
		}
		if (otherObject == null) {
			return false;
		}
		if (getClass() != otherObject.getClass()) {
			return false;
		}
		NSSocketAddress other = (NSSocketAddress) otherObject;
		return addr == other.addr && port == other.port;
	}

	@Override
	public String toString() {
		String str = null;
		try {
			str = InetAddress.getByAddress(getByteAddr()).getHostAddress()
					+ ":" + getPort();
		} catch (UnknownHostException e) {
			// do nothing
		}
		return str;
	}

	public boolean isMulticastAddr() {
		// 224.0.0.0 - 239.255.255.255
		if (0xE0000000 <= addr && addr <= 0xEFFFFFFF) {
			return true;
		} else {
			return false;
		}
	}

	public int getAddr() {
		return addr;
	}

	public byte[] getByteAddr() {
		return addrToByteAddr(addr);
	}

	public int getPort() {
		return port;
	}
}
