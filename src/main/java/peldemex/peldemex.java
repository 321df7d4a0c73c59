/*
 * This module's constructor registers RedeemExchangeFurniHandler for message id 183 through the
 * auto loader. It also exposes the character constant ITEM_REDEEMABLE to other code.
 */
package peldemex;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name="peldemex", description="Enables support for Exchange Furni, furniture items that can be redeemed to credits.", author="Sam 'Sammy'", url="http://modules.example/peldemex/", version="1.0.0", dependencies={})
public final class peldemex extends Module {
	
	public final static char ITEM_REDEEMABLE = 'N';
	
	public peldemex() {
		getAutoLoader().msgHandler(183, new RedeemExchangeFurniHandler());
	}

}
