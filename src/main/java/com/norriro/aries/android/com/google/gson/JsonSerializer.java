package com.norriro.aries.android.com.google.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {

    /**
     * Turns t into a JSON tree; the context serializes nested values.
     */
    public JsonElement serialize(T t, Type type, JsonSerializationContext jsonserializationcontext);
}
