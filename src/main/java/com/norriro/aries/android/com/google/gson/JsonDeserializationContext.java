package com.norriro.aries.android.com.google.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Passed to deserializers so they can turn nested elements into typed values.
 */
public interface JsonDeserializationContext {

    public <T> T deserialize(JsonElement jsonelement, Type type) throws JsonParseException;
}
