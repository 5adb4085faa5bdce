package com.torremex.www.cakeshop.stepertouch;

/**
 * Told each new stepper value; positive is true when the value went up.
 */
public interface OnStepCallback {

    void onStep(int value, boolean positive);
}
