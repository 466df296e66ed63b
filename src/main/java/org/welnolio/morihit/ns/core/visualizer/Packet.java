/*
 * Moves a packet along a path of points in fixed steps. Each link is split into 20 equal
 * increments, and after the last step of a link the packet turns onto the next link until the
 * final point.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.geom.Point2D;

abstract class Packet
{
    private final static int granularity = 20;
    private final int bytes;
    private final Point2D[] path;
    private int index, counter;
    private double incX, incY, x, y;

    Packet(int bytes, Point2D[] path) {
        this.bytes = bytes;
        this.path = path;
        x = path[0].getX();
        y = path[0].getY();
        index = 0;
        nextLink();
    }

    /**
     * Returns false once index reaches the last point, which ends the animation. With a one-point
     * path, the constructor's call already returns false.
     */
    private boolean nextLink() {
        if(index >= path.length - 1) {
            // no more link
            return false;
        }

        incX = (path[index + 1].getX() - path[index].getX()) / granularity;
        incY = (path[index + 1].getY() - path[index].getY()) / granularity;
        ++index;
        counter = 0;

        return true;
    }

    double getX() { return x; }
    double getY() { return y; }

    boolean nextPosition() {
        // Example: a link from (0,0) to (100,40) moves 5 and 2 per call. The 21st call then
        // switches links without moving.
        if(counter >= granularity) {
            return nextLink();
        } else {
            x += incX;
            y += incY;
            ++counter;
            return true;
        }
    }

    abstract void draw(GraphicsContext gc);
}
