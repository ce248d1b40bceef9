package com.a.b.d.crypto.bignum;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Random values come from a secure generator, and each call to getInstance creates a new instance.
 */
public class RandomSource {

    /**
     * Random generator
     */
    private Random random;

    /**
     * RandomSource instance
     */
    private static RandomSource instance;

    /**
     * private constructor
     */
    private RandomSource() {

        this.random = new SecureRandom();
    }

    /**
     * @return a new RandomSource instance
     */
    public static RandomSource getInstance() {

        RandomSource.instance = new RandomSource();
        return RandomSource.instance;
    }

    public int[] randomArray(final int size) {

        final int[] result = new int[size];

        for (int i = 0; i < size; i++) {

            result[i] = this.nextRandom();
        }

        return result;
    }

    /**
     * @return random non-negative value below 127
     */
    public int nextRandom() {

        // nextInt(127) gives a value from 0 to 126, so the sign check never changes it.
        final int temp = this.random.nextInt(127);

        return temp < 0 ? temp * -1 : temp;
    }
}
