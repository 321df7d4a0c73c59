package org.obrarix.rooms.pathfinding;

/**
 * Calculates the rotation of a user
 */
public final class RotationCalculator
{

	/**
	 * Calculates the rotation
	 *
	 * @param x x
	 * @param y y
	 * @param tileX tileX
	 * @param tileY tileY
	 * @return byte
	 */
	public static final byte calculateDirection(int x, int y, int tileX, int tileY)
	{
		byte result = 0;

		if (x > tileX && y > tileY)
		{
			result = 7;
		}
		else if (x < tileX && y < tileY)
		{
			result = 3;
		}
		else if (x > tileX && y < tileY)
		{
			result = 5;
		}
		else if (x < tileX && y > tileY)
		{
			result = 1;
		}
		else if (x > tileX)
		{
			result = 6;
		}
		else if (x < tileX)
		{
			result = 2;
		}
		else if (y < tileY)
		{
			result = 4;
		}
		else if (y > tileY)
		{
			result = 0;
		}

		return result;
	}

	/**
	 * Calculates the movement direction
	 *
	 * @param x x
	 * @param y y
	 * @param tileX tileX
	 * @param tileY tileY
	 * @return byte
	 */
	public static final byte calculateMoveDirection(int x, int y, int tileX, int tileY)
	{
		// Same numbering as calculateDirection. A target on the same tile gives 0.
		if (x == tileX)
		{
			if (y < tileY)
			{
				return 4;
			}
			else
			{
				return 0;
			}
		}
		else if (x > tileX)
		{
			if (y == tileY)
			{
				return 6;
			}
			else if (y < tileY)
			{
				return 5;
			}
			else
			{
				return 7;
			}
		}
		else if (x < tileX)
		{
			if (y == tileY)
			{
				return 2;
			}
			else if (y < tileY)
			{
				return 3;
			}
			else
			{
				return 1;
			}
		}

		return 0;
	}
}
