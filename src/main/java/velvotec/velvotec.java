/*
 * Module whose constructor registers the handlers for message ids 412 and 414 with the autoloader;
 * it has no event listeners or load step.
 */
package velvotec;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(name="velvotec", description="Enables the recycler, which turns recyclable items into a reward item.", author="Module Author", url="http://modules.example/velvotec/", version="1.0.0", dependencies={})
public final class velvotec extends Module {
	
	public velvotec() {
		getAutoLoader().msgHandler(412, new GetRecyclerRewardsHandler());
		getAutoLoader().msgHandler(414, new RecycleItemsHandler());
	}

}
