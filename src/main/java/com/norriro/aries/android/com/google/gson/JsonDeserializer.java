package com.norriro.aries.android.com.google.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {

    /**
     * Turns a JSON tree into T; throws JsonParseException when the input is unusable.
     */
    public T deserialize(JsonElement jsonelement, Type type, JsonDeserializationContext jsondeserializationcontext)
            throws JsonParseException;
}
