package com.norriro.aries.android.com.google.gson;

import com.google.gson.FieldAttributes;

/**
 * Lets callers decide which fields and whole classes Gson leaves out.
 */
public interface ExclusionStrategy {

    public boolean shouldSkipField(FieldAttributes f);

    public boolean shouldSkipClass(Class<?> clazz);
}
