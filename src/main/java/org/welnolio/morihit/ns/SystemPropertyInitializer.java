package org.welnolio.morihit.ns;

/*
 * Sets the system properties that the simulator needs before any
 * networking starts: both sides speak IPv4 only.
 */
class SystemPropertyInitializer {

	static void initialize() {
		if (System.getProperty("java.net.preferIPv4Stack") == null) {
			System.setProperty("java.net.preferIPv4Stack", "true");
		}
	}
}
