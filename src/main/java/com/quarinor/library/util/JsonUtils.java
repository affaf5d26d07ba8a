package com.quarinor.library.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON text from objects.
 */
public class JsonUtils {

    /**
     * Serializes src; type names the declared type for generic objects, or null for src's own class.
     */
    public static String toJson(Object src, Type type) {
        return type == null ? new Gson().toJson(src) : new Gson().toJson(src, type);
    }
}
