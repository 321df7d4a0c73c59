/*
 * Holds one dimmer preset's color, intensity and background flag. Colors are checked against a
 * fixed allow list, whose first entry is the default color.
 */
package evteza;

public final class RoomDimmerPreset
{
	// the only preset colors accepted
	private static final String[] ALLOWED_COLORS = new String[] { "#000000", "#0053F7", "#EA4532", "#82F349", "#74F5F5", "#E759DE", "#F2F851" };
	public static final String DEFAULT_COLOR = ALLOWED_COLORS[0];

	public String color;
	public int intensity;
	public boolean backgroundOnly;
	
	public static boolean isValidColor(String color) {
		for (int x = 0; x < ALLOWED_COLORS.length; x++) {
			if (ALLOWED_COLORS[x].equals(color)) {
				return true;
			}
		}
		return false;
	}
}
