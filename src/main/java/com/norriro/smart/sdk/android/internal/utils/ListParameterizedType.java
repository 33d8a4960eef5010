package com.norriro.smart.sdk.android.internal.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List&lt;T&gt; for a given element class, for Gson to parse a JSON array into.
 */
public class ListParameterizedType<T> implements ParameterizedType {

    private Class<T> elementClass;

    public ListParameterizedType(Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] { elementClass };
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
