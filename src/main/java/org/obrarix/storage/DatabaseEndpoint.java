package org.obrarix.storage;

/**
 * Where and as whom to connect to the database.
 */
public final class DatabaseEndpoint {
	public final String uid;
	public final String pwd;
	public final String url;

	public DatabaseEndpoint(String uid, String pwd, String url) {
		this.uid = uid;
		this.pwd = pwd;
		this.url = url;
	}
}
