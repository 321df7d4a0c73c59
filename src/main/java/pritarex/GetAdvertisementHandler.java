/*
 * Answers an advertisement request with a RoomAdvertisement message holding an image URL and a
 * click-through URL, both taken from one randomly chosen advertisement.
 */
package pritarex;

import org.obrarix.sessions.EServerMessage;
import org.obrarix.sessions.Session;
import org.obrarix.sessions.SessionMessageHandler;
import org.obrarix.sessions.messages.ClientMessage;
import org.obrarix.sessions.messages.ServerMessage;

public class GetAdvertisementHandler implements SessionMessageHandler {
    @Override
    public void handle(Session session, ClientMessage request,
            ServerMessage response) {
        RoomAdvertisement ad = pritarex.getRandomAdvertisement();
        
        response.init(EServerMessage.RoomAdvertisement);
        // With no advertisement available, two empty strings keep the message layout the same, so
        // the client always reads exactly two string fields.
        if(ad == null) {
            response.appendStr(""); // ad image URL
            response.appendStr(""); // click-through URL
        } else {
            response.appendStr(ad.imageUrl); // ad image URL
            response.appendStr(ad.clickUrl); // click-through URL
        }
        
        session.send(response);
    }
}
