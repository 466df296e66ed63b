/*
 * Checked exception for address errors, constructible only within this package.
 */
package org.welnolio.morihit.ns.core;

public class InvalidAddressException extends Exception {
	
	InvalidAddressException() {
		super();
	}
	
	InvalidAddressException(String s) {
		super(s);
	}
}
