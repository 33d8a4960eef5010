/*
 * Gson adapter that turns a Date into its epoch-millisecond count and back, so a JSON number such
 * as 1000 maps to a Date 1000 ms after the epoch.
 */
package com.norriro.smart.sdk.android.internal.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes and reads a Date as its epoch milliseconds, a JSON number.
 */
public class TimestampDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // getTime() gives milliseconds since the epoch, e.g. 1000 for one second past it, and that
        // is written as a JSON number.
        return new JsonPrimitive(src.getTime());
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // The element is read as a long and taken as epoch milliseconds, the inverse of serialize.
        return new Date(json.getAsLong());
    }
}
