package org.obrarix.rooms;

/**
 * The shape of a room: its door and its heightmap, whose rows are separated by carriage returns.
 */
public final class RoomModel {
	public String name;
	public int doorX;
	public int doorY;
	public float doorZ;
	public byte doorRotation;
	public boolean hasSwimmingPool;
	public boolean clubOnly;

	/** The heightmap, indexed [x][y]: 'x' is a closed tile, a digit is the height of an open tile. */
	private char[][] map;
	private String heightMapString;
	private String floorMapString;

	public void initMap(String heightmap) {
		String[] rows = heightmap.trim().split("[\r\n]+");
		int maxX = 0;
		for (String row : rows) {
			maxX = Math.max(maxX, row.trim().length());
		}

		this.map = new char[maxX][rows.length];
		StringBuilder heights = new StringBuilder();
		StringBuilder floor = new StringBuilder();
		for (int y = 0; y < rows.length; y++) {
			String row = rows[y].trim();
			for (int x = 0; x < maxX; x++) {
				char c = (x < row.length()) ? row.charAt(x) : 'x';
				this.map[x][y] = c;
				heights.append(c);
				floor.append((x == doorX && y == doorY) ? Character.forDigit((int) doorZ, 10) : c);
			}
			heights.append('\r');
			floor.append('\r');
		}
		this.heightMapString = heights.toString();
		this.floorMapString = floor.toString();
	}

	public char[][] getMap() {
		return this.map;
	}

	public int getMaxX() {
		return this.map.length;
	}

	public int getMaxY() {
		return this.map[0].length;
	}

	public String getHeightMapString() {
		return this.heightMapString;
	}

	/** The heightmap with the door tile at the door's height. */
	public String getFloorMapString() {
		return this.floorMapString;
	}
}
