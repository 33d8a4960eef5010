// Stand-in for AbleCloud's PayloadCallback.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

/**
 * Stand-in for AbleCloud's PayloadCallback: told on the main thread of a cloud call's result, or of its error.
 */
public abstract class PayloadCallback<T> {

    public abstract void success(T payload);

    public abstract void error(ACException e);
}
