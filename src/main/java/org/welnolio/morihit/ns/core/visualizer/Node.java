/*
 * Holds a node's display name, its switch flag and its position, and leaves drawing to a subclass
 * for one graphics library.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.geom.Point2D;

abstract class Node
{
    private final String name;
    private final boolean l2switch;
    private final Point2D pos;

    Node(String name, boolean l2switch, Point2D pos) {
        this.name = name;
        this.l2switch = l2switch;
        this.pos = pos;
    }

    String getName() { return name; }
    boolean isL2Switch() { return l2switch; }

    double getX() { return pos.getX(); }
    double getY() { return pos.getY(); }
    /**
     * Returns the stored point object itself, which links and packet paths then use as endpoints.
     */
    Point2D getPos() { return pos; }

    abstract void draw(GraphicsContext gc);
}
