package org.obrarix.util;

/**
 * The Flash cross-domain policy, sent to a connection that asks for it instead of speaking the game protocol.
 */
public final class CrossdomainPolicy {
	private static final String XML = "<?xml version=\"1.0\"?>\r\n"
			+ "<!DOCTYPE cross-domain-policy SYSTEM \"/xml/dtds/cross-domain-policy.dtd\">\r\n"
			+ "<cross-domain-policy>\r\n"
			+ "<allow-access-from domain=\"*\" to-ports=\"*\" />\r\n"
			+ "</cross-domain-policy>\0";

	public static String getXml() {
		return XML;
	}
}
