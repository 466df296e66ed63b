package org.welnolio.morihit.ns.core;

/*
 * Parses options of the form "-x value".
 */
class CommandLineParser {
	private final String[] args;

	CommandLineParser(String[] args) {
		this.args = args;
	}

	boolean isOptionDefined(String option) {
		return indexOf(option) != -1;
	}

	// returns the argument after the option, or "" if nothing follows it
	String getOptionValue(String option) {
		int i = indexOf(option);
		if (i == -1 || i + 1 >= args.length) {
			return "";
		}
		return args[i + 1];
	}

	private int indexOf(String option) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(option)) {
				return i;
			}
		}
		return -1;
	}
}
