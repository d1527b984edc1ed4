package com.a.a;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Stand-in for the obfuscated JSON mapper: a(json, type) builds the object; Gson does the work.
 */
public class an {
    private final Gson gson = new Gson();

    public <T> T a(String json, Class<T> type) throws be {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new be(e);
        }
    }
}
