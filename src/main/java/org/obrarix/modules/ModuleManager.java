package org.obrarix.modules;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.obrarix.ObraRix;
import org.obrarix.core.Logger;

/**
 * The "module loader".<br /><br />
 * 
 * See the comments in the {@link Module} class for instructions on creating module JAR files.
 */
public final class ModuleManager implements Runnable {
	/**
	 * The path is resolved against the working directory.
	 */
	private static final String JAR_DIR = "/modules";
	
	
	
	// ---------
	// ATTRIBUTES
	// ---------
	
	/** Jarfile directory. */
	private File jarDirectory = new File(new File("").getAbsolutePath() + JAR_DIR);
	
	/** The active module instances. */
	private Map<String, Module> modules = new HashMap<String, Module>();
	
	private Thread thread;
	private boolean alive;
	
	
	
	// ---------
	// PULSE THREAD MANAGEMENT
	// ---------
	
	public void start() {
		this.thread = new Thread(this, "ModuleManager");
		// alive is set before the thread starts so that run() does not exit on its first check.
		this.alive = true;
		this.thread.start();
	}
	
	public void stop() {
		// The loop ends after the current pass. The interrupt only cuts short the 10 ms sleep.
		this.alive = false;
		// Wake the thread from its sleep
		this.thread.interrupt();
	}
	
	/**
	 * Executes pulse timers on all loaded modules.
	 */
	public void run() {
		while(this.alive) {
			
			// For each loaded module
			synchronized(this.modules) {
				// The lock is held while pulsing, so load and unload wait for the pass to finish.
				// A slow onPulse() delays every other module.
				for(Module module : this.modules.values()) {
					// Check if this module wants pulses
					if (module.hasPulseEnabled()) {
						// Call its pulse method when its pulse timer has elapsed
						module.pulse();
					}
				}
			}
			
			try {
				// Pulses are checked about every 10 ms plus the pass time, so a pulse can fire
				// that much later than its interval.
				Thread.sleep(10);
			} catch (InterruptedException e) {}
		}
	}
	
	
	
	// ---------
	// LOAD / UNLOAD
	// ---------
	
	/**
	 * Unloads all loaded modules, then loads all modules from the target directory and JAR dir.
	 */
	public void reloadModules() {
		
		// Unload all loaded modules
		this.unloadModules();
		
		Logger.getInstance().info("ModuleMgr", "Loading modules...");
		
		// Load modules
		int loaded = 0;
		// Directory modules load first. A JAR module with the same name is then skipped as a
		// duplicate.
		loaded += this.loadModulesFromDirs();
		loaded += this.loadModulesFromJars();
		
		Logger.getInstance().info("ModuleMgr", String.format("Loaded %d modules.", loaded));
	}
	
	/**
	 * Attempts to load all module directories which match the search mask from the target directory.
	 * @return
	 */
	private int loadModulesFromDirs() {
		int loaded = 0;

		// The folder name serves as both package and class name. Example: folder mod_x loads class
		// mod_x.mod_x, with the working directory as the class path root.
		File[] files = new File("").getAbsoluteFile().listFiles();
		for(File file : files) {
			// Folder with correct prefix?
			if (file.isDirectory() && file.getName().startsWith("mod_")) {
				// Load module from dir
				if (this.loadModule(file.getName(), file.getParentFile())) {
					loaded++;
				}
			}
		}
		
		return loaded;
	}
	
	/**
	 * Attempts to load all module JAR files which match the search mask from the JAR directory.
	 * @return
	 */
	private int loadModulesFromJars() {
		int loaded = 0;
		
		// Make sure JAR dir exists, attempt to create it if not
		if (this.jarDirectory.exists() || this.jarDirectory.mkdir()) {
			// Walk JAR dir contents
			for(String file : this.jarDirectory.list()) {
				// File is a JAR?
				if (file.endsWith(".jar")) {
					// Load module from JAR
					String name = file.split("\\.", 2)[0];
					// The name is the text before the first dot. Example: "mod_chat.v2.jar" gives
					// "mod_chat" and loads class mod_chat.mod_chat.
					if (this.loadModule(name, new File(this.jarDirectory, file))) loaded++;
				}
			}
		}
		
		// JAR dir does not exist
		else {
			// Only reached when the directory is missing and mkdir() failed.
			Logger.getInstance().warning("ModuleMgr", String.format("Directory %s does not exist, no .jar modules loaded.", JAR_DIR));
		}
		
		return loaded;
	}
	
	/**
	 * Loads the module with the given name from its .JAR file, or from the folder that holds its package folder.
	 * @param name
	 * @param source the .JAR file or the folder
	 * @return false if file not found, module class not found or neither a Module subclass
	 */
	private boolean loadModule(String name, File source) {
		// Don't load duplicates
		if (this.modules.containsKey(name)) return false;
		
		// Fetch module ignore list
		String skipList = ObraRix.getInstance().getProperties().get("modules.ignorelist", "");
		
		// Do not load modules which are on the ignorelist
		if (Arrays.asList(skipList.split("\\s*,\\s*")).contains(name)) {
			// List entries are split on commas with optional surrounding whitespace. Example:
			// "mod_a , mod_b" skips both.
			Logger.getInstance().debug("ModuleMgr", String.format("Skipping %s, module is on ignorelist.", name));
			return false;
		}
		
		// Each call creates a new URLClassLoader over the source, with the default parent for
		// delegation.
		try {
			// Load module's JAR file or folder
			ClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()});
			
			// Construct module's class
			Class<? extends Module> moduleClass = (Class<? extends Module>)loader.loadClass(name + "." + name);
			
			// Get and validate the module's meta info
			// (name must equal the package name and be lowercase)
			ModuleInfo meta = moduleClass.getAnnotation(ModuleInfo.class);
			// The cast above is unchecked. A class that is not a Module fails on the assignment
			// below with ClassCastException, which the catch block handles. Example: package
			// mod_chat passes with name "mod_chat" but fails with "Mod_Chat".
			if (meta != null && meta.name().equals(moduleClass.getPackage().getName()) && meta.name().toLowerCase().equals(meta.name())) {
				// Instantiate the module
				Module module = moduleClass.newInstance();
				// The result is returned directly. A module whose load() returns false is not
				// reported as invalid below.
				return this.loadModule(module);
			}
		}
		
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached after any exception or a failed meta check.
		Logger.getInstance().warning("ModuleMgr", String.format("%s is an invalid module: not a subclass of Module and/or invalid/missing meta info?", name));
		return false;
	}
	
	/**
	 * Loads the given module.
	 * @return
	 */
	private boolean loadModule(Module module) {
		// reloadConfig() runs before load() so that onLoad() can read config values.
		boolean loaded = false;
		
		// Load the module
		try {
			
			// Reload its config
			module.reloadConfig();
			
			// Call its load method
			loaded = module.load();
			
		} catch (Exception ex) {
			// Covers exceptions from both reloadConfig() and load(). loaded stays false, so the
			// module is not stored.
			Logger.getInstance().error("ModuleMgr", String.format("Error loading %s.", module.getMetaInfo().name()), ex);
		}
		
		// Module did not load successfully
		if (!loaded) {
			Logger.getInstance().info("ModuleMgr", String.format("%s was not loaded, please consult error log for possible errors.", module.getMetaInfo().name()));
		}
		
		// Module loaded correctly
		else {
			// Store instance
			synchronized(this.modules) {
				this.modules.put(module.getMetaInfo().name(), module);
			}
			
			Logger.getInstance().debug("ModuleMgr", String.format("Loaded %s.", module.toString()));
		}
		
		return loaded;
	}
	
	/**
	 * Unloads all loaded modules.
	 */
	public void unloadModules() {
		
		int unloaded = 0;
		// unloadModule() catches its own exceptions, so every module is visited. The map is
		// cleared even for modules whose unload threw.
		synchronized(this.modules) {
			for(Module module : this.modules.values()) {
				this.unloadModule(module);
				unloaded++;
			}
			
			// Always remove all modules, even when they are not unloaded correctly
			this.modules.clear();
		}
		
		if (unloaded > 0) Logger.getInstance().info("ModuleMgr", String.format("Unloaded %d modules.", unloaded));
	}
	
	/**
	 * Safely unloads the specified module.
	 * @param module
	 */
	private void unloadModule(Module module) {
		try {
			module.unload();
		} catch (Exception ex) {
			Logger.getInstance().error("ModuleMgr", String.format("Error unloading %s.", module.getMetaInfo().name()), ex);
		}
		finally {
			// Logged whether or not unload threw.
			Logger.getInstance().debug("ModuleMgr", String.format("Unloaded %s.", module.getMetaInfo().name()));
		}
	}
	
	/**
	 * Returns a map of loaded modules and their corresponding status message (if available).
	 * @return
	 */
	public Map<ModuleInfo, String> getLoadedModules() {
		Map<ModuleInfo, String> loaded = new HashMap<ModuleInfo, String>();
		
		synchronized(this.modules) {
			// For each loaded module
			for(Module module : this.modules.values()) {
				// Write its meta info and status to the map
				loaded.put(module.getMetaInfo(), module.getStatusString());
			}
			
			// The result is a new map, so later loads or unloads do not change it.
			return loaded;
		}
	}
	
	/**
	 * Returns the number of loaded modules.
	 * @return
	 */
	public int count() {
		return this.modules.size();
	}
	
}
