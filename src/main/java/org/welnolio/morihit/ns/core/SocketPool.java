/*
 * Keeps idle data-stream sockets for reuse and, on its own thread, closes those pooled longer than
 * a minute. add and remove both work at the head, so the most recently pooled socket is handed out
 * first.
 */
package org.welnolio.morihit.ns.core;

import java.util.Iterator;
import java.util.LinkedList;

public class SocketPool extends Thread {
  private static final long gcInterval = 1 * 60 * 1000;
  private static final long expirationTime = 1 * 60 * 1000;
  private final LinkedList<PooledSocket> socketStack = new LinkedList<PooledSocket>();

  @Override
  public void run() {
    while (true) {
      try {
        // An interrupt only cuts the wait short, and the sweep then runs at once.
        sleep(gcInterval);
      } catch (InterruptedException ex) {
      }
      runGC();
    }
  }

  private void runGC() {
    long currentTime = System.currentTimeMillis();
    synchronized (socketStack) {
      Iterator<PooledSocket> it = this.socketStack.iterator();
      while (it.hasNext()) {
        PooledSocket psock = it.next();
        // Age is measured from when the socket entered the pool.
        long elapsedTime = currentTime - psock.getStartTime();
        if (elapsedTime > expirationTime) {
          it.remove();
          psock.getSocket().close();
        }
      }
    }
  }

  public void add(DataStreamSocket sock) {
    synchronized (socketStack) {
      this.socketStack.addFirst(new PooledSocket(sock, System.currentTimeMillis()));
    }
  }

  public DataStreamSocket remove() {
    synchronized (socketStack) {
      if (this.socketStack.size() > 0) {
        return this.socketStack.removeFirst().getSocket();
      } else {
        return null;
      }
    }
  }
}
