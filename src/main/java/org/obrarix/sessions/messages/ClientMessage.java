/*
 * Wraps one incoming packet and reads values from it through a single cursor. The constructor
 * consumes the two-byte base64 message id, and each read method moves the cursor past what it
 * decoded. remaining() is measured against the given length, not the array size. Strings carry a
 * two-byte base64 length prefix, and ints use a variable-length wire encoding of up to six bytes.
 */
package org.obrarix.sessions.messages;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

public final class ClientMessage {
    private static final int ID_LENGTH = 2;

    public final int msgId;

    private final byte[] payload;
    private final int length;
    
    /**
     * Starts at 0 so the constructor's readFixedInt reads the id and leaves the cursor at 2.
     */
    private int pointer = 0;

    public ClientMessage(byte[] data, int length) {
        this.length = length;

        if (data != null) {
            payload = data;
            msgId = readFixedInt();
        } else {
            // With null data the message has id -1 and an empty payload, but length is still
            // stored as given.
            payload = new byte[0];
            msgId = -1;
        }
    }

    public final void reset() {
       // Rewinds to just after the id so the body can be read again from the start.
       this.pointer = ID_LENGTH;  /* skip first 2 characters, because they're the header. */
    }

    public final void advance(int n) {
        this.pointer += n;
    }
    
    /**
     * Scans the whole array, including the id bytes, and ignores length.
     */
    public final boolean contains(byte b) {
        for (int x = 0; x < payload.length; x++) {
            if (payload[x] == b) {
                return true;
            }
        }
        return false;
    }

    private final byte[] readBytes(int n) {
        // Reads are clamped to both the logical length and the array end: a prefix claiming 10
        // bytes with 4 left yields 4 bytes, and a negative count yields an empty array.
        int available = Math.min(remaining(), payload.length - pointer);
        if (n > available) {
            n = available;
        }
        if (n < 0) {
            n = 0;
        }

        byte[] data = new byte[n];
        for (int x = 0, y = pointer; x < n; x++) {
            data[x] = payload[y++];
            pointer++;
        }
        return data;
    }

    public final boolean readFixedBool() {
        // Consumes one byte, where 'A' is true and any other byte is false.
        return payload[pointer++] == 'A';
    }

    public final int readFixedInt() {
        return Base64Encoding.decodeInt(new byte[]{payload[pointer++], payload[pointer++]});
    }

    public final String readStr() {
        // The two base64 prefix bytes give the byte count; the bytes, clamped as in readBytes, are
        // decoded with the platform default charset.
        return new String(readBytes(readFixedInt()));
    }

    public final String[] readStrArray() {
        int count = readInt();
        // every string carries at least a 2-byte length prefix
        int maxCount = Math.max(0, remaining() / 2);
        // For example, a count of 50 with 10 bytes left reads only 5 strings.
        if (count > maxCount) {
            count = maxCount;
        }
        if (count < 0) {
            count = 0;
        }

        String[] arr = new String[count];

        for (int x = 0; x < arr.length; x++) {
            arr[x] = readStr();
        }

        return arr;
    }

    public final int readParseFixedInt() {
        try {
            // The number arrives as a length-prefixed string, and non-numeric text yields 0.
            return Integer.parseInt(readStr());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public final Boolean readBool() {
        // At the end of the data it returns false without moving the cursor; otherwise it consumes
        // one byte, where 'I' is true.
        return ((remaining() > 0) && (payload[pointer++] == 'I'));
    }

    public final int readInt() {
        // Copies up to six bytes without moving the cursor; decodeInt returns the value and the
        // count of bytes used, and only that count advances the cursor.
        byte[] bytes = new byte[remaining() < 6 ? remaining() : 6];

        for (int x = 0, y = pointer; x < bytes.length; x++) {
            bytes[x] = payload[y++];
        }

        int[] ret = WireEncoding.decodeInt(bytes);

        pointer += ret[1];

        return ret[0];
    }

    public final String getBody() {
        return new String(payload);
    }

    public final int length() {
        return length;
    }

    public final int remaining() { 
        return length - pointer; 
    }
    
    public final String header() {
        return new String(Base64Encoding.encodeInt(this.msgId, 2));
    }

    @Override
    public final String toString() {
        // The header is rebuilt from msgId, and the body is the bytes after the id up to length.
        return header() + new String(payload, ID_LENGTH, length - ID_LENGTH);
    }
}
