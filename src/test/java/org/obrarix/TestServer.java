package org.obrarix;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.obrarix.core.PropertiesBox;

/**
 * Starts the server once for all tests, from the test settings (obrarix-test.properties: the test database and
 * ports) and modules/ of the working folder, and reaches its database.
 */
public final class TestServer {
	/**
	 * Read and written only inside the synchronized start.
	 */
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			// main takes the settings file's path, so the resource must be a plain file that Paths
			// can take from its URI.
			ObraRix.main(new String[] { Paths.get(TestServer.class.getResource("/obrarix-test.properties").toURI()).toString() });
			// Set only after main returns, so a failed start is tried again on the next call.
			started = true;
		}
	}

	public static PropertiesBox props() {
		return ObraRix.getInstance().getProperties();
	}

	public static int port() {
		// Falls back to 30000 when net.port is not set.
		return props().getInt("net.port", 30000);
	}

	public static Connection db() throws SQLException {
		// Each call opens a new connection, which the caller must close.
		return DriverManager.getConnection(props().get("db.url"), props().get("db.uid"), props().get("db.pwd"));
	}

	/** Runs an insert, update or delete and returns the generated key, or the rows changed. */
	public static int sql(String sql) throws SQLException {
		try (Connection conn = db(); Statement st = conn.createStatement()) {
			int changed = st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = st.getGeneratedKeys();
			// Returns the generated key when the statement made one, otherwise the count of
			// changed rows.
			return keys.next() ? keys.getInt(1) : changed;
		}
	}

	/** Returns the first column of the first row, or null. */
	public static String queryStr(String sql) throws SQLException {
		try (Connection conn = db(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Waits up to 5 seconds for a query to return the expected first value (queued writes take a second). */
	public static String awaitQuery(String sql, String expected) throws Exception {
		String value = null;
		// 50 tries of 100 ms make the 5 seconds. The last value is returned even on a mismatch, so
		// the caller's assertEquals shows what was read.
		for (int i = 0; i < 50; i++) {
			value = queryStr(sql);
			// A null expected value waits for no row or a NULL.
			if (expected == null ? value == null : expected.equals(value)) {
				break;
			}
			Thread.sleep(100);
		}
		return value;
	}

	/** Adds a user with a unique name, role 1 (player) or 2 (admin), and the auth ticket t-name. */
	public static TestUser createUser(String prefix, int roleId) throws Exception {
		start();
		// The remainder keeps at most 8 digits, so two names differ only when their nanoTime
		// values differ in those digits.
		String name = prefix + (System.nanoTime() % 100000000);
		int id = sql("INSERT INTO users(username,figure,gender,motto,credits,pixels,role_id,auth_ticket) VALUES ('" + name
				+ "','hd-180-1.ch-210-66.lg-270-82','M','motto of " + name + "',100,50," + roleId + ",'t-" + name + "')");
		return new TestUser(id, name);
	}

	/** Adds a guest room of the model model_a and returns its id. */
	public static int createRoom(int ownerId, String name) throws SQLException {
		return sql("INSERT INTO rooms(owner_id,name,model_name) VALUES (" + ownerId + ",'" + name + "','model_a')");
	}

	/** Starts the server and logs a new user in. */
	public static TestClient login(TestUser user) throws Exception {
		start();
		TestClient client = new TestClient(port());
		// 206 goes before the 415 ticket, in the same order as a real login.
		client.send(206);
		client.send(415, "t-" + user.name);
		client.receive(3); // AuthenticationOK
		return client;
	}

	public static final class TestUser {
		public final int id;
		public final String name;

		TestUser(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
