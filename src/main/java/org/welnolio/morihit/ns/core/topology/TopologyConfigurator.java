/*
 * Reads a link list from a file and applies it as nodes appear. load records each link in both
 * directions and creates each hub named in the list, and configureNode connects a newly added node
 * to its recorded neighbours. A node with no recorded links joins the default hub when autoConnect
 * is on, which it is initially.
 */
package org.welnolio.morihit.ns.core.topology;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

import org.welnolio.morihit.ns.core.Debug;
import org.welnolio.morihit.ns.core.NSCore;

class TopologyConfigurator {
  private static final String defaultHubName = "[hub0]";

  private final HashMap<String, HashSet<String> > list;
  private boolean autoConnect;

  TopologyConfigurator() {
    this.list = new HashMap<String, HashSet<String> >();
    this.autoConnect = true;
  }

  boolean getAutoConnect() {
    return this.autoConnect;
  }
  void setAutoConnect(boolean b) {
    this.autoConnect = b;
  }

  /**
   * A connect to a node not yet added fails, and the link is made when that node is configured,
   * since links are recorded both ways. The default hub's own entry is an empty set, so it never
   * links to itself.
   */
  void configureNode(String name0) {
    HashSet<String> set = this.list.get(name0);
    if (set == null) {
      if (getAutoConnect() == true) {
        NSCore.getTopologyManager().connect(name0, defaultHubName);
      }
    } else {
      for (String name1: set) {
        NSCore.getTopologyManager().connect(name0, name1);
      }
    }
  }

  private void register(String key, String value) {
    HashSet<String> set = this.list.get(key);
    if (set == null) {
      set = new HashSet<String>();
      this.list.put(key, set);
    }
    set.add(value);
  }

  void load(String filename) throws FileNotFoundException {
    try {
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename))); // throws FileNotFoundException
      String line;
      String[] columns;
      int num = 0;
      Debug.report("loading " + filename);
      try {
        while ((line = in.readLine()) != null) {
          num++;
          // Lines that readTwoColumn cannot split are reported and skipped, as are self-links.
          if (line.equals("") || line.startsWith("#")) continue;
       	  columns = TopologyManager.readTwoColumn(line);
          if (columns == null) {
            Debug.report(filename + ": format error (line=" + num + ")");
            continue;
          }
          if (columns[0].equals(columns[1])) {
            continue;
          }
          register(columns[0], columns[1]);
          register(columns[1], columns[0]);
        }
      } catch (IOException e) {
        // A read error ends parsing, but the links read so far are kept.
        Debug.warning(e);
      } finally {
        try { in.close(); } catch (IOException e) {}
      }
    } catch (FileNotFoundException e) { // from `new FileInputStream(...)`
      // The finally block below still runs, so the default hub is created even when the file is
      // missing.
      throw e;
    } finally {
      // make sure the default hub always exists
      if (this.list.get(defaultHubName) == null) {
        this.list.put(defaultHubName, new HashSet<String>());
      }
      // construct hubs
      for (String name: list.keySet()) {
        if (TopologyManager.isHub(name)) {
          // addHub also runs configureNode for the hub, so its links to hubs created earlier in
          // this loop are made at this point.
          NSCore.getTopologyManager().addHub(name);
        }
      }
    }
  }
}
