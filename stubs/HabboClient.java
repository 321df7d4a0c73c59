// A stand-in for the old Habbo Flash client (which can't be had): a console client for trying the
// server's jobs by hand. Run it as: java stubs/HabboClient.java [host] [port]   (default localhost 30000)
//
// Each line of standard input is one client message: the message id (decimal), then optional fields
// separated by '|', each one of
//   s:text   a string (2 base64 chars of byte length, then the bytes), as read by readStr
//   i:123    a VL64 int, as read by readInt
//   b:12     a 2-char base64 int, as read by readFixedInt
//   t:text   raw text, appended as it is
// e.g. "415|s:myticket" or "391|i:5|s:". Other lines: "# ..." is a comment, "sleep N" waits N ms,
// "raw text" sends the text as it is followed by a NUL byte (e.g. "raw <policy-file-request/>").
// Each server message is printed as "<id> <body>", with control bytes shown as [n].

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HabboClient {

	private static volatile boolean closing = false;

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 30000;
		Socket socket;
		try {
			socket = new Socket(host, port);
		} catch (IOException e) {
			System.err.println("cannot connect to " + host + ":" + port + ": " + e.getMessage());
			System.exit(1);
			return;
		}
		OutputStream out = socket.getOutputStream();

		Thread reader = new Thread(() -> readServer(socket));
		reader.setDaemon(true);
		reader.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			try {
				if (line.startsWith("sleep ")) {
					Thread.sleep(Long.parseLong(line.substring(6).strip()));
					continue;
				}
				if (line.startsWith("raw ")) {
					out.write(line.substring(4).getBytes(StandardCharsets.UTF_8));
					out.write(0);
				} else {
					out.write(encodeMessage(line));
				}
				out.flush();
			} catch (IllegalArgumentException e) {
				System.err.println("bad line '" + line + "': " + e.getMessage());
			} catch (IOException e) {
				closing = true;
				print("(connection closed)");
				System.exit(0);
			}
		}
		Thread.sleep(2000);
		closing = true;
		socket.close();
		System.exit(0);
	}

	/** Turns "id|s:text|i:1|b:2|t:raw" into length + id + body. */
	static byte[] encodeMessage(String line) {
		String[] parts = line.split("\\|", -1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int id = Integer.parseInt(parts[0].strip());
		for (int x = 1; x < parts.length; x++) {
			String field = parts[x];
			char kind = field.length() > 1 && field.charAt(1) == ':' ? field.charAt(0) : '?';
			String value = field.substring(Math.min(2, field.length()));
			byte[] text = value.getBytes(StandardCharsets.UTF_8);
			switch (kind) {
				case 's' -> {
					body.writeBytes(base64(text.length, 2));
					body.writeBytes(text);
				}
				case 'i' -> body.writeBytes(vl64(Integer.parseInt(value.strip())));
				case 'b' -> body.writeBytes(base64(Integer.parseInt(value.strip()), 2));
				case 't' -> body.writeBytes(text);
				default -> throw new IllegalArgumentException("field '" + field + "' is not s:, i:, b: or t:");
			}
		}
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		message.writeBytes(base64(2 + body.size(), 3));
		message.writeBytes(base64(id, 2));
		message.writeBytes(body.toByteArray());
		return message.toByteArray();
	}

	/** Habbo base64: each char is 64 + 6 bits, most significant first. */
	static byte[] base64(int n, int length) {
		byte[] data = new byte[length];
		for (int x = 0; x < length; x++) {
			data[x] = (byte) (64 + ((n >> (6 * (length - 1 - x))) & 63));
		}
		return data;
	}

	/** VL64: first byte = sign (bit 2), byte count (bits 3-5), low 2 bits; then 6 bits a byte, low first. */
	static byte[] vl64(int n) {
		long abs = Math.abs((long) n);
		byte[] buffer = new byte[6];
		buffer[0] = (byte) (64 + (abs & 3));
		abs >>= 2;
		int count = 1;
		while (abs != 0) {
			buffer[count++] = (byte) (64 + (abs & 63));
			abs >>= 6;
		}
		buffer[0] |= (count << 3) | (n < 0 ? 4 : 0);
		return java.util.Arrays.copyOf(buffer, count);
	}

	/** Prints each server message (ending with byte 1) as "<id> <body>", anything else (ending with 0) as it is. */
	static void readServer(Socket socket) {
		ByteArrayOutputStream current = new ByteArrayOutputStream();
		try {
			InputStream in = socket.getInputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b == 1) {
					byte[] data = current.toByteArray();
					if (data.length >= 2 && data[0] >= 64 && data[1] >= 64) {
						print((((data[0] - 64) << 6) | (data[1] - 64)) + " " + show(data, 2));
					} else {
						print(show(data, 0) + "[1]");
					}
					current.reset();
				} else if (b == 0) {
					print(show(current.toByteArray(), 0) + "[0]");
					current.reset();
				} else {
					current.write(b);
				}
			}
		} catch (IOException e) {
			// the socket was closed (by us or by the server)
		}
		if (closing) {
			return;
		}
		if (current.size() > 0) {
			print(show(current.toByteArray(), 0));
		}
		print("(connection closed)");
		System.exit(0);
	}

	/** The bytes from 'from' on, with control bytes (< 32) shown as [n]. */
	static String show(byte[] data, int from) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int x = from; x < data.length; x++) {
			if (data[x] >= 0 && data[x] < 32) {
				text.writeBytes(("[" + data[x] + "]").getBytes(StandardCharsets.US_ASCII));
			} else {
				text.write(data[x]);
			}
		}
		return text.toString(StandardCharsets.UTF_8);
	}

	static synchronized void print(String line) {
		System.out.println(line);
	}
}
