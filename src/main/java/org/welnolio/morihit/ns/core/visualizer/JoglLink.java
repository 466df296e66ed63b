/*
 * Draws a link as one black OpenGL line segment between its two endpoints, casting the graphics
 * context's object to GL.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.geom.Point2D;

import javax.media.opengl.GL;

class JoglLink extends Link
{
    JoglLink(Point2D start, Point2D end) {
        super(start, end);
    }

    void draw(GraphicsContext gc) {
        GL gl = (GL)gc.getGC();
        gl.glColor3f(0.0f, 0.0f, 0.0f);
        gl.glBegin(GL.GL_LINES);
        gl.glVertex2d(getX1(), getY1());
        gl.glVertex2d(getX2(), getY2());
        gl.glEnd();
    }
}
