/*
 * Keeps an in-memory map of user roles read from the database and writes login, logout and action
 * records to log tables. reloadUserRoles builds a new map, fills each role's rights with one extra
 * query per role, and only then replaces the field, so getUserRole keeps answering from the
 * previous map while a reload runs. Before the first reload the map is empty and every lookup
 * returns null. The one shared instance is reached through getInstance.
 */
package org.obrarix.access;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

public final class AccessControl {
    /**
     * Starts as an empty immutable map, so getUserRole and roles() work (null and 0) before any
     * reload.
     */
    private Map<Integer,UserRole> userRoles = Collections.emptyMap();
   
    private AccessControl() {
    }
    
    public void reloadUserRoles() {
        Map<Integer,UserRole> tmpRoles = new HashMap<Integer,UserRole>();
        
        // Rows come in ascending id order; if two rows share an id, the later one replaces the
        // earlier in tmpRoles.
        DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT id,name,level FROM roles ORDER BY id ASC");
        while (result.row()) {
            UserRole role = new UserRole();
            role.id = result.getInt("id");
            role.name = result.getString("name");
            role.level = result.getInt("level");
            tmpRoles.put(role.id, role);
        }
        
        // Runs only after every role row has been read, because the same result object is reused
        // for each rights query.
        for (UserRole role : tmpRoles.values()) {
            result.query("SELECT `right` FROM role_rights WHERE id=" + role.id);
            while (result.row()) {
                role.rights.add(result.getString("right"));
            }
        }
        
        result.release();
        
        // Wrapped as unmodifiable so callers of getUserRole cannot change the shared map.
        userRoles = Collections.unmodifiableMap(tmpRoles);
        
        Logger.getInstance().info("AccessControl", String.format("Reloaded %d user roles.", roles()));
    }
    
    public int logUserLogin(int userId, String ip) {
        // Returns the generated key of the new log row; that key is the accessId that
        // logUserLogout later uses to stamp the logout time.
        return ObraRix.getInstance().getDb().executeReturnKey("INSERT INTO user_accesslog(user_id,ip,login) VALUES (" + userId + ",'" + SQLHelper.escape(ip) + "','" + SQLHelper.getDateTimeStr() + "')");
    }
    
    public void logUserLogout(int accessId) {
        ObraRix.getInstance().getDb().execute("UPDATE user_accesslog SET logout='" + SQLHelper.getDateTimeStr() + "' WHERE id=" + accessId);
    }
    
    public void logUserAction(int issuerId, int targetId, String action, String message) {
        ObraRix.getInstance().getDb().execute("INSERT INTO system_actionlog(timestamp,issuer_id,action,target_id,message) VALUES('" + SQLHelper.getDateTimeStr() + "'," + issuerId + ",'" + SQLHelper.escape(action) + "'," + targetId + ",'" + SQLHelper.escape(message) + "')");
    }
    
    public UserRole getUserRole(int roleId) {
        return userRoles.get(roleId);
    }
    
    public final int roles() {
        return userRoles.size();
    }
    
    private static final AccessControl instance = new AccessControl();
    public static final AccessControl getInstance() {
        return instance;
    }
}
