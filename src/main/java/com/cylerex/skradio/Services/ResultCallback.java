/*
 * Single-method callback that receives its result as an untyped Object.
 */
package com.cylerex.skradio.Services;

public interface ResultCallback {
    public void onResult(Object result);
}
