/*
 * Keeps drawable links keyed by string, and a put with an existing key replaces that link. Every
 * method is synchronized, so a put or remove never runs during a draw loop.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.util.HashMap;

class LinkList
{
    private final HashMap<String, Link> list = new HashMap<String, Link>();

    synchronized void put(String key, Link link) {
        list.put(key, link);
    }

    synchronized void remove(String key) {
        list.remove(key);
    }

    synchronized void draw(final GraphicsContext gc) {
        for(Link link : list.values()) {
            link.draw(gc);
        }
    }
}
