/*
 * Accepts TCP connections on the loopback address and runs each received line as a remote command.
 * start() binds the socket and spawns a daemon thread running run(), so start() must succeed
 * before run() can use the socket. run() gives every accepted client its own thread in serve().
 * serve() splits each line into a name and a payload, looks the name up in RemoteCmdRegistry and
 * calls that handler.
 */
package org.obrarix.remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.obrarix.core.Logger;

/**
 * Receives the remote commands of the hotel's website on a localhost port, one command a line:
 * <code>name payload</code>, handed to the handler that the RemoteCmdRegistry holds for the name.
 */
public final class RemoteListener implements Runnable {
	private final int port;
	private ServerSocket listener;

	public RemoteListener(int port) {
		this.port = port;
	}

	/** Binds the port on localhost and starts the listener thread. */
	public boolean start() {
		try {
			// The backlog is 50 pending connections; binding to the loopback address limits
			// clients to the same host.
			this.listener = new ServerSocket(this.port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException ex) {
			Logger.getInstance().error("RemoteListener", String.format("Could not start listening on TCP port %d!", this.port), ex);
			return false;
		}
		Thread thread = new Thread(this, "RemoteListener (TCP/" + this.port + ")");
		// As a daemon, this thread does not keep the JVM running by itself.
		thread.setDaemon(true);
		thread.start();
		Logger.getInstance().info("RemoteListener", String.format("Listening for remote commands on localhost TCP port %d.", this.port));
		return true;
	}

	public void run() {
		while (true) {
			try {
				Socket client = this.listener.accept();
				new Thread(() -> serve(client), "RemoteConnection").start();
			} catch (IOException ex) {
				// An accept failure is logged and the loop keeps accepting; the loop has no exit.
				Logger.getInstance().error("RemoteListener", "Failed accepting a connection.", ex);
			}
		}
	}

	private void serve(Socket client) {
		// try-with-resources closes the reader and the socket when the client disconnects or
		// reading throws.
		try (client; BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
			String line;
			while ((line = in.readLine()) != null) {
				// Limit 2 splits at the first space only: "give 5 gems" yields name "give" and
				// payload "5 gems"; a line with no space yields one element, and the payload
				// becomes "".
				String[] cmd = line.split(RemoteCommandHandler.ARG_DELIMITER, 2);
				RemoteCommandHandler handler = RemoteCmdRegistry.get().lookup(cmd[0]);
				if (handler == null) {
					Logger.getInstance().warning("RemoteListener", String.format("No handler for remote command \"%s\".", cmd[0]));
					continue;
				}
				try {
					handler.handle(cmd.length > 1 ? cmd[1] : "");
				} catch (Exception ex) {
					// A handler exception is logged with the whole line, and reading goes on with
					// the next line.
					Logger.getInstance().error("RemoteListener", String.format("Error handling \"%s\".", line), ex);
				}
			}
		} catch (IOException ex) {
		}
	}
}
