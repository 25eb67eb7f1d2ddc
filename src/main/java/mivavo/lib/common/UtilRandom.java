package mivavo.lib.common;

import java.util.Random;

public class UtilRandom {
    private static final Random RANDOM = new Random();

    /** A random number from min to max, both ends included. */
    public static int random(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A random index from min to max other than the given one. The range must hold another
     * index, or this never returns.
     */
    public static int getRandomIndex(int index, int min, int max) {
        int result = random(min, max);
        while (result == index) {
            result = random(min, max);
        }
        return result;
    }

    /** A random index from min to max other than the two given ones. */
    public static int getRandomIndex(int index1, int index2, int min, int max) {
        int result = random(min, max);
        while (result == index1 || result == index2) {
            result = random(min, max);
        }
        return result;
    }

    /** A random index from min to max other than the three given ones. */
    public static int getRandomIndex(int index1, int index2, int index3, int min, int max) {
        int result = random(min, max);
        while (result == index1 || result == index2 || result == index3) {
            result = random(min, max);
        }
        return result;
    }
}
