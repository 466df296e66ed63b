/*
 * Runs a listener thread that binds a TCP server socket on the given port, disables Nagle's
 * algorithm on each accepted connection and queues it in an unbounded blocking queue, from which
 * take() hands connections out in arrival order.
 */
package org.welnolio.morihit.ns.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

class AcceptQueue extends Thread {

	private int port;
	private final LinkedBlockingQueue<Socket> acceptQueue;
	
	AcceptQueue(int port) {
		this.port = port;
		acceptQueue = new LinkedBlockingQueue<Socket>();
	}

	@Override
	public void run() {
		try {
			ServerSocket ssock = new ServerSocket();
			ssock.setReuseAddress(true);
			ssock.bind(new InetSocketAddress(port));
			while (true) {
				Socket sock = ssock.accept();
				try {
					sock.setTcpNoDelay(true);
				} catch (IOException e) {
					// only this connection is lost
					sock.close();
					continue;
				}
				acceptQueue.offer(sock);
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	/**
	 * Blocks until a connection is queued; an interrupt is logged and the wait resumes, so null is
	 * never returned.
	 */
	Socket take() {
		Socket sock = null;
		while (sock == null) {
			try {
				sock = acceptQueue.take();
			} catch (InterruptedException e) {
				Debug.warning(e);		
			}
		}
		return sock;
	}
}
