package org.obrarix.util;

/**
 * Habbo's base64 for fixed length integers: each byte is 64 + 6 bits, most significant first.
 */
public final class Base64Encoding {
	public static byte[] encodeInt(int value, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (64 + ((value >> (6 * (length - 1 - i))) & 63));
		}
		return bytes;
	}

	public static int decodeInt(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			value = (value << 6) | ((b - 64) & 63);
		}
		return value;
	}
}
