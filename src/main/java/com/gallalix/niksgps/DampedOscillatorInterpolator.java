/*
 * Maps progress t to 1 − e^(−t/decay)·cos(frequency·t). It starts at 0 and swings about 1, with
 * swings shrinking as decay shrinks; frequency multiplies t directly as radians.
 */
package com.gallalix.niksgps;

import android.view.animation.Interpolator;

class DampedOscillatorInterpolator implements Interpolator {
    private double frequency;
    private double decay;

    DampedOscillatorInterpolator(double decay, double freqInHz) { //decay //freq
        this.decay = decay;
        this.frequency = freqInHz;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (-1 * Math.pow(Math.E, -input / decay) * Math.cos(frequency * input) + 1);
    }
}
