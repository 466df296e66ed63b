/*
 * Maps node ids to drawable nodes under one lock, turns ids into positions and draws every node.
 */
package org.welnolio.morihit.ns.core.visualizer;

import java.awt.geom.Point2D;
import java.util.HashMap;

class NodeList
{
    private final HashMap<Integer, Node> list = new HashMap<Integer, Node>();

    synchronized void put(int key, Node node) {
        list.put(key, node);
    }

    synchronized void remove(int id) {
        list.remove(id);
    }

    /**
     * The id must be present. For an unknown id, get returns null and the getPos call throws
     * NullPointerException.
     */
    synchronized Point2D getPos(int id) {
        return list.get(id).getPos();
    }

    /**
     * Turns a path of node ids into their positions in order. If any id has no node, null is
     * returned rather than a partial array. For example, ids 3, 7, 9 with 7 absent give null.
     */
    synchronized Point2D[] getPoints(int[] path)
    {
        final Point2D[] points = new Point2D[path.length];

        for(int i = 0; i < path.length; ++i) {
            Node node = list.get(path[i]);
            if(node == null) {
                return null;
            }
            points[i] = node.getPos();
        }

        return points;
    }

    synchronized void draw(final GraphicsContext gc) {
        for(Node node : list.values()) {
            node.draw(gc);
        }
    }
}
