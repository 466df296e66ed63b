/*
 * Process entry point built around one eagerly created instance: its construction initializes
 * system properties and then fetches the shared NSCore, and main parses arguments before starting
 * that core.
 */
package org.welnolio.morihit.ns;

import org.welnolio.morihit.ns.core.NSCore;

public class NS {
    public static final int SO_TIMEOUT = 3000;
    public static final int PORT = 9343;

    /**
     * Created at class load, so property initialization happens before main runs.
     */
    private static final NS instance = new NS();

    private final NSCore core;

    public static NS getInstance() {
        return instance;
    }

    private NS() {
        SystemPropertyInitializer.initialize();
        core = NSCore.getInstance();
    }

    public void start() {
        core.start();
    }

    public void parseCommandLine(String[] args) {
        core.parseCommandLine(args);
    }

    public static void main(String[] args) {
        getInstance().parseCommandLine(args);
        getInstance().start();
    }
}
