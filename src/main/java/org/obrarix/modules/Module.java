package org.obrarix.modules;

import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;
import org.obrarix.storage.DatabaseResult;
import org.obrarix.storage.SQLHelper;

/**
 * Base class for all server modules.<br /><br />
 * 
 * Basic steps for creating a module:
 * <ol>
 * <li>Subclass Module and override onLoad(), onUnload() and/or onPulse().</li>
 * <li>Annotate your Module subclass with {@link ModuleInfo}. Take extra care while filling out this
 *     annotation, check that it is correct for your module!</li>
 * <li>Export your module as a JAR file, put it in the modules folder.</li>
 * <li>Start the server, watch the console to see if errors are reported.</li>
 * <li>Use {@link ModulePayload} in onLoad() to auto-manage your module's data from the server
 *     core.<br /><br />Generally, anything that your module adds to the core (event listeners,
 *     chat commands, ...) should be auto-managed using the autoloader, because you need to free it
 *     as well when your Module is unloaded.</li>
 * </ol><br />
 * 
 * Run your Module's code as-is, without instantiating it in the main code. The
 * {@link ModuleManager} will automatically instantiate the Module for you, and keep track of all
 * your Module's instances.
 */
public abstract class Module {

	// ---------
	// ATTRIBUTES
	// ---------
	
	private boolean loaded;
	
	/** Value of <code>System.currentTimeMillis()</code> during last pulse. */
	private long lastPulseTime;
	
	/** If 0, pulse timer is disabled. Otherwise, pulse interval in milliseconds. */
	private long pulseInterval;
	
	/** Key/Value pairs of all configuration settings relevant for this module. */
	private final Map<String, String> config = new HashMap<String, String>(0);
	
	/** The autoloader will handle auto-injection/-ejection of objects. */
	private final ModulePayload payload = new ModulePayload();
	
	
	
	// ---------
	// INTERFACE
	// ---------
	
	/**
	 * Returns <i>true</i> if this module is currently loaded on the server.
	 * @return
	 */
	public boolean loaded() {
		return loaded;
	}
	
	/**
	 * You should never call this method manually, unless you know what you're doing. Use
	 * ObraRix.getInstance().getModMgr().reloadModules() instead.<br /><br />
	 * Calls payload.inject() and onLoad(). If onLoad() returns false, the payload is ejected again.
	 * @return
	 */
	public final boolean load() {
		// Repeated calls return true without injecting the payload a second time.
		if (this.loaded) return true;
		
		// Inject payload (registers everything)
		this.payload.inject();
		
		// Call custom onLoad method
		this.loaded = onLoad();
		
		// Eject payload when load() unexpectedly failed
		if (!this.loaded) this.payload.eject();
		
		// Return loaded state
		return this.loaded;
	}
	
	/**
	 * When loaded == true, this method will set it to false, eject the payload and call onUnload().
	 * If hasPulseEnabled() returns true, it also pulses before unloading.
	 */
	public final void unload() {
		// The guard makes unload idempotent. loaded is cleared before the final pulse, so
		// onPulse() can check loaded() to see that this is the last call.
		if (this.loaded) {
			
			// Set this flag first
			this.loaded = false;
			
			// call onPulse() once more to finalize operations, if pulsing is enabled
			if (hasPulseEnabled()) {
				// This runs while the payload is still injected, so final work can still use the
				// handlers that were registered through it.
				this.onPulse();
				// Disabling here makes hasPulseEnabled() report false after unload. A module
				// loaded again must re-enable the timer in onLoad().
				disablePulseTimer();
			}
			
			// uninstall payload
			this.payload.eject();
			
			// call custom onUnload method last
			this.onUnload();
		}
	}
	
	/**
	 * Returns the ModulePayload for this module.<br /><br />
	 * Use this ModulePayload to add/register stuff to the core,
	 * instead of using the original properties/stores/... directly.<br /><br />
	 * This will allow the Module core to auto-remove stuff when unloading your module.
	 * @return
	 */
	public final ModulePayload getAutoLoader() {
		return this.payload;
	}
	
	
	
	// ---------
	// CALLBACKS
	// ---------
	
	/**
	 * Called when the module is being loaded.<br /><br />
	 * Use this instead of the constructor to initialize at runtime.
	 * @return <i>true</i> if the module loaded successfully
	 */
	protected boolean onLoad() {
		// This default returns true, so a module that does not override onLoad() always loads.
		return true;
	}
	
	/**
	 * Called when the module is being unloaded.
	 */
	protected void onUnload() {}
	
	/**
	 * Gets called at regular intervals during the lifespan of this module with enabled pulse timer.
	 */
	protected void onPulse() {}
	
	
	
	// ---------
	// PULSE TIMER CONTROL
	// ---------
	
	/**
	 * Enables the pulse timer for this module.
	 * @param pulseSeconds pulse interval in seconds
	 */
	protected void enablePulseTimer(int pulseSeconds) {
		// Example: 5 seconds gives 5000 ms. A value of 0 or less leaves the timer disabled,
		// because hasPulseEnabled() requires a value above 0.
		this.pulseInterval = pulseSeconds * 1000;
	}
	
	/**
	 * Disables the pulse timer for this module.
	 */
	protected void disablePulseTimer() {
		this.pulseInterval = 0;
	}
	
	/**
	 * Returns <i>true</i> if the pulse timer is enabled for this module.
	 */
	public boolean hasPulseEnabled() {
		// Negative intervals also count as disabled.
		if (this.pulseInterval > 0) return true;
		return false;
	}
	
	/**
	 * Safely calls onPulse() whenever the set interval passed since the last call to pulse().
	 */
	public final void pulse() {
		long nowTime = System.currentTimeMillis();
		// The comparison is strict. With 5000 ms, a pulse fires only once more than 5000 ms have
		// passed. lastPulseTime starts at 0, so the first check after enabling fires at once.
		if (nowTime - this.lastPulseTime > this.pulseInterval) {
			
			// Exceptions are caught so that one failing module cannot end the ModuleManager pulse
			// loop. The finally block stores the time even after a failure, so a failing onPulse()
			// is retried only after a full interval.
			try {
				// Call onPulse callback
				this.onPulse();
			}
			
			// Log error
			catch (Exception ex) {
				Logger.getInstance().error(this, "Error on pulse.", ex);
			}
			
			finally {
				// Remember time when this pulse occurred
				this.lastPulseTime = nowTime;
			}
		}
	}
	
	
	
	// ---------
	// UTILITY
	// ---------
	
	/**
	 * Returns a short string describing this module's status.
	 * @return null when no status applicable
	 */
	public String getStatusString() {
		return null;
	}
	
	/**
	 * Reloads this module's configuration from the database.
	 */
	public final void reloadConfig() {
		// The map is cleared first so that keys removed from the database do not linger in memory.
		this.config.clear();
		DatabaseResult result = ObraRix.getInstance().getDb().query("SELECT `key`,`value` FROM system_moduleconfig WHERE module='" + this.getMetaInfo().name() + "'");
		while(result.row()) {
			// If the database returns duplicate keys, the last row wins.
			this.config.put(result.getString("key"), result.getString("value"));
		}
		result.release();
	}
	
	/**
	 * Retrieves a value from the configuration of this module.
	 * @param key
	 * @return Value of setting <code>key</code> for this module, or <code>null</code> if setting not found.
	 */
	public final String getConfigValue(String key) {
		return this.config.get(key);
	}
	
	/**
	 * Sets a value in the configuration of this module and stores it in the database.
	 * @param key
	 * @param value
	 */
	public final void setConfigValue(String key, String value) {
		// deleteConfigValue() only touches the database for keys already in the map. The explicit
		// DELETE below also removes rows that were never loaded into the map.
		this.deleteConfigValue(key);
		this.config.put(key, value);
		ObraRix.getInstance().getDb().execute("DELETE FROM system_moduleconfig WHERE module='" + this.getMetaInfo().name() + "' AND `key`='" + SQLHelper.escape(key) + "'");
		ObraRix.getInstance().getDb().execute("INSERT INTO system_moduleconfig(module,`key`,`value`) VALUES ('" + this.getMetaInfo().name() + "','" + SQLHelper.escape(key) + "','" + SQLHelper.escape(value) + "')");
	}
	
	/**
	 * Deletes a value from the configuration of this module and from the database.
	 * @param key
	 */
	public final void deleteConfigValue(String key) {
		// Keys missing from the map are not deleted from the database. Call reloadConfig() first
		// if the map may be out of date.
		if (this.config.containsKey(key)) {
			this.config.remove(key);
			ObraRix.getInstance().getDb().execute("DELETE FROM system_moduleconfig WHERE module='" + this.getMetaInfo().name() + "' AND `key`='" + SQLHelper.escape(key) + "'");
		}
	}
	
	/**
	 * Returns the meta information of this module.
	 * @return
	 */
	public final ModuleInfo getMetaInfo() {
		// Returns null for a class without ModuleInfo. toString(), reloadConfig() and the config
		// setters then throw NullPointerException.
		return this.getClass().getAnnotation(ModuleInfo.class);
	}
	
	/**
	 * Returns the name + version of this module.
	 * @return Formatted string: <code>Module Name/Module Version</code>.
	 */
	public final String toString() {
		// Name and version are joined with a single slash.
		return this.getMetaInfo().name() + "/" + this.getMetaInfo().version();
	}
	
}
