package com.elnevan.lite.utils;

import java.util.Random;

/**
 * Random numbers.
 */
public class RandomUtils {
    private static final Random RANDOM = new Random();

    /** A number from 0 up to, not including, the bound. */
    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }
}
