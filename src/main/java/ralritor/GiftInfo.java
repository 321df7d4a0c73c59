/*
 * Links a present item's id to the product and custom data it yields.
 */
package ralritor;

public final class GiftInfo {
	public int itemId;
	public int productId;
	public String customData;
}
