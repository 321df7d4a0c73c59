package mod_effects;

/**
 * Outgoing message ids used by the effect handlers and hooks.
 */
public interface EEffectMessage
{
	int AvatarEffects =	460;		// out
	int AvatarEffectAdded = 461;	// out
	int AvatarEffectEnabled = 462;	// out
	int AvatarEffectExpired = 463;	// out
	int AvatarEffectSelected = 464;	// out
	int AvatarEffect = 485;			// out?
}
