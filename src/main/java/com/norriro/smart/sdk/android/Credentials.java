package com.norriro.smart.sdk.android;

/** Represents credentials used to access YDSmart service.
 * This interface serves as a base class for all the supported credentials.*/
public interface Credentials {
}
