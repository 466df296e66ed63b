package org.welnolio.morihit.ns.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/*
 * A socket with buffered data streams over it, used for the
 * command connections between the stubs and the server.
 */
public class DataStreamSocket {
	private final Socket sock;

	public final DataInputStream in;
	public final DataOutputStream out;

	public DataStreamSocket(Socket sock) throws IOException {
		this.sock = sock;
		this.in = new DataInputStream(
				new BufferedInputStream(sock.getInputStream()));
		this.out = new DataOutputStream(
				new BufferedOutputStream(sock.getOutputStream()));
	}

	public void close() {
		try {
			sock.close();
		} catch (IOException e) { ; }
	}
}
