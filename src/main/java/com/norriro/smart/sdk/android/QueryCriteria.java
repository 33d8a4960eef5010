/*
 * Keeps named query parameters in a sorted TreeMap for subclasses and converts them into a string
 * map for a request, leaving out null values.
 */
package com.norriro.smart.sdk.android;

import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base class that client uses to query services.
 */
public abstract class QueryCriteria {
    private Map<String, Object> parameters = new TreeMap<String, Object>();

    /**
     * A null value is stored but later dropped by toRequestParameters().
     */
    protected void setParameter(String name, Object value) {
        Precondition.assertStringNotNullOrEmpty(name, "name");
        parameters.put(name, value);
    }

    protected Object getParameterValue(String name) {
        Precondition.assertStringNotNullOrEmpty(name, "name");

        return parameters.get(name);
    }

    /**
     * Example: {pageSize=20, nextToken=null} becomes {pageSize="20"}, with keys in alphabetical
     * order.
     */
    public Map<String, String> toRequestParameters() {
        Map<String, String> ret = new TreeMap<String, String>();

        for (Map.Entry<String, Object> e : parameters.entrySet()) {
            if (e.getValue() != null) {
                ret.put(e.getKey(), e.getValue().toString());
            }
        }
        return ret;
    }

}
