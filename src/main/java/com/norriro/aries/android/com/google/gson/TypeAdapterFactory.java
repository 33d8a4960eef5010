package com.norriro.aries.android.com.google.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {

    /**
     * Gives an adapter for the given type, or null when this factory does not handle it.
     */
    public abstract <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typetoken);
}
