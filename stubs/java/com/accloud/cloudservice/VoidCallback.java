// Stand-in for AbleCloud's VoidCallback.
package com.accloud.cloudservice;

import com.accloud.service.ACException;

/**
 * Stand-in for AbleCloud's VoidCallback: told on the main thread that a cloud call succeeded, or of its error.
 */
public abstract class VoidCallback {

    public abstract void success();

    public abstract void error(ACException e);
}
