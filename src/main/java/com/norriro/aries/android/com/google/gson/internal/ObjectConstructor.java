package com.norriro.aries.android.com.google.gson.internal;

public interface ObjectConstructor<T> {

    /**
     * Makes a new T on each call, with no arguments.
     */
    public abstract T construct();
}
