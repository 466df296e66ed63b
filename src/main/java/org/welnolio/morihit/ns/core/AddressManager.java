package org.welnolio.morihit.ns.core;

import java.util.StringTokenizer;

/*
 * Utility class to manage IPv4 addresses.
 * - allocation at range "192.168.1.1 ~ 192.168.254.254"
 *   example: 192.168.0.1, 192.168.0.255, 192.168.1.0 are invalid
 * - deallocation
 * - conversion between String representation 
 */
public class AddressManager {
	
	// 192.168.1.1 ~ 192.168.254.254 -> 257 ~ 65278
	private final int[] array = new int[2048]; // bitmap indexed by the lower 16 bits
	/**
	 * Holds the lower 16 bits of the candidate address. 257 is 1*256+1, that is, 192.168.1.1.
	 */
	private int next = 257; // next address to allocate
	
	
	/*
	 * Tests whether the given integer address is valid as a 
	 * endpoint of the NS link layer or not.
	 */
	public static boolean isValidAddress(int addr) {
		// Signed comparison is sound here because the bounds and every 192.168.x.x address are all
		// negative ints.
		if (!(0xC0A80101 <= addr && addr <= 0xC0A8FEFE))
			return false;
		int b = addr & 0xff;
		return !(b == 0 || b == 255);
	}

	/*
	 * Tests whether the given string address is valid as a 
	 * endpoint of the NS link layer or not.
	 */
	public static boolean isValidAddress(String str) {
		try {
			stringToAddress(str);
			return true;
		} catch (InvalidAddressException e) {
			return false;
		}
	}

	/*
	 * Converts the given string address into integer address.
	 */
	public static int stringToAddress(String s) 
		throws InvalidAddressException {
		
		StringTokenizer st = new StringTokenizer(s, ".");
		if (st.countTokens() != 4) {
			throw new InvalidAddressException();
		}
		int[] intAddr = new int[4];
		byte[] byteAddr = new byte[4];
		for (int i = 0; i < 4; i++) {
			try {
				intAddr[i] = Integer.parseInt(st.nextToken());
			} catch (NumberFormatException e) {
				throw new InvalidAddressException();
			}
			if (intAddr[i] < 0 || 255 < intAddr[i]) {
				throw new InvalidAddressException();
			}
			byteAddr[i] = (byte)intAddr[i];
		}
		// Each mask undoes the byte's sign extension. For example, 192 is stored as byte -64, and
		// -64 << 24 masked gives 0xC0000000.
		int addr = ((byteAddr[3] << 0 ) & 0xFF)
				 | ((byteAddr[2] << 8 ) & 0xFF00)
				 | ((byteAddr[1] << 16) & 0xFF0000)
				 | ((byteAddr[0] << 24) & 0xFF000000);
		if (!isValidAddress(addr)) {
			throw new InvalidAddressException();
		}
		return addr;
	}
	
	/**
	 * Scans the bitmap circularly from next for a clear bit, covering at most one full lap. Throws
	 * IllegalStateException when all 254*254 addresses are in use.
	 */
	synchronized int allocUnusedAddress() {
		int n = next;
		int addr = -1;
		do {
			int i = next >> 5; // next / 32;
			int j = 1 << (next & 0x1f); // 1 << (next % 32);
			// value of the bitmap array
			if ((array[i] & j) == 0) {
				array[i] |= j;
				addr = next;
			}
			next++;
			// X.X.X.255 and X.X.X.0 are skipped
			if ((next & 0xff) == 255) {
				next += 2;
			}
			// need to wrap?
			if (next == 65281) {
				next = 257;
			}
			if (addr != -1) {
				return 0xC0A80000 + addr; // 192.168.0.0 + addr
			}
		} while (n != next);
		throw new IllegalStateException();
	}
	
	synchronized boolean releaseAddress(int addr) {
		if (!isValidAddress(addr)) {
			return false;
		}
		// Only the lower 16 bits index the bitmap. isValidAddress has already fixed the upper half
		// to 192.168.
		int i = (addr & 0xffff) >> 5; 
		int j = 1 << ((addr & 0xffff) & 0x1f); 
		if ((array[i] & j) == 0) {
			return false;
		}
		array[i] &= ~j;
		return true;
	}
	
	synchronized boolean allocAddress(int addr) {
		if (!isValidAddress(addr)) {
			return false;
		}
		int i = (addr & 0xffff) >> 5; // (addr & 0xffff) / 32;
		int j = 1 << ((addr & 0xffff) & 0x1f); // 1 << ((addr & 0xffff) % 32);
		if ((array[i] & j) != 0) {
			return false;
		}
		array[i] |= j;
		return true;
	}
}
