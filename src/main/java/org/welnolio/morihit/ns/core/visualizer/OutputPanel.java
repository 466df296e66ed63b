/*
 * Holds the drawing state shared by both graphics backends: node, link and packet lists, a random
 * placer and an optional repaint timer. Topology changes update the lists and request a repaint.
 * draw paints links, then nodes, then packets, so packets end up on top. Subclasses supply the
 * drawable area and the concrete drawable objects.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Random;

import javax.swing.Timer;

import org.welnolio.morihit.ns.core.NSCore;

abstract class OutputPanel
{
    private final NodeList nodeList;
    private final LinkList linkList;
    private final PacketList packetList;
    private final Random rand;
    private Timer tm = null;

    OutputPanel() {
        nodeList = new NodeList();
        linkList = new LinkList();
        packetList = new PacketList();
        rand = new Random();
    }

    /**
     * Orders the two ids so a link has one key in either direction. Both 5,3 and 3,5 give "3-5",
     * and 26,10 gives "a-1a".
     */
    private static String getLinkKey(int id0, int id1) {
        String key;
        if(id0 <= id1) {
            key = Integer.toHexString(id0) + "-" + Integer.toHexString(id1);
        } else {
            key = Integer.toHexString(id1) + "-" + Integer.toHexString(id0);
        }
        return key;
    }

    abstract int x0();
    abstract int y0();
    abstract int width();
    abstract int height();
    abstract void repaint();
    abstract Node createNode(String name, boolean l2switch, Point2D pos);
    abstract Link createLink(Point2D start, Point2D end);
    abstract Packet createPacket(int bytes, Point2D[] path);

    void setDrawPacketFlag(boolean flag) { packetList.setDrawFlag(flag); }
    boolean getDrawPacketFlag() { return packetList.getDrawFlag(); }

    void draw(final GraphicsContext gc) {
        linkList.draw(gc);
        nodeList.draw(gc);
        packetList.draw(gc);
    }

    /**
     * A rate of 0 stops any running timer and leaves only the single repaint at the end. Any other
     * rate replaces the old timer with one that repaints every rate milliseconds.
     */
    void setUpdateRate(int rate) {
        if(tm != null) { tm.stop(); tm = null; }
        if(rate != 0) {
            tm = new Timer(rate, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    repaint();
                }});
            tm.start();
        }
        repaint();
    }

    void addNode(int id, String name, boolean l2switch) {
        // The position is random within the area the subclass reports. For example, x0 50 with
        // width 300 gives x in [50, 350).
        Point2D pos = new Point2D.Double(
                x0() + width() * rand.nextDouble(),
                y0() + height() * rand.nextDouble());
        nodeList.put(id, createNode(name, l2switch, pos));
        repaint();
    }

    void removeNode(int id) {
        nodeList.remove(id);
        repaint();
    }

    void addLink(int id0, int id1) {
        // Both nodes must already be present, because the link is built from their stored
        // positions.
        linkList.put(getLinkKey(id0, id1),
                createLink(nodeList.getPos(id0), nodeList.getPos(id1)));
        repaint();
    }

    void removeLink(int id0, int id1) {
        linkList.remove(getLinkKey(id0, id1));
        repaint();
    }

    void sendPacket(final int src, final int dest, final int bytes) {
        if(!getDrawPacketFlag()) {
            return;
        }

        // A packet is dropped when drawing is off, when the topology manager finds no path, or
        // when a node on the path is not displayed.
        int[] path = NSCore.getTopologyManager().searchPath(src, dest);
        if(path == null) {
            return;
        }

        Point2D[] points = nodeList.getPoints(path);
        if(points == null) {
            return;
        }

        packetList.add(createPacket(bytes, points));
    }
}
