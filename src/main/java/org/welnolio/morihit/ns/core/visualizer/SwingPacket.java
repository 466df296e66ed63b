/*
 * Draws a packet as a filled blue square whose side grows with the square root of its byte size,
 * kept between fixed bounds, and is recentred on the packet's current position at each draw.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class SwingPacket extends Packet {

    // 1500byteで6.0
    private static final double maxHalfSize = 6.0;
    private static final double minHalfSize = 2.5;
    private final double halfSize;
    private final Rectangle2D.Double shape = new Rectangle2D.Double();

    SwingPacket(int size, Point2D[] path) {
        super(size, path);
        // For example, 375 bytes gives 6.0 × √0.25 = 3.0, while 100 bytes gives about 1.55, which
        // is raised to 2.5.
        double hs = maxHalfSize * Math.sqrt(size / 1500.0);
        if (hs > maxHalfSize) {
            hs = maxHalfSize;
        }
        if (hs < minHalfSize) {
            hs = minHalfSize;
        }
        this.halfSize = hs;
        this.shape.height = this.shape.width = 2.0 * halfSize;
    }

    @Override
    void draw(GraphicsContext gc) {
        Graphics2D g = (Graphics2D) gc.getGC();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setPaint(Color.blue);
        // The one rectangle is reused, so its corner is reset on each draw to centre it on
        // getX/getY.
        this.shape.x = this.getX() - halfSize;
        this.shape.y = this.getY() - halfSize;
        g.fill(this.shape);
    }

}
