/*
 * Random choices from one shared generator: a coin flip, or an int in a half-open range.
 */
package com.evsafen.ui.util;

import java.util.Random;

public class JieRandomTools
{

    private static final Random random = new Random();

    public static boolean getHalFProbability()
    {
        return random.nextBoolean();
    }

    /**
     * From min up to, not including, max.
     */
    public static int getRandomInt(int min, int max)
    {
        // max must exceed min, or nextInt throws; e.g. (3, 6) gives 3, 4 or 5.
        return min + random.nextInt(max - min);
    }

}
