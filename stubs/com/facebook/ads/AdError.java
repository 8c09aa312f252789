// Stand-in for the ad service's SDK, which is not rebuilt here: an error handed to a listener.
package com.facebook.ads;

/**
 * In this stub the error carries no data, while the SDK's AdError gives an error code and a
 * message.
 */
public class AdError {
}
