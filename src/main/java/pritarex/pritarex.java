/*
 * This module registers GetAdvertisementHandler for message 182. It also offers a static lookup
 * that returns one random row of room_advertisements, or null.
 */
package pritarex;

import org.obrarix.ObraRix;
import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;
import org.obrarix.storage.DatabaseResult;

@ModuleInfo(
        name = "pritarex",
        description = "Shows advertisements in rooms.",
        author = "Module Author",
        url = "http://modules.example/pritarex/",
        version = "1.0.0",
        dependencies = {}
)
public final class pritarex extends Module {
    public pritarex() {
        getAutoLoader().msgHandler(182, new GetAdvertisementHandler());
    }

    public static RoomAdvertisement getRandomAdvertisement() {
        RoomAdvertisement ad = null;
        DatabaseResult result = ObraRix.getInstance().getDb().query(
                "SELECT image_url,click_url FROM room_advertisements ORDER BY RAND() LIMIT 1");
        if (result.row()) {
            ad = new RoomAdvertisement();
            ad.imageUrl = result.getString("image_url");
            ad.clickUrl = result.getString("click_url");
        }
        // The result is released whether or not a row was found.
        result.release();
        return ad;
    }
}
