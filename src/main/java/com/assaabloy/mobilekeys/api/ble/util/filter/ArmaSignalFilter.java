/*
 * Smooths a stream of values by moving a running estimate a fixed fraction toward each new sample,
 * with the first sample seeding the estimate.
 */
package com.assaabloy.mobilekeys.api.ble.util.filter;

/**
 * Auto Regressive Moving Average
 */
public class ArmaSignalFilter implements SignalFilter {
    private double armaSpeed;
    private boolean isInitialized = false;
    private double armaMeasurement;

    private static double DEFAULT_ARMA_SPEED = 0.25;

    public ArmaSignalFilter(){
        this(DEFAULT_ARMA_SPEED);
    }

    /**
     * Clamped to 0..1: 0 freezes the output at the first sample, and 1 passes each input through
     * unchanged.
     */
    public ArmaSignalFilter(double armaSpeed) {
        armaSpeed = Math.max(armaSpeed, 0);
        armaSpeed = Math.min(armaSpeed, 1);
        this.armaSpeed = armaSpeed;
    }

    @Override
    public double filter(double currentValue) {
        if (!isInitialized) {
            armaMeasurement = currentValue;
            isInitialized = true;
        }

        // With speed 0.25, estimate -60 and input -80, the result is -60 - 0.25 * 20 = -65.
        armaMeasurement = armaMeasurement - armaSpeed * (armaMeasurement - currentValue);
        return armaMeasurement;
    }
}
