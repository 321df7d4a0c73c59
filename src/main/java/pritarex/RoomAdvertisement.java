/*
 * Plain holder for one advertisement's image URL and click-through URL.
 */
package pritarex;

public final class RoomAdvertisement {
    public String imageUrl;
    public String clickUrl;
}
