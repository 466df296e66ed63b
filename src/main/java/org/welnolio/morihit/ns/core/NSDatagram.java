/*
 * Holds a datagram payload as a slice of a byte array, given by offset and length, with an integer
 * address and port; the array is kept by reference, not copied.
 */
package org.welnolio.morihit.ns.core;

public class NSDatagram {
	
	private byte[] data;
	private int offset, length;
	private int addr, port;
	
	public NSDatagram(byte[] data, int offset, int length, int addr, int port) {
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.addr = addr;
		this.port = port;
	}
	
	public NSDatagram(byte[] data, int offset, int length) {
		this(data, offset, length, 0, 0);
	}
	
	/**
	 * A null array yields length 0 instead of failing, so an empty datagram can be built.
	 */
	public NSDatagram(byte[] data) {
		this.data = data;
		this.offset = 0;
		if (data == null) {
			this.length = 0;
		} else {
			this.length = data.length;
		}
		this.addr = 0;
		this.port = 0;
	}
	
	/**
	 * Resets offset to 0 and length to the whole array; a null array throws NullPointerException
	 * here.
	 */
	public void setData(byte[] data) {
		this.data = data;
		this.offset = 0;
		this.length = data.length;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Not checked against the array, so callers must keep offset plus length within it.
	 */
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getLength() {
		return length;
	}

	public void setAddr(int addr) {
		this.addr = addr;
	}
	
	public int getAddr() {
		return addr;
	}
	
	public byte[] getByteAddr() {
		return NSSocketAddress.addrToByteAddr(addr);
	}

	public void setPort(int port) {
		this.port = port;
	}
	
	public int getPort() {
		return port;
	}
}
