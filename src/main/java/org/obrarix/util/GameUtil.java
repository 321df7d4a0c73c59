package org.obrarix.util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.obrarix.rooms.instances.RoomInstance;

/**
 * Little helper class for everyday game functionality.
 */
public final class GameUtil {
    /**
     * Internal random instance.
     */
    private static final Random random = new SecureRandom();

    /**
     * Get a random element from an array.
     * @param arr the array
     * @param <T> class-type of the array
     * @return a random element
     */
    public static <T> T getRandomElement(T arr[]) {
        // An empty array throws IllegalArgumentException from nextInt(0).
        return arr[random.nextInt(arr.length)];
    }

    /**
     * Get a random integer offset from a minimum.
     * @param min the start of the range
     * @param max the largest offset added to <code>min</code>
     * @return integer with a value of <code>min</code> to <code>min + max</code>
     */
    public static int getRandomInt(int min, int max) {
        // max is an inclusive offset: (5, 3) gives 5 to 8. max must be at least 0, and
        // Integer.MAX_VALUE wraps to a negative bound, which also throws.
        return min+random.nextInt(max+1);
    }

    /**
     * Formats for outgoing dates
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyy");
    /**
     * Both formatters use the JVM default time zone.
     */
    private static final SimpleDateFormat DATETIME_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Format a timestamp as a date, dd-MM-yyyy.
     * The timestamp is converted to a Java <code>Date</code> object which is
     * then converted using {@link GameUtil#formatDate(Date)}.
     * @param timestamp timestamp in milliseconds
     * @return formatted date
     */
    public static final String formatDate(long timestamp) {
        // The timestamp is in milliseconds since the epoch.
        return GameUtil.formatDate(new Date(timestamp));
    }

    /**
     * Formats a date as dd-MM-yyyy.
     * @param date the date to format
     * @return formatted date
     */
    public static final synchronized String formatDate(Date date) {
        // SimpleDateFormat keeps internal state while formatting, so shared use is serialized by
        // synchronized.
        return GameUtil.DATE_FORMAT.format(date);
    }

    /**
     * Get the current date, dd-MM-yyyy.
     * @return current date
     */
    public static final String getCurrentDate() {
        return formatDate(new Date());
    }
    /**
     * Formats a timestamp as HABBO time.
     * dd-MM-yyyy HH:mm:ss
     * The timestamp is converted to a Java <code>Date</code> object which is
     * then converted using {@link GameUtil#formatDateTime(Date)}.
     * @param timestamp timestamp in milliseconds
     * @return formatted datetime
     */
    public static final String formatDateTime(long timestamp) {
        return GameUtil.formatDateTime(new Date(timestamp));
    }

    /**
     * Formats the current time as HABBO time.
     * dd-MM-yyyy HH:mm:ss
     * @return formatted datetime
     */
    public static final String getCurrentDateTime() {
        return GameUtil.formatDateTime(new Date());
    }

    /**
     * Formats a date as HABBO time.
     * dd-MM-yyyy HH:mm:ss
     * @param date the date to format
     * @return formatted datetime
     */
    public static final synchronized String formatDateTime(Date date) {
        // Synchronized for the same reason, since this formatter is shared too.
        return GameUtil.DATETIME_FORMATTER.format(date);
    }

    /**
     * Convert time seconds to room pulses.
     * @param seconds duration in seconds of the effect
     * @return amount of room pulses duration is
     */
    public static final int secondsToRoomPulses(int seconds) {
        // One room pulse lasts 470 milliseconds.
        return (seconds * 1000) / RoomInstance.PULSE_INTERVAL;
    }
}
