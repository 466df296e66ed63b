/*
 * Supplies an OpenGL canvas as the drawing surface for the shared panel logic. The canvas listener
 * enables blending and line smoothing once. On each resize it maps one unit to one pixel with the
 * origin at the bottom-left. On each display it clears the canvas, places the GL object in a
 * graphics context and runs the shared draw. The factory methods produce the OpenGL node, link and
 * packet types.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.BorderLayout;
import java.awt.geom.Point2D;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;

class JoglOutputPanel extends OutputPanel
{
    private final static int margin = 50;
    private final GLCanvas canvas;

    JoglOutputPanel(JFrame frame) {
        canvas = new GLCanvas();
        canvas.addGLEventListener(new GLEventListener() {
            // One graphics context is reused across display calls, and its GL object is replaced
            // on every frame.
            final GraphicsContext gc = new GraphicsContext();

            public void init(GLAutoDrawable drawable) {
                GL gl = drawable.getGL();
                gl.glEnable(GL.GL_LINE_SMOOTH);
                gl.glEnable(GL.GL_BLEND);
                gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
                gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_DONT_CARE);
                gl.glLineWidth(1.0f);
                gl.glClearColor(0.97f, 0.97f, 0.97f, 1.0f);
            }

            public void reshape(GLAutoDrawable drawable,
                    int x, int y, int width, int height) {
                GL gl = drawable.getGL();
                gl.glViewport(0, 0, width, height);
                gl.glMatrixMode(GL.GL_PROJECTION);
                gl.glLoadIdentity();
                // An orthographic projection over the canvas size puts node positions in pixels,
                // with y growing upward, unlike Swing.
                gl.glOrtho(0.0, width(), 0.0, height(), -1.0, 1.0);
                gl.glMatrixMode(GL.GL_MODELVIEW);
            }

            public void displayChanged(GLAutoDrawable drawable,
                    boolean modeChanged, boolean deviceChanged) {
            }

            public void display(GLAutoDrawable drawable) {
                GL gl = drawable.getGL();
                gl.glClear(GL.GL_COLOR_BUFFER_BIT);
                gc.setGC(gl);
                draw(gc);
                gl.glFlush();
            }
        });
        frame.getContentPane().add(canvas, BorderLayout.CENTER);
    }

    /**
     * Nodes may be placed anywhere on the canvas, from 0,0 across its full width and height.
     */
    int x0() { return 0; }
    int y0() { return 0; }
    int width() { return canvas.getWidth(); }
    int height() { return canvas.getHeight(); }
    void repaint() { canvas.repaint(); }

    Node createNode(String name, boolean l2switch, Point2D pos) {
        return new JoglNode(name, l2switch, pos);
    }

    Link createLink(Point2D start, Point2D end) {
        return new JoglLink(start, end);
    }

    Packet createPacket(int bytes, Point2D[] path) {
        return new JoglPacket(bytes, path);
    }
}
