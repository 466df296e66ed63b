/*
 * Serves one simulated socket on its own thread: the loop reads int command codes from the stub
 * stream and dispatches them, and CLOSE and SOFT_CLOSE end the loop. Handlers read their arguments
 * from the same stream and, where a reply is due, write int results and flush.
 */
package org.welnolio.morihit.ns.core;

import java.io.IOException;

/*
 * NSSocket delegate class to use multi-threading efficiently.
 * Each NSDelegate and NSSocket functions are dealt with a
 * different thread (more accurately, a LWP).
 * 
 * Each NSDelegate and NSSocket objects have one-to-one 
 * correspondence.
 */
class NSDelegate extends Thread {
	
	private final NSSocket sock;
	private final DataStreamSocket stubSock;
	
	NSDelegate(NSSocket sock, DataStreamSocket stubSock) {
		this.sock = sock;
		this.stubSock = stubSock;
	}

	@Override
	public void run() {
		int cmd;
		boolean loop = true;
		while (loop) {
			try {
				cmd = stubSock.in.readInt();
			} catch (IOException e) {
				// A broken stream is handled as CLOSE, which releases both sides and ends the
				// thread.
				cmd = NSCommand.CLOSE;
			}
			switch (cmd) {
			case NSCommand.SET_REUSE_ADDR:
				setReuseAddr();
				break;

			case NSCommand.BIND:
				bind();
				break;

			case NSCommand.CLOSE:
				close();
				loop = false;
				break;
			
			case NSCommand.SOFT_CLOSE:
				softClose();
				loop = false;
				break;
				
			case NSCommand.JOIN_GROUP:
				joinGroup();
				break;
				
			case NSCommand.SEND_DATAGRAM:
				sendDatagram();
				break;

			case NSCommand.RECV_DATAGRAM:
				recvDatagram();
				break;
				
			case NSCommand.ACCEPT:
				accept();
				break;
				
			case NSCommand.CONNECT:
				connect();
				break;
				
			case NSCommand.ACCEPT_CONNECTION:
				acceptConnection();
				break;
			
			case NSCommand.AVAILABLE:
				available();
				break;
				
			case NSCommand.SEND:
				send();
				break;
			
			case NSCommand.RECV:
				recv();
				break;
				
			default:
				throw new RuntimeException("unknown command (code=" + cmd + ")");
			}
		}
	}
	
	void setReuseAddr() {
		try {
			boolean on;
			// Any nonzero int turns reuse on.
			if (stubSock.in.readInt() == 0) {
				on = false;
			} else {
				on = true;
			}
			sock.setReuseAddr(on);
		} catch (IOException e) {
			Debug.connectionWarning(e);
			close();
		}
	}
	
	void bind() {
		try {
			int addr = stubSock.in.readInt();
			int port = stubSock.in.readInt();
			NSSocketAddress sa = new NSSocketAddress(addr, port);
			// Port 0 requests an automatic port, and the stub gets two ints: 0, then the port
			// actually bound. Any other port gets a single int, 0 on success or 1 on failure, so
			// the stub must know which form to read.
			if (port == 0) {
				// the bound port is sent back to the stub
				sock.bind(sa);
				stubSock.out.writeInt(0);
				stubSock.out.writeInt(sock.getBindAddr().getPort());
			} else {
				if (sock.bind(sa)) {
					stubSock.out.writeInt(0);
				} else {
					stubSock.out.writeInt(1);
				}
			}
			stubSock.out.flush();
		} catch (IOException e) {
			// A stream error closes both the stub stream and the simulated socket.
			Debug.connectionWarning(e);
			close();
		}
	}
	
	void close() {
		stubSock.close();
		sock.close();
	}
	
	/**
	 * Closes the simulated socket but keeps the stub stream open, passing it to
	 * NSCore.renewSocket, which reads the next command and builds a new socket on the same
	 * connection; this thread still ends.
	 */
	void softClose() {
		sock.close();
		NSCore.getInstance().renewSocket(stubSock);
	}
	
	void joinGroup() {
		throw new UnsupportedOperationException();
	}
	
	void sendDatagram() {
		throw new UnsupportedOperationException();
	}
	
	void recvDatagram() {
		throw new UnsupportedOperationException();
	}
	
	void accept() {
		throw new UnsupportedOperationException();
	}
	
	void connect() {
		throw new UnsupportedOperationException();
	}
	
	void acceptConnection() {
		throw new UnsupportedOperationException();
	}
	
	void available() {
		throw new UnsupportedOperationException();
	}
	
	void send() {
		throw new UnsupportedOperationException();
	}
	
	void recv() {
		throw new UnsupportedOperationException();
	}
}
