/*
 * Draws a node with Java 2D as an antialiased circle outline centered on its position. The circle
 * is green when the switch flag is set and red otherwise. The name is drawn in black below and to
 * the right.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

class SwingNode extends Node
{
    /**
     * Used as the circle's radius, so the shape is 10 by 10 pixels.
     */
    final private static double halfRadius = 5;
    final private java.awt.Font font = new java.awt.Font(
                "Monospaced", java.awt.Font.PLAIN, 10);
    final private Ellipse2D.Double shape = new Ellipse2D.Double();

    SwingNode(String name, boolean l2switch, Point2D pos) {
        super(name, l2switch, pos);
        shape.width = halfRadius * 2;
        shape.height = halfRadius * 2;
    }

    void draw(GraphicsContext gc) {
        Graphics2D g2 = (Graphics2D)gc.getGC();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);

        // draw node
        if(isL2Switch()) {
            // green
            g2.setPaint(Color.green);
        } else {
            // red
            g2.setPaint(Color.red);
        }
        // Shifting by the radius centers the circle. A node at (100,80) gets a bounding box from
        // (95,75) to (105,85).
        shape.x = getX() - halfRadius;
        shape.y = getY() - halfRadius;
        g2.draw(shape);

        // draw name
        g2.setPaint(Color.black);
        g2.setFont(font);
        // The label starts 10 pixels right of and below the center, just outside the circle.
        g2.drawString(getName(), (int)getX() + 10, (int)getY() + 10);
    }
}
