/*
 * Draws a link as a gray antialiased Java 2D line, reusing one Line2D instance for every draw.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

class SwingLink extends Link
{
    private final Line2D.Double shape;

    SwingLink(Point2D p0, Point2D p1) {
        super(p0, p1);
        shape = new Line2D.Double(p0, p1);
    }

    void draw(GraphicsContext gc) {
        Graphics2D g2 = (Graphics2D)gc.getGC();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setPaint(Color.gray);
        // The endpoints are copied from the stored points on every draw, so the line always
        // follows their current coordinates.
        shape.x1 = getX1();
        shape.x2 = getX2();
        shape.y1 = getY1();
        shape.y2 = getY2();
        g2.draw(shape);
    }
}
