/*
 * Converts objects to and from JSON text through one shared Gson instance, which turns off HTML
 * escaping and consults ValueEnumFactory for every type. The factory claims only enums that have a
 * public no-argument getValue() and hands them to ValueEnumAdapter; every other type falls through
 * to Gson's own adapters. The static serializeEnumType flag is read on each write, so
 * setSerializeEnumType changes the output of all later json calls, on every thread. Reading
 * ignores the flag.
 */
package com.dalvinix.core.utils;

import com.dalvinix.core.model.common.JSONData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * JSON through Gson. Enums that have a getValue() are written as that value, or as their constant
 * name after setSerializeEnumType(false); either form is read back.
 */
public final class Utils {
    /**
     * Volatile so that a change made on one thread is seen by writes on other threads.
     */
    private static volatile boolean serializeEnumType = true;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .registerTypeAdapterFactory(new ValueEnumFactory()).create();

    /** A reply envelope with code -1 and the given message. */
    public static Object error(String message) {
        return new JSONData<Object>(-1, message);
    }

    public static String json(Object object) {
        return GSON.toJson(object);
    }

    /** Null for null or malformed text, or text that does not fit the class. */
    public static <T> T parse(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            // Gson reports malformed text and type mismatches as JsonSyntaxException, which is a
            // JsonParseException, so they end here as null. Empty text already gives null from
            // fromJson.
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static void print(String message) {
        System.out.println(message);
    }

    /** true (the default): enums are written by value; false: by constant name. */
    public static void setSerializeEnumType(boolean byValue) {
        serializeEnumType = byValue;
    }

    private static final class ValueEnumFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            // Returning null passes the type on to the next factory and, in the end, to Gson's
            // default handling.
            if (!raw.isEnum()) {
                return null;
            }
            try {
                // getMethod finds only public methods, including inherited ones, and here only the
                // form with no parameters. An enum without such a method keeps Gson's default enum
                // handling.
                Method getValue = raw.getMethod("getValue");
                return new ValueEnumAdapter(raw, getValue);
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }

    private static final class ValueEnumAdapter<E extends Enum<E>> extends TypeAdapter<E> {
        private final Class<E> type;
        private final Method getValue;

        ValueEnumAdapter(Class<E> type, Method getValue) {
            this.type = type;
            this.getValue = getValue;
        }

        private String valueOf(E constant) {
            try {
                // String.valueOf writes a getValue() result of 2 as the JSON string "2", and a
                // null result as "null".
                return String.valueOf(getValue.invoke(constant));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void write(JsonWriter out, E constant) throws IOException {
            if (constant == null) {
                out.nullValue();
            } else {
                out.value(serializeEnumType ? valueOf(constant) : constant.name());
            }
        }

        @Override
        public E read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // nextString also accepts an unquoted number and returns its text, so 2 matches the
            // constant whose getValue() gives 2.
            String text = in.nextString();
            for (E constant : type.getEnumConstants()) {
                // For each constant the name is checked before the value. If two constants could
                // match, the earlier one in declaration order wins.
                if (constant.name().equals(text) || valueOf(constant).equals(text)) {
                    return constant;
                }
            }
            // Unknown text gives null instead of an error.
            return null;
        }
    }
}
