package org.obrarix.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Checks avatar figure strings, such as <code>hd-180-1.ch-210-66.lg-270-82</code>, before they are saved.
 */
public final class FigureValidator {
	private static final Set<String> PART_TYPES = Set.of("hd", "hr", "ha", "he", "ea", "fa", "ch", "cc", "ca", "cp", "wa", "lg", "sh");

	/**
	 * A valid figure is a dot separated list of known part types, each with a set id and colors,
	 * each type at most once, and it has a head.
	 */
	public static boolean figureIsValid(String figure) {
		if (figure == null || figure.isEmpty()) {
			return false;
		}
		Set<String> types = new HashSet<String>();
		for (String part : figure.split("\\.")) {
			if (!part.matches("[a-z]{2}(-\\d{1,5}){1,3}")) {
				return false;
			}
			String type = part.substring(0, 2);
			if (!PART_TYPES.contains(type) || !types.add(type)) {
				return false;
			}
		}
		return types.contains("hd");
	}
}
