/*
 * Re-reads a string's bytes, taken in the platform default charset, as the named charset. An
 * unsupported charset is logged and yields an empty string, and a null input string throws.
 */
package com.evnotra.xji.ncamera.model.datamanager.util;

import com.evnotra.xji.ncamera.common.logging.Logger;

import java.io.UnsupportedEncodingException;

public final class CharsetConverter {
    public static String convert(String s, String ch) {
        String str = "";
        try {
            str = new String(s.getBytes(), ch);
        } catch (UnsupportedEncodingException u) {
            Logger.error("DATA_UTILITY", u.getMessage());
        }
        return str;
    }
}
