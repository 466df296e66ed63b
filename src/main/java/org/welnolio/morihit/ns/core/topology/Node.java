/*
 * A vertex of the topology graph, used for both end nodes and hubs. endNodeList holds the
 * addresses of linked end nodes, hubList the linked hubs, and searchPath walks hubs depth first
 * until some node lists the destination address.
 */
package org.welnolio.morihit.ns.core.topology;

import java.util.HashSet;
import java.util.LinkedList;

class Node {
  private final HashSet<Integer> endNodeList = new HashSet<Integer>();
  private final HashSet<Node> hubList = new HashSet<Node>();

  int id() {
    return this.hashCode();
  }

  boolean addEndNode(int addr) {
    return this.endNodeList.add(addr);
  }

  boolean removeEndNode(int addr) {
    return this.endNodeList.remove(addr);
  }

  HashSet<Integer> getEndNodes() {
    return this.endNodeList;
  }

  boolean addHub(Node node) {
    return this.hubList.add(node);
  }

  boolean removeHub(Node node) {
    return this.hubList.remove(node);
  }

  HashSet<Node> getHubs() {
    return this.hubList;
  }

  /**
   * The node's id is appended on entry and removed if the branch fails, so on success the path
   * runs from the start node to the node next to dest. visitedList stops cycles.
   */
  boolean searchPath(int dest, HashSet<Node> visitedList, LinkedList<Integer> path) {
    visitedList.add(this);
    path.addLast(this.id());

    if (this.endNodeList.contains(dest)) {
      return true;
    }
    for (Node node : this.hubList) {
      if (!visitedList.contains(node)) {
        if (node.searchPath(dest, visitedList, path) == true) {
          return true;
        }
      }
    }
    path.removeLast();

    return false;
  }
}
