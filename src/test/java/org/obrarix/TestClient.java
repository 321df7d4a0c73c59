package org.obrarix;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

/**
 * A player's connection for tests: sends client messages and reads the server's messages.
 */
public final class TestClient implements Closeable {
	private final Socket socket;
	private final InputStream in;

	public TestClient(int port) throws IOException {
		this.socket = new Socket("localhost", port);
		this.in = socket.getInputStream();
	}

	/** Sends a message: a String field is written as a readStr string, an Integer as VL64, a Boolean as A/@ . */
	public void send(int id, Object... fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(Base64Encoding.encodeInt(id, 2));
		for (Object field : fields) {
			if (field instanceof String) {
				byte[] bytes = ((String) field).getBytes();
				// The prefix counts bytes in the platform charset, not characters.
				body.write(Base64Encoding.encodeInt(bytes.length, 2));
				body.write(bytes);
			} else if (field instanceof Boolean) {
				body.write((Boolean) field ? 'A' : '@');
			} else {
				body.write(WireEncoding.encodeInt((Integer) field));
			}
		}
		// The length covers the 2-character id as well as the fields.
		socket.getOutputStream().write(Base64Encoding.encodeInt(body.size(), 3));
		socket.getOutputStream().write(body.toByteArray());
	}

	/** Sends bytes as they are. */
	public void sendRaw(byte[] bytes) throws IOException {
		socket.getOutputStream().write(bytes);
	}

	/** Enters a room (391, 390, 126) and waits until the user is placed in it. */
	public void enterRoom(int roomId) throws IOException {
		send(391, roomId, "");
		send(390);
		send(126);
		// Only the first 34 is awaited; its content is not checked.
		receive(34);
	}

	/** Returns the body of the next message with this id, skipping others; fails after 5 seconds. */
	public String receive(int id) throws IOException {
		String body = receive(id, 5000);
		if (body == null) {
			throw new AssertionError("no message " + id + " received");
		}
		return body;
	}

	/** Returns the body of the next message with this id within the time, or null (also when the connection ends). */
	public String receive(int id, int millis) throws IOException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Math.max(1, ...) is needed because a timeout of 0 would block without limit.
			socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
			try {
				String msg = readMessage();
				if (msg == null) {
					return null;
				}
				// Messages with other ids are discarded, so a later receive cannot see them.
				if (Base64Encoding.decodeInt(msg.substring(0, 2).getBytes()) == id) {
					return msg.substring(2);
				}
			} catch (SocketTimeoutException ex) {
				return null;
			}
		}
		return null;
	}

	/** Returns true when the server has closed the connection within the time. */
	public boolean closedWithin(int millis) throws IOException {
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				if (readMessage() == null) {
					return true;
				}
			}
		} catch (SocketTimeoutException ex) {
		} catch (IOException ex) {
			return true;
		}
		return false;
	}

	private String readMessage() throws IOException {
		ByteArrayOutputStream msg = new ByteArrayOutputStream();
		int b;
		// Byte 1 ends each message; -1 means the stream has ended.
		while ((b = in.read()) != 1) {
			if (b == -1) {
				return null;
			}
			msg.write(b);
		}
		return msg.toString();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
