/*
 * Attaches the login listener that stores a user's tags on the session, registers a handler for
 * message id 263, and reads tags from user_tags.
 */
package mod_tags;

import java.util.ArrayList;
import java.util.List;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.sessions.Session;
import org.obrarix.storage.DatabaseResult;

@ModuleInfo
(
    name            =       "mod_tags",
    author          =       "Alex Example",
    description     =       "Enables support for user 'tags', showing interests like hobbies etc.",
    version         =       "1.0.0",
    dependencies    =       {},
    url             =       "http://modules.example/mod_tags/"
)
public final class mod_tags extends Module
{
    public mod_tags()
    {
        getAutoLoader().eventListener(Session.onLogin, new LoginHook());
        getAutoLoader().msgHandler(263, new GetUserTagsHandler());
    }

    // Returns every tag row for the user in database order, since the query has no ORDER BY. The
    // capacity of 10 only sizes the list and sets no limit. A user with no rows gets an empty
    // list.
    public static List<String> getTagsForUser(int uid)
    {
        List<String> tags = new ArrayList<String>(10);
        DatabaseResult c = ObraRix.getInstance().getDb().query("SELECT tag FROM user_tags WHERE user_id="+uid);
        while(c.row())
        {
            tags.add(c.getString("tag"));
        }

        c.release();

        return tags;
    }
}
