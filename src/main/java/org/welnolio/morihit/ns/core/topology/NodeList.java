/*
 * Holds the whole graph, with end nodes keyed by address and hubs by name, and answers path
 * queries memoised in pathCache. Every mutating method clears the cache, and all methods are
 * synchronized on this object. End-node links are stored on both sides by address. An end node
 * records its hub as a Node, while the hub records the end node's address, so paths run from end
 * nodes into hubs and between hubs.
 */
package org.welnolio.morihit.ns.core.topology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

class NodeList {
  private final HashMap<Integer, Node> endNodeMap = new HashMap<Integer, Node>();
  private final HashMap<String, Node> hubMap = new HashMap<String, Node>();
  private final HashMap<String, LinkedList<Integer> > pathCache = new HashMap<String, LinkedList<Integer> >();

  /* for EndNode and Hub */

  synchronized int addEndNode(int addr) {
    this.pathCache.clear();
    Node node = new Node();
    Node prev = this.endNodeMap.put(addr, node);
    if (prev != null) throw new IllegalStateException();
    // The returned hash code equals Node.id() and serves as the node's display id.
    return node.hashCode();
  }

  /**
   * Expects addr0 to be registered. The list starts with the removed node's id, and each later
   * entry names one former neighbour whose link must be erased.
   */
  synchronized ArrayList<Integer> removeEndNode(int addr0) {
    this.pathCache.clear();

    // id list for updating an image on canvas
    ArrayList<Integer> idList = new ArrayList<Integer>();

    // the removed end node comes first, followed by its neighbours
    Node node0 = this.endNodeMap.get(addr0);
    idList.add(node0.hashCode());
    for (int addr1: node0.getEndNodes()) {
      // disconnect the end node from the other end-nodes
      Node node1 = this.endNodeMap.get(addr1);
      idList.add(node1.hashCode());
      boolean b = node1.removeEndNode(addr0);
      if (b == false) throw new IllegalStateException();
    }
    for (Node node1: node0.getHubs()) {
      // disconnect the end node from each hub
      idList.add(node1.hashCode());
      boolean b = node1.removeEndNode(addr0);
      if (b == false) throw new IllegalStateException();
    }

    this.endNodeMap.remove(addr0);

    return idList;
  }

  /* for Hub */
  
  synchronized int addHub(String name) {
    this.pathCache.clear();
    Node node = new Node();
    Node prev = this.hubMap.put(name, node);
    if (prev != null) throw new IllegalStateException();
    return node.hashCode();
  }

  /* for EndNode-EndNode, EndNode-Hub, and Hub-Hub */
  
  synchronized int[] connect(int addr0, int addr1) { // EndNode-EndNode
    this.pathCache.clear();
    Node node0 = this.endNodeMap.get(addr0);
    Node node1 = this.endNodeMap.get(addr1);
    if (node0 == null || node1 == null) {
      return null;
    } else {
      boolean b0 = node0.addEndNode(addr1);
      boolean b1 = node1.addEndNode(addr0);
      // A link present on only one side means the graph is inconsistent.
      if (b0 != b1) throw new IllegalStateException();
      // An existing link yields null, so no duplicate link is reported.
      if (b0 == true) {
        return new int[] { node0.hashCode(), node1.hashCode() };
      } else {
        return null;
      }
    }
  }

  synchronized int[] connect(int addr, String hubName) { // EndNode-Hub
    this.pathCache.clear();
    Node node0 = this.endNodeMap.get(addr);
    Node node1 = this.hubMap.get(hubName);
    if (node0 == null || node1 == null) {
      return null;
    } else {
      boolean b0 = node0.addHub(node1);
      boolean b1 = node1.addEndNode(addr);
      if (b0 != b1) throw new IllegalStateException();
      if (b0 == true) {
        return new int[] { node0.hashCode(), node1.hashCode() };
      } else {
        return null;
      }
    }
  }

  synchronized int[] connect(String name0, String name1) { // Hub-Hub
    this.pathCache.clear();
    Node node0 = this.hubMap.get(name0);
    Node node1 = this.hubMap.get(name1);
    if (node0 == null || node1 == null) {
      return null;
    } else {
      boolean b0 = node0.addHub(node1);
      boolean b1 = node1.addHub(node0);
      if (b0 != b1) throw new IllegalStateException();
      if (b0 == true) {
        return new int[] { node0.hashCode(), node1.hashCode() };
      } else {
        return null;
      }
    }
  }

  synchronized LinkedList<Integer> searchPath(int from, int to) {
    Node node = this.endNodeMap.get(from);
    if (node == null) {
      return null;
    }
    // When source and destination are the same, the path is the node's own id twice.
    if (from == to) {
      LinkedList<Integer> path = new LinkedList<Integer>();
      path.add(node.id());
      path.add(node.id());
      return path;
    }
    // cache key identifies both the source node and the destination
    String key = String.valueOf(node.id()) + ":" + String.valueOf(to);
    LinkedList<Integer> path = this.pathCache.get(key);
    // A cache hit returns the stored list object itself.
    if (path != null) return path;
    path = new LinkedList<Integer>();
    if (node.searchPath(to, new HashSet<Node>(), path) == false) {
      return null;
    }
    // Node.searchPath stops at the node that lists to, so the destination's id is added here. A
    // linked through hub H to B gives the ids [A, H, B], and a direct A-B link gives [A, B].
    path.addLast(this.endNodeMap.get(to).id());
    this.pathCache.put(key, path);
    return path;
  }
}
