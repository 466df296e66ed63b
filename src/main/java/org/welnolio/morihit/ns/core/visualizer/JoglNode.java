/*
 * Draws a node with OpenGL as an eight-sided outline, green for an L2 switch and red otherwise,
 * with its name in black beside it. The outline is compiled once into a display list held in
 * static fields, so every node shares it after the first draw.
 */
package org.welnolio.morihit.ns.core.visualizer;

import com.sun.opengl.util.GLUT;

import java.awt.geom.Point2D;

import javax.media.opengl.GL;

class JoglNode extends Node
{
    JoglNode(String name, boolean l2switch, Point2D pos) {
        super(name, l2switch, pos);
    }

    private static final GLUT glut = new GLUT();
    private static boolean first = true;
    private static int shape;

    // circle
    private void genShape(GL gl) {
        if(first) {
            float radius = 5.3f;
            int num = 8;
            shape = gl.glGenLists(1);
            gl.glNewList(shape, GL.GL_COMPILE);
            gl.glBegin(GL.GL_LINE_LOOP);
            for(int j = 0; j < num; j++) {
                // Steps by 2π/num, so with num 8 the vertices fall every π/4 around the circle.
                final float angle = (float)(2 * j * Math.PI / num);
                gl.glVertex2f(0 + radius * (float)Math.cos(angle),
                              0 + radius * (float)Math.sin(angle));
            }
            gl.glEnd();
            gl.glEndList();
            first = false;
        }
    }

    void draw(GraphicsContext gc) {
        GL gl = (GL)gc.getGC();
        if(first) genShape(gl);

        if(isL2Switch()) {
            // green
            gl.glColor3f(0.0f, 1.0f, 0.0f);
        } else {
            // red
            gl.glColor3f(1.0f, 0.0f, 0.0f);
        }
        // Resets the matrix so each node's translation does not add to the previous node's.
        gl.glLoadIdentity();
        gl.glTranslated(getX(), getY(), 0.0);
        gl.glCallList(shape);

        // draw name
        gl.glColor3f(0.0f, 0.0f, 0.0f);
        // Reset again, because the raster position is transformed by the current matrix and would
        // otherwise be shifted twice.
        gl.glLoadIdentity();
        gl.glRasterPos2d(getX() + 10.0, getY() - 10.0);
        glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, getName());
    }
}
