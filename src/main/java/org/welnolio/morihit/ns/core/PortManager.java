/*
 * Tracks which simulated port numbers are bound, with reference counts for ports that may be
 * shared. Every method locks the same list, so choosing, claiming and releasing ports happen one
 * at a time. Each successful bindUnusedPort or bindPort is undone by one releasePort.
 */
package org.welnolio.morihit.ns.core;

import java.util.ArrayList;

public class PortManager {
  /**
   * One bound port; referenceCounter counts the binds sharing it and starts at 1 for the first
   * one.
   */
  class BoundPort {
    final int port;
    final boolean reuse;
    int referenceCounter;

    BoundPort(int port, boolean reuse) {
      this.port = port;
      this.reuse = reuse;
      this.referenceCounter = 1;
    }
  };

  private final ArrayList<BoundPort> boundPortList = new ArrayList<BoundPort>();

  public PortManager() {
    // Seeding 32799 as a non-reusable binding makes automatic allocation start at 32800 and makes
    // bindPort refuse 32799.
    boundPortList.add(new BoundPort(32799, false));
  }

  private BoundPort searchBoundPort(int port) {
    synchronized (boundPortList) {
      int size = boundPortList.size();
      for (int i = 0; i < size; i++) {
        BoundPort boundPort = boundPortList.get(i);
        if (boundPort.port == port) {
          return boundPort;
        }
      }
      return null;
    }
  }

  private int searchBoundPortMax() {
    synchronized (boundPortList) {
      int size = boundPortList.size();
      int max = -1;
      for (int i = 0; i < size; i++) {
        BoundPort boundPort = boundPortList.get(i);
        if (boundPort.port > max) {
          max = boundPort.port;
        }
      }
      return max;
    }
  }

  @SuppressWarnings("unused")
  private void printBoundPorts() {
    synchronized (boundPortList) {
      int size = boundPortList.size();
      System.out.print("[");
      for (int i = 0; i < size; i++) {
        System.out.print(boundPortList.get(i).port + ", ");
      }
      System.out.println("]");
    }
  }

  /**
   * Returns one above the highest bound port. Once 65535 is taken, it scans upward from 32800 for
   * the first gap: with {32799, 32800, 65535} it picks 32801. It throws IllegalStateException when
   * 32800 to 65535 are all bound.
   */
  int bindUnusedPort(boolean reuse) {
    synchronized (boundPortList) {
      int max = searchBoundPortMax();
      if (65535 <= max) {
        // the highest port is in use: take the lowest unused one
        max = 32799;
        while (searchBoundPort(max + 1) != null) {
          if (65535 <= ++max) {
            throw new IllegalStateException();
          }
        }
      }
      boundPortList.add(new BoundPort(++max, reuse));
      return max;
    }
  }

  boolean bindPort(int port, boolean reuse) {
    if (0 < port && 65535 >= port) {
      synchronized (boundPortList) {
        BoundPort boundPort = searchBoundPort(port);
        if (boundPort == null) {
          boundPortList.add(new BoundPort(port, reuse));
          return true;
        } else {
          // A port is shared only when both the existing binding and the new one allow reuse, and
          // the counter records the extra owner.
          if (boundPort.reuse && reuse) {
            boundPort.referenceCounter++;
            return true;
          } else {
            return false;
          }
        }
      }
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * The entry is dropped when its count reaches zero, and releasing a port that is not bound
   * throws IllegalStateException.
   */
  void releasePort(int port) {
    synchronized (boundPortList) {
      int size = boundPortList.size();
      for (int i = 0; i < size; i++) {
        BoundPort boundPort = boundPortList.get(i);
        if (boundPort.port == port) {
          if (--boundPort.referenceCounter == 0) {
            boundPortList.remove(i);
          }
          return;
        }
      }
      throw new IllegalStateException();
    }
  }
}
