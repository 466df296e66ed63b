package org.welnolio.morihit.ns.core.topology;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.welnolio.morihit.ns.core.AddLinkEvent;
import org.welnolio.morihit.ns.core.AddNodeEvent;
import org.welnolio.morihit.ns.core.NSCore;
import org.welnolio.morihit.ns.core.NSSocketAddress;
import org.welnolio.morihit.ns.core.RemoveLinkEvent;
import org.welnolio.morihit.ns.core.RemoveNodeEvent;

/**
 * This class manages the topology-information of the simulation network.  This
 * class provides a set of interfaces to modify/access the topology
 * information.  Note that this class does not provide any functions to
 * actually add/remove socket/connection objects to/from the simulation
 * network.
 */
public class TopologyManager {
  /**
   * Configurator that connects newly added nodes according to the loaded
   * topology configuration.
   */
  private final TopologyConfigurator topologyConfigurator;

  /**
   * Graph of end-nodes and hubs of the simulation network.  It provides
   * functions to search for routing paths between a pair of end-nodes.
   */
  private final NodeList nodeList;

  /**
   * This method examines whether the specified name represents the hub status
   * of the corresponding node or not.  This class defaultly treats a name,
   * which starts and ends with "[" and "]", respectively, as a hub.
   *
   * @param name a set of characters representing a hub
   *
   * @return <code>true</code> if the specified name represents a hub;
   * <code>false</code> otherwise
   *
   */
  public static boolean isHub(String name) {
    return name.startsWith("[") && name.endsWith("]");
  }

  /**
   * This method returns an array of strings including two items, from the
   * specified line.  This class treats each line as <i>a set of two column-
   * values separated by a space</i>, where each column-value can be quoted
   * with double-quotations in the case where it contains spaces.
   *
   * @param line a line representing <i>a set of two column-values
   * separated by a space</i>
   *
   * @return <code>null</code> if the specified line does not treated as a pair
   * of column-values; otherwise, an array of strings each representing a
   * column-value
   *
   */
  public static String[] readTwoColumn(String line) {
    String[] columns = new String[2];
    StringTokenizer st = new StringTokenizer(line, " ");
    for (int i = 0; i < 2; i++) {
      if (st.hasMoreTokens() == false) {
        return null;
      }
      columns[i] = st.nextToken();
      if (columns[i].startsWith("\"")) {
        while (columns[i].endsWith("\"") == false && st.hasMoreTokens() == true) {
          String token = st.nextToken();
          columns[i] += " " + token;
        }
        if (columns[i].endsWith("\"") == true && columns[i].length() > 2) {
          columns[i] = columns[i].substring(1, columns[i].length() - 1);
        } else {
          return null;
        }
      }
    }
    return columns;
  }

  public TopologyManager() {
    this.nodeList = new NodeList();
    this.topologyConfigurator = new TopologyConfigurator();
  }

  /**
   * This method loads a topology from the specified configuration file.
   *
   * @param filename configuration file for this network
   *
   */
  public void load(String filename) throws FileNotFoundException {
    this.topologyConfigurator.load(filename);
  }

  /**
   * This method returns <code>true</code> if AutoConnect flag is enabled;
   * <code>false</code> otherwise.
   */
  public boolean getAutoConnect() {
    return this.topologyConfigurator.getAutoConnect();
  }

  /**
   * This method sets the AutoConnect flag to the specified value.
   */
  public void setAutoConnect(boolean b) {
    this.topologyConfigurator.setAutoConnect(b);
  }

  /**
   * This method adds the specified end-node specified by the associated
   * address to the simulation network and connects it according to the
   * topology configuration.  Adding an end-node that already exists throws
   * <code>IllegalStateException</code>.
   */
  public void addEndNode(int addr) {
    int id = this.nodeList.addEndNode(addr);
    String strAddr = NSSocketAddress.addrToString(addr);
    String name = NSCore.getAddressToNameMap().resolve(addr);
    String label = strAddr;
    if (strAddr.equals(name) == false) {
      label += "(" + name + ")";
    }
    NSCore.getVisualizer().offerEvent(new AddNodeEvent(label, id, false));
    this.topologyConfigurator.configureNode(name);
  }

  /**
   * This method removes the specified end-node associated with the specified
   * address from the simulation network.  Note that any connected node is
   * automatically disconnected when it is removed.
   *
   * @param addr address of an end-node to remove
   *
   */
  public void removeEndNode(int addr) {
    ArrayList<Integer> idList = nodeList.removeEndNode(addr);
    NSCore.getVisualizer().offerEvent(new RemoveNodeEvent(idList.get(0)));
    for (int i = 1; i < idList.size(); i++) {
      NSCore.getVisualizer().offerEvent(new RemoveLinkEvent(idList.get(0), idList.get(i)));
    }
  }

  /**
   * This method adds a hub specified by name.  Note that connecting a node to
   * a hub requires to add the hub in advance.  This class does not provide any
   * hub object that is able to simulate a particular data-relaying device such
   * as hubs, switches, and routers.
   */
  public void addHub(String name) {
    int id = this.nodeList.addHub(name);
    NSCore.getVisualizer().offerEvent(new AddNodeEvent(name, id, true));
    this.topologyConfigurator.configureNode(name);
  }

  /**
   * This method establishes a connection between a pair of nodes, each
   * identified by the specified name.  The connection is a link between two
   * hubs, two end-nodes, or an end-node and a hub.  No connection is
   * established if any of the named nodes is not found.
   *
   * @param name0 name representing an address of a hub or an end-node
   *
   * @param name1 name representing an address of a hub or an end-node
   *
   * @return <code>true</code> if the connection is successfully established;
   * <code>false</code> otherwise
   *
   */
  boolean connect(String name0, String name1) {
    int ids[] = null;
    if (isHub(name0) && isHub(name1)) {
      ids = nodeList.connect(name0, name1);
    } else if (isHub(name0) == false && isHub(name1) == false) {
      Integer addr0 = NSCore.getAddressToNameMap().resolve(name0);
      Integer addr1 = NSCore.getAddressToNameMap().resolve(name1);
      if (addr0 != null && addr1 != null) {
        ids = nodeList.connect(addr0, addr1);
      }
    } else {
      String hubName;
      Integer addr;
      if (isHub(name0) == true) {
        hubName = name0;
        addr = NSCore.getAddressToNameMap().resolve(name1);
      } else {
        hubName = name1;
        addr = NSCore.getAddressToNameMap().resolve(name0);
      }
      if (addr != null) {
        ids = nodeList.connect(addr, hubName);
      }
    }
    if (ids != null) {
      NSCore.getVisualizer().offerEvent(new AddLinkEvent(ids[0], ids[1]));
      return true;
    } else {
      return false;
    }
  }

  /**
   * This method returns <code>true</code> if a routing-path exists between
   * the pair of end-nodes specified by the associated address; otherwise
   * returns <code>false</code>.
   *
   * @param from address of the sender end-node
   *
   * @param to address of the receiver end-node
   *
   */
  public boolean existsPath(int from, int to) {
    return nodeList.searchPath(from, to) != null;
  }

  /**
   * This method returns an array of integers, each representing the id of
   * an end-node or a hub.  This array represents the ordered list of nodes
   * that appear on a routing-path between the pair of end-nodes specified by
   * the associated address.
   *
   * @param from address of the sender end-node
   *
   * @param to address of the receiver end-node
   *
   * @return <code>null</code> if no routing-path exists between the pair of
   * end-nodes; otherwise, the array of nodes representing the ordered list of
   * nodes that appear on the routing-path
   *
   */
  public int[] searchPath(int from, int to) {
    LinkedList<Integer> path = nodeList.searchPath(from, to);
    if (path == null) {
      return null;
    }
    int array[] = new int[path.size()];
    int i = 0;
    for (int id: path) {
      array[i++] = id;
    }
    return array;
  }
}
