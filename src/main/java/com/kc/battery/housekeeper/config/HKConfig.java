/*
 * A single instance holds three doubles that screens write and read through getInstance. Nothing
 * is saved, so every value is 0.0 again after the process restarts, and each setter overwrites the
 * last value as given.
 */
package com.kc.battery.housekeeper.config;

/**
 * Values shared between screens while the app runs.
 */
public class HKConfig {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final HKConfig INSTANCE = new HKConfig();

    private double temperature;
    private double batteryTem;
    /** Hours the battery is estimated to last. */
    private double batteryTime;

    public static HKConfig getInstance() {
        return INSTANCE;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getBatteryTem() {
        return batteryTem;
    }

    public void setBatteryTem(double batteryTem) {
        this.batteryTem = batteryTem;
    }

    public double getBatteryTime() {
        return batteryTime;
    }

    public void setBatteryTime(double batteryTime) {
        this.batteryTime = batteryTime;
    }
}
