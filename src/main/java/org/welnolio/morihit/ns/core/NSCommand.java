/*
 * Integer command codes, grouped by the path each command takes between components. Values are not
 * in declaration order, so always compare codes by constant, never by position.
 */
package org.welnolio.morihit.ns.core;

public interface NSCommand {

	// nss -> nsd
	public static final int NEW_NODE       = 0;

	// nsd -(datastream)-> NSDelegate -> NSSocket
	// nsd -(datagram)-> NSSocket
	public static final int NEW_UDP_SOCKET        = 1;
	/**
	 * The codes use every value from 0 to 16 exactly once, so a new command needs a value above 16
	 * to stay distinct.
	 */
	public static final int NEW_TCP_SERVER_SOCKET = 14;
	public static final int NEW_TCP_SOCKET        = 15;

	// nsd -> NSDelegate -> NSSocket
	public static final int SET_REUSE_ADDR        = 2;
	public static final int BIND                  = 3;
	public static final int CLOSE                 = 4;
	public static final int SOFT_CLOSE            = 16;

	public static final int JOIN_GROUP            = 5;

	public static final int SEND_DATAGRAM         = 6;
	public static final int RECV_DATAGRAM         = 7;

	public static final int ACCEPT                = 8;
	public static final int CONNECT               = 9;
	public static final int ACCEPT_CONNECTION     = 10;
	public static final int AVAILABLE             = 11;

	public static final int SEND                  = 12;
	public static final int RECV                  = 13;
}
