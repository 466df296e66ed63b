/*
 * Supplies a Swing panel as the drawing surface. Its paintComponent clears the background, puts
 * the Graphics object into a reused graphics context and runs the shared draw. The factory methods
 * produce Swing node, link and packet objects.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.geom.Point2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

class SwingOutputPanel extends OutputPanel
{
    private final static int margin = 50;
    private final JPanel panel;

    @SuppressWarnings("serial")
    SwingOutputPanel(JFrame frame) {
        panel = new JPanel() {
            private final GraphicsContext gc = new GraphicsContext();

            public void paintComponent(final Graphics g) {
                super.paintComponent(g);
                gc.setGC(g);
                draw(gc);
            }
        };
        frame.getContentPane().add(panel, BorderLayout.CENTER);
    }

    /**
     * The placement area is the panel minus its insets and a 50-pixel margin on every side. A
     * panel 500 wide and 400 high with no insets gives origin (50,50) and a 400 by 300 area.
     */
    int x0() { return panel.getInsets().left + margin; }
    int y0() { return panel.getInsets().top + margin; }
    int width() {
        return panel.getWidth()
                - panel.getInsets().left - panel.getInsets().right
                - margin * 2;
    }
    int height() {
        return panel.getHeight()
                - panel.getInsets().top - panel.getInsets().bottom
                - margin * 2;
    }
    void repaint() { panel.repaint(); }

    Node createNode(String name, boolean l2switch, Point2D pos) {
        return new SwingNode(name, l2switch, pos);
    }

    Link createLink(Point2D start, Point2D end) {
        return new SwingLink(start, end);
    }

    Packet createPacket(int bytes, Point2D[] path) {
        return new SwingPacket(bytes, path);
    }
}
