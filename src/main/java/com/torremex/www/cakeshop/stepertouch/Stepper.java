package com.torremex.www.cakeshop.stepertouch;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a StepperTouch, kept within min..max and shown in its text. Every set value is
 * reported to the callbacks.
 */
public class Stepper {
    private final TextView text;
    private final List<OnStepCallback> callbacks = new ArrayList<>();
    private int min, max = Integer.MAX_VALUE, value;

    Stepper(TextView text) {
        this.text = text;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setValue(int value) {
        int old = this.value;
        this.value = Math.max(min, Math.min(max, value));
        text.setText(String.valueOf(this.value));
        for (OnStepCallback callback : callbacks) {
            callback.onStep(this.value, this.value > old);
        }
    }

    public int getValue() {
        return value;
    }

    public void addStepCallback(OnStepCallback callback) {
        callbacks.add(callback);
    }
}
