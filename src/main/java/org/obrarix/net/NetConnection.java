package org.obrarix.net;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.obrarix.core.Logger;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.util.Base64Encoding;
import org.obrarix.util.CrossdomainPolicy;

/**
 * Player connection endpoint for NetWorker. Each connected player has exactly one NetConnection.
 */
public final class NetConnection {
	
	// ---------
	// CONSTANTS
	// ---------
	
	/** Maximum bytes which we will try to read at once. */
	private static final int READBUFFER_SIZE = 1024;
	
	/** Maximum bytes which can be queued for sending at once. */
	private static final int SENDBUFFER_SIZE = 4096;
	
	
	
	// ---------
	// CALLBACKS
	// ---------
	public interface ConnectionHandler {
		/**
		 * Called on the NetWorker thread that read the bytes.
		 */
		void onNetNewMessage(ClientMessage msg);
		void onNetClose(String cause);
	}
	
	
	
	// ---------
	// ATTRIBUTES
	// ---------
	
	/** The socket channel connected to players. */
	private SocketChannel channel;
	
	/** The selection key which is listening on this connection. Used to modify interestOps. */
	private SelectionKey key;
	
	/** Indicator that goes <b>true</b> when this socket is closed. */
	private boolean closed;
	
	/** The worker this connection is assigned to. */
	private NetWorker worker;
	
	/** The handler implementing ConnectionHandler. */
	private ConnectionHandler handler;
	
	/**
	 * Length of the incoming Habbo message whose body has not been read completely yet.<br /><br />
	 * Equals <code>0</code> until a message header has been read.
	 */
	private int msgFullLength;
	
	/** Buffer for reading bytes. */
	private ByteBuffer readBuffer;
	
	/** Buffer for sending bytes. */
	private ByteBuffer sendBuffer;
	
	
	
	// ---------
	// CONSTRUCTION
	// ---------
	
	public NetConnection(SocketChannel channel) {
		// The key, buffers and worker exist only after assignWorker(). Until then, onRead() and
		// onWrite() fail with NullPointerException.
		this.channel = channel;
	}

	
	
	// ---------
	// CONNECTION INTERFACE
	// ---------
	
	/**
	 * Closes the player's socket, does not work when the socket is already closed.
	 */
	public void closeSocket() {
		if (!this.closed) {
			// The flag makes repeated calls no-ops, so the worker load is decremented only once.
			// The buffers are nulled so that onWrite() returns early.
			this.closed = true;
			this.readBuffer = null;
			this.sendBuffer = null;
			
			// Unregister socket on the NetWorker
			if (this.worker != null) this.worker.unregister(this);
			
			// Close socket
			try {
				this.channel.close();
			}
			
			// Could not close socket, notify in log
			catch (IOException ex) {
				Logger.getInstance().error("NetConnection", "Failed to close socket.", ex);
			}
		}
	}

	/**
	 * Calls closeSocket() and then propagates the cause of this event to this socket's handler.
	 * @param cause
	 */
	public void close(String cause) {
		// The handler is notified on every call, even when the socket was already closed.
		this.closeSocket();
		
		// Notify the handler that this user's connection has been closed
		if (this.handler != null) this.handler.onNetClose(cause);
	}
	
	/**
	 * Assigns a NetWorker to this socket.
	 * @param worker
	 * @param selector Selector which NetWorker will use, for registering this socket's selection key.
	 * @return
	 */
	public boolean assignWorker(NetWorker worker, Selector selector) {
		try {
			this.channel.configureBlocking(false);
			// The attachment lets NetWorker get this connection back through key.attachment().
			this.key = channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE, this);
			// Direct buffers: 1024 bytes for reading and 4096 bytes for queued output.
			this.readBuffer = ByteBuffer.allocateDirect(READBUFFER_SIZE);
			this.sendBuffer = ByteBuffer.allocateDirect(SENDBUFFER_SIZE);
		} catch (IOException ex) {
			// worker stays null, so closeSocket() does not decrement a load that was never
			// counted.
			return false;
		}
		
		this.worker = worker;
		return true;
	}
	
	/**
	 * Places an array of bytes in the queue for sending to this player.<br /><br />
	 * All queued data will be send at once, as soon as the socket's loop can
	 * flush all the data to our client.
	 * @param data Bytes to send.
	 */
	public void send(byte[] data) {
		// Add data to the NIO write queue
		try {
			// Closing the channel cancels the key, so after closeSocket() this check skips the
			// nulled buffer. A null key before assignWorker() throws and is logged below.
			if (this.key.isValid()) {
				synchronized(this.sendBuffer) {
					// Data larger than the free space (4096 minus bytes already queued) throws
					// BufferOverflowException, and nothing of it is queued.
					this.sendBuffer.put(data);
					
					// Let SelectionKey know that data needs to be written
					this.key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
				// Wakes the worker's select() so it sees the new write interest.
				this.key.selector().wakeup();
			}
		}
		catch (Exception ex) {
			Logger.getInstance().error(this.handler, String.format("Error enqueing %d bytes of data for sending, packet too large?", data.length), ex);
		}
	}
	
	

	// ---------
	// NIO CALLBACKS
	// ---------
	
	/**
	 * Writes the queued bytes to the socket channel.
	 */
	public void onWrite() throws IOException {
		// The buffer is gone once the connection is closed
		ByteBuffer sendBuffer = this.sendBuffer;
		// A local copy, because closeSocket() may null the field from another thread.
		if (sendBuffer == null) return;
		
		synchronized(sendBuffer) {
			// Interest drops to READ and is restored only if bytes remain, so the selector does
			// not keep reporting writability with nothing to send.
			this.key.interestOps(SelectionKey.OP_READ);
			sendBuffer.flip();
			
			// Write as many bytes as the channel accepts
			channel.write(sendBuffer);
			
			// Example: 4096 queued and 1000 written leaves 3096 bytes moved to the front, and new
			// data is appended after them.
			if (sendBuffer.hasRemaining()) {
				// Keep the unsent bytes at the beginning of the buffer
				sendBuffer.compact();
				
				// Otherwise, let SelectionKey know that it can write later
				this.key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			} else sendBuffer.clear();
		}
	}
	
	/**
	 * Reads available bytes from the socket channel and passes each complete message to the handler.
	 * @return <i>false</i> if nothing could be read or the message length is invalid.
	 * @throws IOException If an error occurs while reading bytes from the channel.
	 */
	public boolean onRead() throws IOException {
		// -1 means end of channel (socket was closed), 0 means nothing was read.
		int read = channel.read(this.readBuffer);
		// NetWorker closes the connection whenever this returns false, including when 0 bytes were
		// read.
		if (read <= 0) return false;
		
		this.readBuffer.flip();
		while(this.readBuffer.hasRemaining()) {
			// Have we not yet got the next paket's 3 byte header? (contains length)
			if (this.msgFullLength == 0) {
				// Wait for the rest of a header cut off by this read
				if (this.readBuffer.remaining() < 3) break;
				
				// Read message length
				byte[] header = new byte[3];
				// A header split across reads stays in the buffer until 3 bytes are available.
				// After decoding, a length outside 1 to 1024 returns false, because a longer body
				// could never fit the 1024-byte read buffer.
				this.readBuffer.get(header);
				
				// Client requesting policy file?
				if (header[0] != '@') {
					// Send policy file, then jump out of loop
					Logger.getInstance().debug(this.handler, "requesting policy file");
					// The rest of the buffer is discarded. Returning true keeps the connection
					// open.
					this.send(CrossdomainPolicy.getXml().getBytes());
					this.readBuffer.clear();
					return true;
				}
				
				// Decode length from the header
				this.msgFullLength = Base64Encoding.decodeInt(header);
				
				// Disconnect if packet size has invalid size
				if (this.msgFullLength <= 0 || this.msgFullLength > READBUFFER_SIZE) return false;
			}
			
			// We have (more than) enough bytes for the entire message
			if (this.readBuffer.remaining() >= this.msgFullLength) {
				// Copy just enough bytes from buffer to make a new ClientMessage
				byte[] bytes = new byte[this.msgFullLength];
				// Example: a length of 10 with 25 bytes remaining consumes 10 bytes and leaves 15
				// for the next header in this loop.
				this.readBuffer.get(bytes);
				
				// Forget current length (on next read, we need first to read a new length)
				this.msgFullLength = 0;
				
				// Wrap up all these bytes in a new ClientMessage
				ClientMessage msg = new ClientMessage(bytes, bytes.length);
				
				// Enqueue the message for processing on another thread
				this.handler.onNetNewMessage(msg);
			}
			
			// Message body incomplete, wait for more bytes
			else break;
		}
		
		// All bytes were consumed, reset the buffer
		if (!this.readBuffer.hasRemaining()) this.readBuffer.clear();
		
		// If we're missing some bytes of the message or its header, move the rest of the buffer to the beginning for the next round
		else this.readBuffer.compact();
		
		// msgFullLength survives across calls, so a body split over several reads is not parsed
		// again as a header.
		return true;
	}
	

	
	// ---------
	// UTILITY
	// ---------
	
	/**
	 * Returns the client's IP address.
	 * @return
	 */
	public String getIpAddress() {
		return this.channel.socket().getInetAddress().getHostAddress();
	}
	
	/**
	 * Returns <i>true</i> if the connection has been closed.
	 * @return
	 */
	public boolean closed() {
		return closed;
	}
	
	/**
	 * Returns the handler of this connection.
	 * @return
	 */
	public ConnectionHandler getHandler() {
		return handler;
	}

	/**
	 * Sets the handler of this connection.
	 * @param handler
	 */
	public void setHandler(ConnectionHandler handler) {
		this.handler = handler;
	}
	
}
