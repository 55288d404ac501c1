package com.bravator.mathcash.utilities;

import java.util.Random;

/**
 * Random strings of a fixed length drawn from a set of symbols (by default upper-case letters and
 * digits), e.g. referral codes.
 */
public class RandomString {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private final Random random;
    private final char[] symbols;
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols.toCharArray();
        this.buf = new char[length];
    }

    public RandomString(int length, Random random) {
        this(length, random, ALPHANUMERIC);
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = symbols[random.nextInt(symbols.length)];
        }
        return new String(buf);
    }
}
