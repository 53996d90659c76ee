/*
 * Centralises Gson encoding and decoding so that callers share the same date handling. Writing
 * builds a fresh Gson per call, using a date-time pattern by default or the caller's pattern, and
 * the String overloads collect output in a StringBuffer through the Appendable form. Reading
 * builds a Gson with the caller's date pattern, or yyyy-MM-dd when none is given, and the array
 * helpers cast the untyped result.
 */
package com.lorlemex.gxexapp.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;

/**
 * Wrapper for default Gson functions aimed for centralizing handling of encoding and decoding
 * JSON strings.
 */
public final class JSONUtil {
    /**
     * Dates are written as yyyy-MM-dd'T'HH:mm:ss; pretty printing only adds line breaks and
     * indentation.
     */
    public static void toJSON(Object object, boolean prettyPrinted, Appendable appendable) {
        GsonBuilder builder = new GsonBuilder();
        if (prettyPrinted) {
            builder.setPrettyPrinting();
        }

        Gson gson = builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        gson.toJson(object, appendable);
    }

    public static String toJSON(Object object) {
        return toJSON(object, false);
    }

    public static String toJSON(Object object, boolean prettyPrinted) {
        StringBuffer appendable = new StringBuffer();
        toJSON(object, prettyPrinted, appendable);
        return appendable.toString();
    }

    /**
     * Uses the caller's pattern with no fallback and no pretty printing.
     */
    public static String toJSON(Object object, String dateformat) {
        Gson gson = new GsonBuilder().setDateFormat(dateformat).create();
        return gson.toJson(object);
    }

    public static Object fromJSON(String json, Class<?> classOfT) {
        return fromJSON(json, classOfT, null);
    }

    public static Object fromJSON(String json, Type type) {
        return fromJSON(json, type, null);
    }

    /**
     * The JsonReader is closed in finally, so it is released even when parsing throws, and the
     * exception still reaches the caller. A null or empty dateFormat falls back to yyyy-MM-dd, a
     * date-only pattern that differs from the one toJSON writes.
     */
    public static Object fromJSON(String json, Class<?> classOfT, String dateFormat) {
        Object result = null;
        StringReader reader = null;
        JsonReader jsonReader = null;

        try {
            reader = new StringReader(json);

            GsonBuilder builder = new GsonBuilder();
            if (!StringUtils.isNullOrEmpty(dateFormat)) {
                builder.setDateFormat(dateFormat);
            } else {
                builder.setDateFormat("yyyy-MM-dd");
            }
            Gson gson = builder.create();

            jsonReader = new JsonReader(reader);
            result = gson.fromJson(jsonReader, classOfT);
        } finally {
            if (jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    // ignore
                }
            }

            if (reader != null) {
                reader.close();
            }
        }

        return result;
    }

    public static int[] intArrayfromJSON(String json) {
        Type type = new TypeToken<int[]>() {
        }.getType();
        // "[1,2,3]" gives {1, 2, 3}; the cast holds because the type token asks Gson for int[].
        return (int[]) fromJSON(json, type);
    }

    public static String[] stringArrayfromJSON(String json) {
        Type type = new TypeToken<String[]>() {
        }.getType();
        return (String[]) fromJSON(json, type);
    }

    /**
     * Same date fallback as the Class overload, but Gson parses the string directly instead of
     * going through a JsonReader.
     */
    public static Object fromJSON(String json, Type type, String dateFormat) {
        GsonBuilder builder = new GsonBuilder();
        if (!StringUtils.isNullOrEmpty(dateFormat)) {
            builder.setDateFormat(dateFormat);
        } else {
            builder.setDateFormat("yyyy-MM-dd");
        }
        Gson gson = builder.create();
        return gson.fromJson(json, type);
    }
}
