package org.obrarix;

import org.obrarix.access.AccessControl;
import org.obrarix.catalog.Catalog;
import org.obrarix.core.Logger;
import org.obrarix.core.PropertiesBox;
import org.obrarix.core.ShutdownHook;
import org.obrarix.items.ItemManager;
import org.obrarix.modules.ModuleManager;
import org.obrarix.net.NetManager;
import org.obrarix.remote.RemoteListener;
import org.obrarix.rooms.RoomManager;
import org.obrarix.rooms.RoomNavigator;
import org.obrarix.sessions.SessionManager;
import org.obrarix.storage.SQLDatabase;
import org.obrarix.users.subscriptions.SubscriptionManager;

/**
 * The server: starts its parts from the settings file in the working folder, and stops them.
 */
public final class ObraRix {
	public static final String VERSION = "1.0.0";
	private static final String SETTINGS_FILE = "obrarix.properties";

	private final PropertiesBox properties = new PropertiesBox();
	private final ModuleManager modMgr = new ModuleManager();
	private SQLDatabase db;
	private long startTime;
	private boolean running;

	private ObraRix() {
	}

	/**
	 * Starts the server.
	 * @param args optionally the settings file, default obrarix.properties in the working folder
	 */
	public static void main(String[] args) throws Exception {
		if (!instance.start(args.length > 0 ? args[0] : SETTINGS_FILE)) {
			System.exit(1);
		}
	}

	private boolean start(String settingsFile) throws Exception {
		this.startTime = System.currentTimeMillis();
		Logger.getInstance().info("ObraRix", this.versionString() + " starting...");
		this.properties.load(settingsFile);

		// Database
		this.db = new SQLDatabase(this.properties);
		if (!this.db.test()) {
			Logger.getInstance().error("ObraRix", "Could not connect to the database, check the db.* settings.", null);
			return false;
		}
		this.db.getQueryQueue().open();

		// Game data
		AccessControl.getInstance().reloadUserRoles();
		SubscriptionManager.getInstance().reload();
		RoomManager.createInstance(this.properties.getInt("rooms.workers", 2));
		RoomManager.getInstance().reloadModels();
		RoomNavigator.createInstance(this.properties.getInt("navigator.maxage", 60));
		RoomNavigator.getInstance().reload();
		NetManager.createInstance(this.properties.getInt("net.port", 30000), this.properties.getInt("net.workers", 2));
		NetManager.getInstance().reloadBlacklist();

		// Modules register their item types before the item definitions look them up
		this.modMgr.reloadModules();
		this.modMgr.start();
		ItemManager.getInstance().reloadDefinitions();
		Catalog.getInstance().reload();

		// Remote commands of the hotel's website, when the settings name their port
		if (this.properties.getInt("remote.port", 0) > 0) {
			new RemoteListener(this.properties.getInt("remote.port", 0)).start();
		}

		Runtime.getRuntime().addShutdownHook(new ShutdownHook(this));
		this.running = true;
		return NetManager.getInstance().getListener().start();
	}

	/**
	 * Stops the server's parts, in the reverse order of starting them.
	 */
	public synchronized void stop(String reason) {
		if (!this.running) {
			return;
		}
		this.running = false;
		Logger.getInstance().info("ObraRix", String.format("Stopping (%s)...", reason));

		NetManager.getInstance().getListener().stop();
		SessionManager.getInstance().shutdown();
		NetManager.getInstance().stopWorkers();
		this.modMgr.stop();
		this.modMgr.unloadModules();
		RoomManager.getInstance().shutdown();
		this.db.getQueryQueue().close();
		Logger.getInstance().info("ObraRix", "Stopped.");
	}

	public SQLDatabase getDb() {
		return this.db;
	}

	public PropertiesBox getProperties() {
		return this.properties;
	}

	public ModuleManager getModMgr() {
		return this.modMgr;
	}

	/** Returns the time the server started, in epoch milliseconds. */
	public long getStartTime() {
		return this.startTime;
	}

	public String versionString() {
		return "ObraRix " + VERSION;
	}

	private static final ObraRix instance = new ObraRix();
	public static final ObraRix getInstance() {
		return instance;
	}
}
