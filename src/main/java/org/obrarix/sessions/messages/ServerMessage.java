/*
 * Builds one outgoing packet in a growable buffer: init clears it and writes the two-byte base64
 * id, then the append methods add values in wire order. getResult returns a copy ending in
 * MSG_EOF. Strings end in a terminator byte (2 by default, 13 for lines), ints use the wire
 * encoding, and bools are 'I' or 'H'. Calling init again reuses the object for a new message.
 */
package org.obrarix.sessions.messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.obrarix.util.Base64Encoding;
import org.obrarix.util.WireEncoding;

public final class ServerMessage {

    public static final byte MSG_EOF = 1;

    public int msgId;

    private final ByteArrayOutputStream buff = new ByteArrayOutputStream();

    public ServerMessage() {
    }

    public ServerMessage(int msgId) {
        this();
        init(msgId);
    }

    public final void reset() {
        buff.reset();
    }

    public final void init(int msgId) {
        this.msgId = msgId;

        reset();
        // The header is always the first two bytes, which length() subtracts.
        append(Base64Encoding.encodeInt(msgId, 2));
    }

    public final void append(byte b) {
        buff.write(b);
    }

    public final void append(char c) {
        append((byte) c);
    }

    public final void append(byte[] bytes) {
        try {
            buff.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void append(String s) {
        // An empty string writes nothing, so appendStr("") emits only the terminator.
        if (s.length() > 0) {
            append(s.getBytes());
        }
    }

    public final void appendBool(boolean b) {
    	if(b){
    		append((byte)'I');
    	}else{
    		append((byte)'H');
    	}
    }

    public final void appendInt(int i) {
        append(WireEncoding.encodeInt(i));
    }

    public final void appendStr(char c) {
        appendStr(c, (byte) 2);
    }

    public final void appendStr(char c, byte b) {
        // The char is cast to a byte, so only its low 8 bits are sent.
        append(c);
        append(b);
    }

    public final void appendStr(String s) {
        appendStr(s, (byte) 2);
    }

    public final void appendStr(String s, byte b) {
        // null is written as an empty string, which leaves just the terminator.
        append(s != null ? s : ""); // avoid null-strings
        append(b);
    }

    public final void appendStrLine(String s) {
        appendStr(s, (byte) 13);
    }
    
    public final void appendStrList(String[] arr) {
        // A list is a wire-encoded count followed by each string with its terminator; a null
        // element sends only the terminator.
        appendInt(arr.length);
        for (int x = 0; x < arr.length; x++) {
            appendStr(arr[x]);
        }
    }
    
    public final void appendStrList(List<String> list) {
        appendInt(list.size());
        
        for (int x = 0; x < list.size(); x++) {
            appendStr(list.get(x));
        }
    }

    public final void appendObject(SerializableObject obj) {
        obj.serialize(this);
    }

    public final byte[] getResult() {
        // copyOf pads one extra byte, which is then set to MSG_EOF: a 5-byte buffer gives a 6-byte
        // result ending in 1. The buffer is left as it was, so this can be called more than once.
        byte[] result = Arrays.copyOf(buff.toByteArray(), buff.size() + 1);
        result[buff.size()] = MSG_EOF;          /* End of Message */
        return result;
    }

    public final String header() {
        return new String(Base64Encoding.encodeInt(msgId, 2));
    }

    public final int length() {
        // Reports body bytes without the header; an empty buffer gives 0 rather than -2.
        if (buff.size() > 0) {
            return buff.size() - 2;
        }
        return 0;
    }

    @Override
    public final String toString() {
        // Unlike getResult, this has no MSG_EOF byte.
        return new String(buff.toByteArray());
    }

}
