package org.obrarix.util;

/**
 * Habbo's VL64 for integers of variable length.<br /><br />
 * The first byte holds the sign (bit 2), the number of bytes (bits 3-5) and the lowest 2 bits of the value;
 * each next byte holds 6 more bits, least significant first. Every byte is 64 + its bits.
 */
public final class WireEncoding {
	private static final int MAX_LENGTH = 6;

	public static byte[] encodeInt(int value) {
		byte[] buffer = new byte[MAX_LENGTH];
		long abs = Math.abs((long) value);
		int length = 1;

		buffer[0] = (byte) (64 + (abs & 3));
		abs >>= 2;
		while (abs != 0) {
			buffer[length++] = (byte) (64 + (abs & 63));
			abs >>= 6;
		}
		buffer[0] |= (length << 3) | (value < 0 ? 4 : 0);

		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}

	public static String encodeIntToStr(int value) {
		return new String(encodeInt(value));
	}

	/**
	 * @return {value, bytes read}
	 */
	public static int[] decodeInt(byte[] bytes) {
		if (bytes.length == 0) {
			return new int[] { 0, 0 };
		}
		int length = Math.min((bytes[0] >> 3) & 7, bytes.length);
		int value = bytes[0] & 3;
		for (int i = 1, shift = 2; i < length; i++, shift += 6) {
			value |= (bytes[i] & 63) << shift;
		}
		if ((bytes[0] & 4) != 0) {
			value = -value;
		}
		return new int[] { value, Math.max(length, 1) };
	}
}
