/*
 * Builds a quantity picker from three equal-width text cells. The middle cell belongs to a
 * Stepper, which keeps the value, clamps it and reports it. The "-" and "+" cells share one click
 * handler that changes the value by one, and only while side taps are enabled.
 */
package com.torremex.www.cakeshop.stepertouch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A quantity picker: "-", the value and "+" in a row. With side taps enabled, "-" and "+" step
 * the value by one.
 */
public class StepperTouch extends LinearLayout {
    /**
     * Public so callers can set bounds, read the value and add callbacks directly.
     */
    public final Stepper stepper;
    /**
     * Starts false, so the side cells ignore taps until enableSideTap(true) is called.
     */
    private boolean sideTap;

    public StepperTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView minus = addText("-");
        // The cells are added in call order, so this order sets the left-to-right layout as minus,
        // value, plus.
        stepper = new Stepper(addText("0"));
        final TextView plus = addText("+");
        OnClickListener tap = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sideTap) {
                    // Example: at value 3, "+" asks for 4 and "-" asks for 2; Stepper then clamps
                    // the result to its min and max.
                    stepper.setValue(stepper.getValue() + (v == plus ? 1 : -1));
                }
            }
        };
        minus.setOnClickListener(tap);
        plus.setOnClickListener(tap);
    }

    public void enableSideTap(boolean enabled) {
        sideTap = enabled;
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 splits the row into three equal parts.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return view;
    }
}
