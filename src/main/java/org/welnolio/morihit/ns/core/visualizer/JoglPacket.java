/*
 * Draws a packet as a filled blue square centered on its current position, sized by its byte
 * count.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.geom.Point2D;

import javax.media.opengl.GL;

class JoglPacket extends Packet
{
    private final static double maxHalfSize = 6.0;
    private final static double minHalfSize = 2.5;
    private final double halfSize;

    JoglPacket(int bytes, Point2D[] path) {
        super(bytes, path);
        // The half-size grows with the square root of bytes and is clamped to 2.5 to 6.0. For
        // example, 1500 bytes gives 6.0 and 375 gives 3.0. 64 bytes gives about 1.24, which is
        // raised to 2.5.
        double h = maxHalfSize * Math.sqrt((double)bytes / 1500);
        if(h > maxHalfSize) h = maxHalfSize;
        if(h < minHalfSize) h = minHalfSize;
        halfSize = h;
    }

    void draw(GraphicsContext gc) {
        GL gl = (GL)gc.getGC();
        gl.glColor3f(0.0f, 0.0f, 1.0f);
        gl.glRectd(getX() - halfSize, getY() - halfSize,
                getX() + halfSize, getY() + halfSize);
    }
}
