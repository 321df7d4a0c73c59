package welrifen;

import org.obrarix.modules.Module;
import org.obrarix.modules.ModuleInfo;

@ModuleInfo(
	name = "welrifen",
	description = "Enables support for post.it / sticky note furniture items.",
	author = "Alex 'Sample'",
	url = "http://modules.example/welrifen/",
	version = "1.0.0",
	dependencies = {}
)
public final class welrifen extends Module
{
	private static final String[] ALLOWED_COLORS =
	{
		"FFFF33", // Yellow
		"FF9CFF", // Pink
		"9CCEFF", // Blue
		"9CFF9C" // Green
	};

	/**
	 * Constructor, all resources and event hooks need to be set up here.
	 */
	public welrifen()
	{
		// Register the item implementation
		getAutoLoader().itemImpl("PostIt", PostItItem.class);

		// Register handlers
		getAutoLoader().msgHandler(83, new OpenPostItHandler());
		getAutoLoader().msgHandler(84, new SavePostItHandler());
		getAutoLoader().msgHandler(85, new DeletePostItHandler());
	}

	/**
	 * Determines if a post.it sticky note color is valid (allowed) or not.
	 * @param color Color code of the sticky note.
	 * @return Whether or not the color code is allowed.
	 */
	public static boolean colorIsValid(String color)
	{
		for (int x = 0; x < ALLOWED_COLORS.length; ++x)
		{
			if (ALLOWED_COLORS[x].equals(color))
			{
				return true;
			}
		}

		return false;
	}
}
