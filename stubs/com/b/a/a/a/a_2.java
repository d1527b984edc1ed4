/* Stand-in for the URL-signing library (obfuscated com.b.a.a.a.a_2). Its signing key can't be
 * had, so URLs are handed back as they are. */
package com.b.a.a.a;

public final class a_2 {
    private a_2() {
    }

    /** Initializes the signer. */
    public static void a() {
    }

    /** url, signed. */
    public static String a(String url) {
        return url;
    }
}
