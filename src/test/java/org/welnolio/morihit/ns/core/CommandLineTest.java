/*
 * Checks that parseCommandLine accepts no options and -g with none, swing or jogl, and that it
 * throws IllegalArgumentException for any other library or for -g with no value.
 */
package org.welnolio.morihit.ns.core;

import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.welnolio.morihit.ns.NS;
import org.welnolio.morihit.ns.TestServer;

public class CommandLineTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// the server reads its options when it starts; parsing later
		// changes nothing
		TestServer.start();
	}

	@Test
	public void theGraphicsOptionTakesOnlyKnownLibraries() {
		String[][] good = { {}, { "-g", "none" }, { "-g", "swing" },
				{ "-g", "jogl" } };
		for (String[] args : good) {
			NS.getInstance().parseCommandLine(args);
		}
		String[][] bad = { { "-g", "awt" }, { "-g" } };
		for (String[] args : bad) {
			try {
				NS.getInstance().parseCommandLine(args);
				// The message shows the value taken, or "alone" when -g had none.
				fail("took -g " + (args.length > 1 ? args[1] : "alone"));
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
	}
}
