/*
 * Plain data holder; rights starts as an empty, mutable list.
 */
package org.obrarix.access;

import java.util.ArrayList;
import java.util.List;

public final class UserRole {
	public int id;
	public String name;
	public int level;
	public List<String> rights = new ArrayList<String>();
}
