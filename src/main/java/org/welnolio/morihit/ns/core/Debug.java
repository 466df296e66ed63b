package org.welnolio.morihit.ns.core;

/*
 * Event log and warnings of the server.
 */
public class Debug {

	// reports an event, one line on standard output
	public static void report(String msg) {
		System.out.println(msg);
	}

	// warns of what should not happen
	public static void warning(Exception e) {
		e.printStackTrace();
	}

	// warns that a command connection failed, e.g. a client went away
	public static void connectionWarning(Exception e) {
		// A client going away is expected, so only the exception's text is printed, with no stack
		// trace.
		System.err.println("warning: " + e);
	}
}
