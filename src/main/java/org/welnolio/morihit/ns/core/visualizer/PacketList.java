/*
 * Holds active packets. When drawing is enabled, each draw paints every packet, steps it, and
 * drops the ones that have finished their path.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.util.ArrayList;
import java.util.HashSet;

class PacketList
{
    private final HashSet<Packet> list;
    private boolean drawFlag = false;

    PacketList() {
        list = new HashSet<Packet>();
    }

    synchronized void add(Packet packet) {
        list.add(packet);
    }

    synchronized void setDrawFlag(boolean flag) { drawFlag = flag; }

    synchronized boolean getDrawFlag() { return drawFlag; }

    synchronized void draw(GraphicsContext gc) {
        if(!getDrawFlag()) {
            return;
        }

        // Finished packets are collected and removed after the loop, because removing from the set
        // while iterating over it would throw ConcurrentModificationException.
        final ArrayList<Packet> removeList = new ArrayList<Packet>();

        for(Packet packet : list) {
            packet.draw(gc);
            if(!packet.nextPosition()) {
                removeList.add(packet);
            }
        }
        for(Packet packet : removeList) {
            list.remove(packet);
        }
    }
}
