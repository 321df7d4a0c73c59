package calrizo;

import org.obrarix.util.GameError;

/**
 * A moderation action that the issuer may not take; its notification is told to the issuer.
 */
public class ModerationActionError extends GameError {
	private static final long serialVersionUID = 1L;

	public ModerationActionError(String message) {
		super(message);
	}
}
