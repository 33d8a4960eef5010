package com.norriro.aries.android.com.google.gson;

import java.lang.reflect.Type;

/**
 * Gives Gson an instance of the requested type to fill during deserialization.
 */
public interface InstanceCreator<T> {

    public T createInstance(Type type);
}
