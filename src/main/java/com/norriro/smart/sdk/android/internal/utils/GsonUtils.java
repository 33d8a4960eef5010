package com.norriro.smart.sdk.android.internal.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Date;

/**
 * The utility class for gson parsing.
 * 
 */
public class GsonUtils {

    /**
     * One shared instance; Gson is thread-safe. Every Date goes through TimestampDateAdapter
     * instead of Gson's default date format.
     */
    private static final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
            new TimestampDateAdapter()).create();

    /**
     * Deserialize the Json string to T.
     * 
     * @param <T>
     *            return type
     * @param reader
     *            the json string reader
     * @param type
     *            the output type. For example MyClass.
     *            <p/>
     *            To deserialize class with generic, you can use the following
     *            method. For example: <code>
     *            Type typeToken = new TypeToken<JsonResponse<Bucket>>(){}.getType()
     *            </code>.
     * @return the T object.
     * @throws JsonSyntaxException
     * @throws JsonIOException
     */
    public static <T> T fromJson(Reader reader, Type type) throws JsonSyntaxException,
            JsonIOException {
        // This only runs when assertions are enabled; otherwise a null reader goes on to Gson.
        assert (reader != null);
        return gson.fromJson(reader, type);
    }

    /**
     * Serialize the object to json string.
     * 
     * @param object
     *            the original object
     * @return the json string
     */
    public static <T> String toJson(T object) {
        // A null object gives null rather than the JSON text "null" that Gson would write.
        return (object == null) ? null : gson.toJson(object);
    }
}
