/*
 * Holds a link's two endpoint points as given and exposes their coordinates to subclasses that
 * draw the segment with one graphics library.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.geom.Point2D;

abstract class Link
{
    private final Point2D p0;
    private final Point2D p1;

    Link(Point2D p0, Point2D p1) {
        this.p0 = p0;
        this.p1 = p1;
    }

    double getX1() { return p0.getX(); }
    double getY1() { return p0.getY(); }
    double getX2() { return p1.getX(); }
    double getY2() { return p1.getY(); }

    abstract void draw(GraphicsContext gc);
}
