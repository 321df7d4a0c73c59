/*
 * On login, loads the user's tags once and stores the list on the session under "tags".
 */
package mod_tags;

import org.obrarix.events.EventListener;
import org.obrarix.sessions.Session;

public class LoginHook
        implements EventListener
{
    @Override
    public boolean handle(Object subject, Object args)
    {
        Session session = (Session)subject;
        session.set("tags", mod_tags.getTagsForUser(session.getUser().id));
        return true;
    }
}
