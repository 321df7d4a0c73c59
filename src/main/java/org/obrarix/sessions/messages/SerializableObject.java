package org.obrarix.sessions.messages;

/**
 * An object which can be appended to ServerMessages.
 */
public interface SerializableObject {
    /**
     * ServerMessage.appendObject calls this and passes itself as msg.
     */
    void serialize(ServerMessage msg);
}
