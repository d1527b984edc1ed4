package com.a.a;

/**
 * Stand-in for the obfuscated JSON mapper's parse exception.
 */
public class be extends Exception {
    public be(Throwable cause) {
        super(cause);
    }
}
